/*
 * Tests LoginActivity and AccountActivity against the test server. It covers form login and
 * registration, the TV pairing code that waits for a phone to confirm it, and the saved-accounts
 * list kept in the esel_accounts shared preferences. open clears the token and cached user info so
 * each test starts logged out, and submit fills account and password and presses the button.
 * Results are read from ApiClient's token, UiHelper.userInfo, toasts, dialogs and the server's
 * state. Most steps wait for an asynchronous reply before asserting.
 */
package com.peltarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ApiClient;
import app.ui.UiHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, register, TV pairing on the TV, saved accounts. */
public class LoginTest extends AppTest {

    /**
     * The token and userInfo are static and outlive the previous test's activity, so both are
     * cleared here.
     */
    static LoginActivity open() {
        ApiClient.setToken("");
        UiHelper.userInfo = null;
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Sets both fields before the click because the submit handler reads them when pressed.
     */
    static void submit(LoginActivity a, String qq, String password) {
        a.accountInput.setText(qq);
        a.passwordInput.setText(password);
        a.submitButton.performClick();
    }

    /**
     * Collects every EditText under v depth-first, in child order. In the add-account dialog,
     * index 0 is the account field and index 1 the password field.
     */
    static List<EditText> inputs(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) inputs(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void loginStoresTokenAndOpensHome() {
        LoginActivity a = open();
        submit(a, "10001", "pass123456");
        waitUntil(a::isFinishing);
        // A successful login stores a 32-character token and the user's info, then starts
        // MainActivity.
        assertEquals(32, ApiClient.getToken().length());
        assertEquals("小明", UiHelper.userInfo.optString("nickname"));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        LoginActivity a = open();
        // A blank password is refused at once: the toast is read with no wait.
        submit(a, "10001", "  ");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        submit(a, "10001", "wrong-pass");
        // The button is enabled again once the failed reply returns, so the error toast is set by
        // then.
        waitUntil(() -> a.submitButton.isEnabled());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // A failed login leaves the screen open and no token stored.
        assertFalse(ApiClient.isLoggedIn());
    }

    @Test
    public void registerShowsTheGift() {
        LoginActivity a = open();
        // The switch link puts the form in register mode, showing the nickname field and
        // relabelling the button.
        a.switchLink.performClick();
        assertEquals(View.VISIBLE, a.nicknameInput.getVisibility());
        assertEquals("注 册", a.submitButton.getText().toString());
        a.nicknameInput.setText("新人");
        a.inviteInput.setText("ESEL01");
        submit(a, "20001", "secret88");
        // Registration ends by showing the gift AlertDialog. Waiting on the dialog's type tells it
        // apart from any other dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog gift = (AlertDialog) ShadowDialog.getLatestDialog();
        // The gift of 3 days and 50 coins, plus the invite reward of 1 day and 100 coins for the invite code.
        assertEquals("黄金会员 ×4 天  +  +150 金币\n\n已自动到账，祝观影愉快！", shadowOf(gift).getMessage().toString());
        // The screen stays under the gift until it is read.
        assertFalse(a.isFinishing());
        // The message sums both grants, 3 + 1 = 4 days and 50 + 100 = 150 coins.
        assertTrue(gift.isShowing());
        gift.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the positive button's work, so the activity's finish can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals("新人", UiHelper.userInfo.optString("nickname"));
        // The invite code links the new account 20001 to inviter 10001 in the server's account
        // state.
        assertEquals("10001", server.state.accounts.get("20001").invitedBy);
    }

    @Test
    @Config(qualifiers = "television")
    public void tvShowsCodeAndLogsInWhenThePhoneConfirms() throws Exception {
        // Under the television qualifier the screen shows the pairing hint and fetches a
        // six-character code.
        LoginActivity a = open();
        assertEquals(View.VISIBLE, a.hintView.getVisibility());
        waitUntil(() -> a.pairCode.length() == 6);
        // The code is shown as two groups of three separated by two spaces, for example 123456 as
        // "123  456". It is also drawn as a QR image.
        assertEquals(a.pairCode.substring(0, 3) + "  " + a.pairCode.substring(3), a.codeText.getText().toString());
        assertNotNull(a.qrImage.getDrawable());
        // First poll after 2.5 s: still pending, so it polls again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // The poll task being posted again shows the pending reply was handled and polling
        // continues.
        waitUntil(() -> a.handler.hasCallbacks(a.pollTask));
        assertFalse(a.isFinishing());
        // Confirms the code as the phone would, passing account 10002's login token, so the next
        // poll can log the TV in as that account.
        JSONObject confirm = ApiClient.request("pair_confirm",
                new JSONObject().put("code", a.pairCode).put("login_token", server.tokenFor("10002")), false);
        assertTrue(confirm.optBoolean("ok"));
        // Advancing 3000 ms runs the next poll, which sees the confirmation, stores a token and
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        waitUntil(a::isFinishing);
        assertEquals("阿依古丽", UiHelper.userInfo.optString("nickname"));
        assertEquals(32, ApiClient.getToken().length());
    }

    @Test
    @Config(qualifiers = "television")
    public void expiredCodeIsRefusedAndTheTvKeepsWaiting() throws Exception {
        LoginActivity a = open();
        waitUntil(() -> a.pairCode.length() == 6);
        // Setting expiresAt to 0 puts the code in the past, so the confirm below is refused with a
        // message.
        server.state.pairs.get(a.pairCode).expiresAt = 0;
        JSONObject confirm = ApiClient.request("pair_confirm",
                new JSONObject().put("code", a.pairCode).put("login_token", server.tokenFor("10002")), false);
        assertFalse(confirm.optBoolean("ok"));
        assertEquals("配对码无效或已过期", confirm.optString("msg"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // A refused confirm does not stop the TV. It keeps polling and stays logged out.
        waitUntil(() -> a.handler.hasCallbacks(a.pollTask));
        assertFalse(a.isFinishing());
        assertFalse(ApiClient.isLoggedIn());
        // Back to the form stops the poll.
        a.findViewById(R.id.btn_pair_back).performClick();
        // Leaving pairing clears the pairing flag and shows the form panel again.
        assertFalse(a.pairing);
        assertEquals(View.VISIBLE, a.formPanel.getVisibility());
    }

    @Test
    public void accountsAddSwitchAndRemove() {
        // Starts logged out, so the list holds the hint row and ends with the add button, which is
        // clicked first.
        ApiClient.setToken("");
        UiHelper.userInfo = null;
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Add: hint row, then the add button.
        a.listContainer.getChildAt(a.listContainer.getChildCount() - 1).performClick();
        androidx.appcompat.app.AlertDialog add = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = inputs(add.getWindow().getDecorView(), new ArrayList<>());
        fields.get(0).setText("10003");
        fields.get(1).setText("pass123456");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving runs through the main looper; afterwards a toast confirms and the list preference
        // holds the new number.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("esel_accounts", Context.MODE_PRIVATE)
                .getString("list", "").contains("10003"));
        // Switch: logs in as the saved account and marks it current.
        LinearLayout row = (LinearLayout) a.listContainer.getChildAt(1);
        // In an account row, child 1 switches to that account and child 2 removes it. Switching
        // logs in and adds the current mark to the row's label.
        row.getChildAt(1).performClick();
        waitUntil(() -> ApiClient.isLoggedIn());
        waitUntil(() -> ((TextView) ((LinearLayout) ((LinearLayout) a.listContainer.getChildAt(1)).getChildAt(0)).getChildAt(0))
                .getText().toString().equals("10003（当前）"));
        assertEquals("钻石用户", UiHelper.userInfo.optString("nickname"));
        // Remove: confirm deletes the row.
        ((LinearLayout) a.listContainer.getChildAt(1)).getChildAt(2).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the only saved account is removed, the stored list is an empty JSON array.
        assertEquals("[]", RuntimeEnvironment.getApplication().getSharedPreferences("esel_accounts", Context.MODE_PRIVATE)
                .getString("list", ""));
    }
}
