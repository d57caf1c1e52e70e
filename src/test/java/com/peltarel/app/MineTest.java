/*
 * Tests MineActivity. open builds it and, when logged in, waits for user info and the first
 * content row, and the header and name helpers reach the profile row inside topAppBarLayout by
 * child index. Each test first sets up the account, either with the inherited login or with
 * registerAndLogin for a fresh account. It then clicks header or content children and checks
 * texts, toasts, dialogs and started activities. The child indices act as the contract: header
 * child 1 holds the name and UID lines, child 2 the theme toggle and child 3 the sign-in button.
 * The content rows follow in a fixed order, with logout last.
 */
package com.peltarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ApiClient;
import app.ui.UiHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab. */
public class MineTest extends AppTest {

    /** Opens Mine and waits for the `me` reply (logged in) or the logged-out build. */
    static MineActivity open() {
        MineActivity a = Robolectric.buildActivity(MineActivity.class).setup().get();
        // Logged out, nothing needs to arrive. Logged in, both user info and at least one content
        // row must exist. The final idle flushes posted UI updates.
        waitUntil(() -> !ApiClient.isLoggedIn() || UiHelper.userInfo != null && a.scrollContentLayout.getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static LinearLayout header(MineActivity a) {
        // The bar is a FrameLayout whose single child is the header row.
        return (LinearLayout) ((FrameLayout) a.findViewById(R.id.topAppBarLayout)).getChildAt(0);
    }

    static String name(MineActivity a) {
        // Header child 1 is the info column. Its first row starts with the name text, which also
        // takes the login click when logged out.
        return ((TextView) ((LinearLayout) ((LinearLayout) header(a).getChildAt(1)).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    static void registerAndLogin(String qq) throws Exception {
        // Registers with a fixed password and a nickname built from the number, then stores only
        // the token. userInfo is cleared so the previous account's info does not carry over.
        JSONObject r = ApiClient.request("register", new JSONObject().put("qq", qq).put("password", "secret88").put("nickname", "用户" + qq), false);
        ApiClient.setToken(r.getString("token"));
        UiHelper.userInfo = null;
    }

    static void positive(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the button's posted work before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void meFillsTheHeaderAndCards() {
        login("10001");
        MineActivity a = open();
        waitUntil(() -> name(a).equals("小明"));
        LinearLayout info = (LinearLayout) header(a).getChildAt(1);
        assertEquals("UID 10001 · 影视会员", ((TextView) info.getChildAt(1)).getText().toString());
        LinearLayout badge = (LinearLayout) ((LinearLayout) info.getChildAt(0)).getChildAt(1);
        // For a member account, both the header badge and stats child 2 show the days remaining.
        assertTrue(((TextView) badge.getChildAt(1)).getText().toString().contains("剩 "));
        LinearLayout stats = (LinearLayout) a.scrollContentLayout.getChildAt(0);
        assertTrue(((TextView) ((LinearLayout) stats.getChildAt(2)).getChildAt(0)).getText().toString().startsWith("剩 "));
    }

    @Test
    public void loggedOutOffersLogin() {
        ApiClient.setToken("");
        UiHelper.userInfo = null;
        MineActivity a = open();
        assertEquals("未登录，点击登录", name(a));
        // Content child 2 is the history section. Its child 2 is the empty-state text, and its
        // child 1 is the row of history items.
        TextView empty = (TextView) ((LinearLayout) a.scrollContentLayout.getChildAt(2)).getChildAt(2);
        assertEquals("登录后可同步继续观看", empty.getText().toString());
        ((TextView) ((LinearLayout) ((LinearLayout) header(a).getChildAt(1)).getChildAt(0)).getChildAt(0)).performClick();
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Login is started for a result with request code 77, so MineActivity can react when it
        // returns.
        assertEquals(77, login.requestCode);
    }

    @Test
    public void historyRowListsProgressAndOpensDetail() throws Exception {
        registerAndLogin("30002");
        // Saves 30 of 100 for item 3, so the history count becomes 1 and the empty text hides.
        ApiClient.request("progress_save", new JSONObject().put("id", 3).put("ep", 1).put("position", 30).put("duration", 100), true);
        MineActivity a = open();
        // onCreate and onResume each build the page and ask continue_list: wait for the last reply.
        waitUntil(() -> "1".equals(a.historyCountTextView.getText().toString())
                && ((LinearLayout) a.scrollContentLayout.getChildAt(2)).getChildAt(2).getVisibility() == View.GONE);
        LinearLayout section = (LinearLayout) a.scrollContentLayout.getChildAt(2);
        assertEquals(View.GONE, section.getChildAt(2).getVisibility());
        RecyclerView row = (RecyclerView) section.getChildAt(1);
        // The RecyclerView is measured at 1080 wide and up to 600 tall, then laid out, which
        // creates its first child for the click.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        row.layout(0, 0, 1080, 600);
        row.getChildAt(0).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("id", 0));
    }

    @Test
    public void signOnceADay() throws Exception {
        registerAndLogin("30001");
        MineActivity a = open();
        // Header child 3 is the sign-in button, and its child 1 is the state label that changes
        // after signing in.
        header(a).getChildAt(3).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("签到成功", ((TextView) done.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        waitUntil(() -> ((TextView) ((LinearLayout) header(a).getChildAt(3)).getChildAt(1)).getText().toString().equals("已签到"));
        // A second sign-in the same day is refused with a toast, and the label stays as it was.
        header(a).getChildAt(3).performClick();
        waitUntil(() -> "今天已经签到过了，明天再来".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已签到", ((TextView) ((LinearLayout) header(a).getChildAt(3)).getChildAt(1)).getText().toString());
    }

    @Test
    public void cardCodeIsRefused() {
        login("10002");
        MineActivity a = open();
        // The VIP card's button.
        LinearLayout vipCard = (LinearLayout) a.scrollContentLayout.getChildAt(1);
        // VIP card child 2 opens the card-code dialog, and the fake code is refused after the
        // server's reply.
        vipCard.getChildAt(2).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(d.getWindow().getDecorView()).setText("ESEL-FAKE-0001");
        positive(d);
        waitUntil(() -> "卡密无效或已被使用".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns the first EditText found depth-first, or null if the tree has none.
     */
    static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void logoutClearsTheTokenAndRestarts() {
        login("10002");
        MineActivity a = open();
        // The last content child is the logout row. Confirming clears the token and user info,
        // starts the splash screen and finishes.
        a.scrollContentLayout.getChildAt(a.scrollContentLayout.getChildCount() - 1).performClick();
        positive((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("", ApiClient.getToken());
        assertNull(UiHelper.userInfo);
        Intent splash = shadowOf(a).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void themeToggleSwitchesDayAndNight() {
        ApiClient.setToken("");
        UiHelper.userInfo = null;
        MineActivity a = open();
        // Records the starting theme, so the test holds whichever mode is current.
        boolean dark = UiHelper.isDarkTheme();
        header(a).getChildAt(2).performClick();
        assertEquals(!dark, UiHelper.isDarkTheme());
        // The night mode set is the opposite of the starting theme, and the toast names the new
        // mode.
        assertEquals(dark ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(dark ? "已切换白天模式" : "已切换夜间模式", ShadowToast.getTextOfLatestToast());
        header(a).getChildAt(2).performClick();
        assertEquals(dark, UiHelper.isDarkTheme());
        // Resets the theme to 0 for the tests that follow.
        UiHelper.setTheme(0);
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        ApiClient.setToken("");
        UiHelper.userInfo = null;
        MineActivity a = open();
        // Content child 3 is the main menu, and children 4 and 5 are the invite and support
        // groups.
        LinearLayout main = (LinearLayout) a.scrollContentLayout.getChildAt(3);
        // Logged out: the web version opens, favourites asks for login.
        main.getChildAt(0).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(server.baseUrl() + "/", web.getDataString());
        // Favourites needs a login: it shows a toast and starts nothing.
        main.getChildAt(2).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        login("10002");
        MineActivity b = open();
        // The menu is looked up again in the new activity, because the earlier views belong to a.
        main = (LinearLayout) b.scrollContentLayout.getChildAt(3);
        LinearLayout invite = (LinearLayout) b.scrollContentLayout.getChildAt(4);
        LinearLayout support = (LinearLayout) b.scrollContentLayout.getChildAt(5);
        Object[][] entries = {
            {main.getChildAt(1), ScanPairActivity.class}, {main.getChildAt(2), FavActivity.class},
            {main.getChildAt(3), RankActivity.class}, {main.getChildAt(5), SettingsActivity.class},
            {invite.getChildAt(0), InviteActivity.class}, {invite.getChildAt(1), AgentActivity.class},
            {support.getChildAt(0), AccountActivity.class}, {support.getChildAt(1), HelpActivity.class},
        };
        // Each entry pairs a view with the activity it must start. getNextStartedActivity takes
        // one intent per click, so a click that starts nothing fails here.
        for (Object[] e : entries) {
            ((View) e[0]).performClick();
            assertEquals(((Class<?>) e[1]).getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        }
        // Check for updates: the stub's latest version is this build's.
        main.getChildAt(7).performClick();
        // The update check replies with a toast naming the current version when no newer one
        // exists.
        waitUntil(() -> "已是最新版本 v2.0.0".equals(ShadowToast.getTextOfLatestToast()));
    }
}
