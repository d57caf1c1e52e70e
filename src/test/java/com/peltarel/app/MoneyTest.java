/*
 * Drives the invite, earnings, withdraw and agent screens in Robolectric against the test server
 * inherited from AppTest, logging in as seeded accounts or registering fresh ones through
 * ApiClient. Each test builds its activity, uses waitUntil for the asynchronous loading to fill
 * the activity's container, then reaches views by hard-coded child indexes. It clicks them and
 * checks the next started intent, the clipboard, toasts or the server's recorded state. Reordering
 * children in any of these screens shifts the indexes and breaks the lookups.
 */
package com.peltarel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ApiClient;
import app.ui.UiHelper;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Invite, earnings, withdraw (incl. below the minimum), the agent centre. */
public class MoneyTest extends AppTest {

    /**
     * Reads the text of the index-th child of a row; it throws ClassCastException if that child is
     * not a TextView.
     */
    static String text(LinearLayout parent, int index) {
        return ((TextView) parent.getChildAt(index)).getText().toString();
    }

    @Test
    public void inviteShowsCodeQrInviteesAndShares() throws Exception {
        // Registers an account that names ESEL03 as its invite code before 10003 logs in, so the
        // invite screen has one invitee to list in the sixth container child.
        ApiClient.request("register", new JSONObject().put("qq", "30006").put("password", "secret88")
                .put("nickname", "受邀者").put("invite_code", "ESEL03"), false);
        login("10003");
        InviteActivity a = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // Six children are needed because the invitee row checked below sits at index 5.
        waitUntil(() -> a.container.getChildCount() >= 6);
        // The header card's third child is the code box: its first child is a row with the code
        // text at index 1, and its second child is the copy button.
        LinearLayout codeBox = (LinearLayout) ((LinearLayout) a.container.getChildAt(0)).getChildAt(2);
        assertEquals("ESEL03", text((LinearLayout) codeBox.getChildAt(0), 1));
        codeBox.getChildAt(1).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ESEL03", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // The second card's first child is the QR image; a non-null drawable shows the QR was
        // rendered.
        assertNotNull(((ImageView) ((LinearLayout) a.container.getChildAt(1)).getChildAt(0)).getDrawable());
        assertEquals("受邀者（30006）", text((LinearLayout) a.container.getChildAt(5), 0));
        // Text share: a chooser around the invite text.
        ((LinearLayout) a.container.getChildAt(2)).getChildAt(2).performClick();
        // Sharing goes through a chooser, so the actual share intent is unwrapped from the
        // chooser's EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // endsWith is used because the invite text carries other wording before the register link
        // built from the test server's base URL.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.baseUrl() + "/register.php?invite=ESEL03"));
        // The poster: its dialog shares a PNG through the FileProvider.
        ((LinearLayout) a.container.getChildAt(2)).getChildAt(0).performClick();
        MemberTest.clickText("💾 保存到相册");
        assertEquals("已保存到相册", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        MemberTest.clickText("📤 分享给好友");
        Intent poster = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", poster.getType());
        // The stream Uri must use the app's FileProvider authority for the receiving app to be
        // able to read the PNG.
        assertEquals("com.peltarel.app.fileprovider", ((Uri) poster.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void earningsShowBothCardsAndTheWithdrawEntry() {
        login("10001");
        EarningsActivity a = Robolectric.buildActivity(EarningsActivity.class).setup().get();
        waitUntil(() -> a.container.getChildCount() == 3);
        // The two cards are joined so the check holds whichever order they appear in.
        String cards = text((LinearLayout) a.container.getChildAt(1), 0) + text((LinearLayout) a.container.getChildAt(2), 0);
        assertTrue(cards.contains("🎬 内容收益") && cards.contains("🎁 邀请收益"));
        ((LinearLayout) a.container.getChildAt(0)).getChildAt(0).performClick();
        // The first button of the header row must open WithdrawActivity.
        assertEquals(WithdrawActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withdrawRefusesBelowTheMinimumAndSubmitsTheForm() throws Exception {
        // A freshly registered account keeps the balance under the test's control, and its token
        // is installed directly instead of going through login.
        JSONObject reg = ApiClient.request("register", new JSONObject().put("qq", "30005").put("password", "secret88"), false);
        ApiClient.setToken(reg.getString("token"));
        // The server balance is set to 800, so 100 falls below the minimum and a later 600 leaves
        // a worked 800 − 600 = 200.
        server.state.accounts.get("30005").coins = 800;
        WithdrawActivity a = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        // The form is ready only after coinsInput exists and the balance fetched from the server
        // reads 800.
        waitUntil(() -> a.coinsInput != null && a.balance == 800);
        a.coinsInput.setText("100");
        a.phoneInput.setText("13800138000");
        LinearLayout form = (LinearLayout) a.coinsInput.getParent();
        // The submit button is the last child of the form that holds coinsInput.
        form.getChildAt(form.getChildCount() - 1).performClick();
        assertEquals("最低 500 金币", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // The payment QR from the picker.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver returns these bytes when the activity opens the picked Uri.
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        a.qrStatusText.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Tapping the status text starts a chooser wrapping ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The pick is fed back as a RESULT_OK result carrying the registered Uri.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("✅ 已选图片：qr.jpg", a.qrStatusText.getText().toString());

        a.coinsInput.setText("600");
        form.getChildAt(form.getChildCount() - 1).performClick();
        // The test waits for the server to record a withdrawal and for the activity to empty
        // qrImagePath.
        waitUntil(() -> !server.state.withdrawals.isEmpty() && a.qrImagePath.isEmpty());
        stub.State.Withdrawal w = server.state.withdrawals.get(server.state.withdrawals.size() - 1);
        assertEquals("30005", w.uid);
        assertEquals(600, w.coins);
        assertEquals("13800138000", w.phone);
        // The uploaded QR must arrive byte for byte as read from the content resolver.
        assertArrayEquals(png, w.qrImage);
        assertEquals(200, server.state.accounts.get("30005").coins);
    }

    @Test
    public void agentEntriesOpenTheirScreens() throws Exception {
        login("10001");
        // AgentActivity reads UiHelper.userInfo, so it is filled from the "me" request before the
        // activity is built.
        UiHelper.userInfo = ApiClient.request("me", null, true).getJSONObject("user");
        AgentActivity a = Robolectric.buildActivity(AgentActivity.class).setup().get();
        assertEquals("✅ 你是正式代理", text((LinearLayout) a.container.getChildAt(0), 0));
        LinearLayout menu = (LinearLayout) a.container.getChildAt(1);
        // Each row gives the expected target class for one menu position and its "type" extra;
        // null marks entries that send no type, and getStringExtra returns null for a missing
        // extra.
        Object[][] entries = {{SubmitActivity.class, "movie"}, {SubmitActivity.class, "novel"},
            {EarningsActivity.class, null}, {InviteActivity.class, null}, {SubmissionsActivity.class, null}};
        for (int i = 0; i < entries.length; i++) {
            menu.getChildAt(i).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) entries[i][0]).getName(), next.getComponent().getClassName());
            assertEquals(entries[i][1], next.getStringExtra("type"));
        }
    }
}
