/*
 * Drives SettingsActivity through cache sizing and clearing, theme cycling, language switching,
 * update checking and APK download, and password change against the test server. Rows are found by
 * their title text, and dialog fields and buttons by text or position. Tests that change shared
 * state, such as the server's latest version, an account password or the static UiHelper language,
 * restore it afterwards so later tests see the defaults.
 */
package com.peltarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.UiHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings (cache, theme, language, update check and download, password). */
public class SettingsTest extends AppTest {

    static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Assumes every list child is a LinearLayout whose first child is the title TextView; it
     * throws AssertionError when no row matches.
     */
    static View row(SettingsActivity a, String title) {
        for (int i = 0; i < a.list.getChildCount(); i++) {
            LinearLayout r = (LinearLayout) a.list.getChildAt(i);
            if (((TextView) r.getChildAt(0)).getText().toString().equals(title)) return r;
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Depth-first search returning the first TextView with exactly this text, or null.
     */
    static View findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static EditText edit(View v, int n) {
        java.util.ArrayList<View> all = new java.util.ArrayList<>();
        v.addTouchables(all);
        // addTouchables collects the touchable views in order; the n-th EditText among them is
        // returned, and get() throws if there are fewer.
        return (EditText) all.stream().filter(x -> x instanceof EditText).skip(n).findFirst().get();
    }

    /**
     * The latest dialog must be an appcompat AlertDialog for the cast to succeed.
     */
    static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void cacheSizeAndClear() throws Exception {
        // A 2048-byte file in the external "update" directory makes the cache read 2048 / 1024 = 2
        // KB.
        File update = new File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null), "update");
        update.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(update, "old.apk"))) {
            out.write(new byte[2048]);
        }
        SettingsActivity a = open();
        waitUntil(() -> a.cacheSizeView.getText().toString().equals("2 KB"));
        row(a, "🧹 清理缓存").performClick();
        // Clearing asks for confirmation in a dialog first.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        clickPositive();
        waitUntil(() -> "清理完成 ✅".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> a.cacheSizeView.getText().toString().equals("0 B"));
        // Clearing deletes the old APK as well as resetting the shown size.
        assertFalse(new File(update, "old.apk").exists());
    }

    @Test
    public void coversThatHomeShowsAreInTheMeasuredCache() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Glide's disk cache under cacheDir counts toward the size; more than one entry means its
        // journal plus at least one cover.
        File glide = new File(home.getCacheDir(), "glide");
        // Glide's journal and at least one cover.
        waitUntil(() -> glide.list() != null && glide.list().length > 1);
        SettingsActivity a = open();
        waitUntil(() -> a.cacheSizeView.getText().toString().endsWith(" KB"));
    }

    @Test
    public void themeCycles() {
        SettingsActivity a = open();
        int before = UiHelper.themePref;
        row(a, "显示模式").performClick();
        // Each tap advances the theme preference modulo 3, so 2 wraps to 0.
        assertEquals((before + 1) % 3, UiHelper.themePref);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("显示模式："));
    }

    @Test
    public void languageChoiceRestartsFromSplash() {
        SettingsActivity a = open();
        findText(a.list, "ئۇيغۇرچە").performClick();
        // Choosing the language stores lang_pref 1, restarts from SplashActivity and finishes
        // settings.
        assertEquals(1, a.getSharedPreferences("esel_ui", 0).getInt("lang_pref", 0));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals("تەڭشەك", UiHelper.translate("设置"));
        // A phrase with no translation comes back unchanged.
        assertEquals("没有译文", UiHelper.translate("没有译文"));
        // Resets the static language state so it cannot leak into other tests.
        UiHelper.langPref = 0;
        UiHelper.loadLanguage();
    }

    @Test
    public void updateCheckThenDownloadToInstaller() throws Exception {
        SettingsActivity a = open();
        row(a, "检查更新").performClick();
        waitUntil(() -> "已是最新版本 v2.0.0".equals(ShadowToast.getTextOfLatestToast()));
        // The server's default config reports no newer version; raising latest_version to 201
        // makes one appear, and finally puts it back.
        server.state.config.put("latest_version", 201);
        try {
            SettingsActivity b = open();
            // The badge shows as soon as settings open with a newer version available.
            waitUntil(() -> b.updateBadge.getVisibility() == View.VISIBLE);
            // Allowing package installs lets the download proceed straight to the installer.
            shadowOf(b.getPackageManager()).setCanRequestPackageInstalls(true);
            row(b, "检查更新").performClick();
            waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog d = ShadowDialog.getLatestDialog();
            findText(d.getWindow().getDecorView(), "立即更新").performClick();
            waitUntil(() -> shadowOf(b).peekNextStartedActivity() != null);
            Intent install = shadowOf(b).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The downloaded APK is saved as update/update.apk in external files.
            assertTrue(new File(b.getExternalFilesDir(null), "update/update.apk").length() > 0);
        } finally {
            server.state.config.put("latest_version", 200);
        }
    }

    @Test
    public void failedDownloadOpensBrowser() {
        SettingsActivity a = open();
        String url = server.baseUrl() + "/missing.apk";
        // The dialog is shown directly with a URL the test server does not serve, so the download
        // fails.
        UiHelper.showUpdateDialog(a, "v9", "n", false, url, 201, null);
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即更新").performClick();
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // On failure the same URL is opened with ACTION_VIEW, alongside an error toast.
        assertEquals(url, browser.getDataString());
        assertEquals("下载失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordWrongOldThenRight() {
        login("10003");
        SettingsActivity a = open();
        try {
            // The first pass uses a wrong old password and expects the error toast; the second
            // uses the real one and expects success.
            for (String[] c : new String[][]{{"wrong-old", "原密码错误"}, {"pass123456", "密码已修改"}}) {
                row(a, "🔑 修改密码").performClick();
                Dialog d = ShadowDialog.getLatestDialog();
                edit(d.getWindow().getDecorView(), 0).setText(c[0]);
                edit(d.getWindow().getDecorView(), 1).setText("newpass99");
                clickPositive();
                waitUntil(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
            }
            // The server now holds the new password.
            assertEquals("newpass99", server.state.accounts.get("10003").password);
        } finally {
            // Restores the seeded password for later tests.
            server.state.accounts.get("10003").password = "pass123456";
        }
    }
}
