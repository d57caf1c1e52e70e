package com.peltarel.app;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ApiClient;
import app.ui.ApiRequestTask;
import app.ui.CastTask;
import app.ui.NoticeTask;
import app.ui.ScaleAnimatorListener;
import app.ui.SplashUpdateTask;
import app.ui.UiHelper;

import base.BaseActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * The launcher. Logs the cold start, loads app_config, then shows at most one of: the last-crash
 * report, the forced or optional update, the startup notice; then opens Home.
 */
public class SplashActivity extends BaseActivity {
    /** Set by the one dialog this screen shows, so no second one opens. */
    public boolean launched;
    public ValueAnimator pulse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.logColdStart(this);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(UiHelper.isDarkTheme() ? 0xFF10131A : 0xFFF4F7FC);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView logo = new TextView(this);
        logo.setText("E");
        logo.setTextSize(40);
        logo.setTypeface(null, Typeface.BOLD);
        logo.setTextColor(Color.WHITE);
        logo.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFF297CFF);
        logo.setBackground(circle);
        box.addView(logo, new LinearLayout.LayoutParams(UiHelper.dp(88), UiHelper.dp(88)));
        TextView name = new TextView(this);
        name.setText(UiHelper.translate("Esel 影视"));
        name.setTextSize(24);
        name.setTypeface(null, Typeface.BOLD);
        name.setTextColor(UiHelper.getPrimaryTextColor());
        name.setPadding(0, UiHelper.dp(16), 0, UiHelper.dp(4));
        box.addView(name, new LinearLayout.LayoutParams(-2, -2));
        TextView sub = new TextView(this);
        sub.setText(UiHelper.translate("海量影视 · 有声书 · 短剧，每日更新"));
        sub.setTextColor(UiHelper.getMutedColor());
        box.addView(sub, new LinearLayout.LayoutParams(-2, -2));
        root.addView(box, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        setContentView(root);
        pulse = ValueAnimator.ofFloat(0.92f, 1.0f);
        pulse.setDuration(900L);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.addUpdateListener(new ScaleAnimatorListener(logo, null));
        pulse.start();
        ApiClient.getAsync("app_config", null, false, this::onConfig);
    }

    @Override
    protected void onDestroy() {
        pulse.cancel();
        super.onDestroy();
    }

    /** The app_config reply (ok:false when the server cannot be reached). */
    public final void onConfig(JSONObject config) {
        if (isFinishing()) return;
        boolean loggedIn = ApiClient.isLoggedIn();
        UiHelper.updateNote = config.optString("update_note", "").trim();
        String crash = readLastCrash();
        if (crash != null) {
            new ApiRequestTask(this, crash, config, loggedIn).run();
            return;
        }
        int current = 0;
        try {
            current = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception ignored) {
        }
        int latest = config.optInt("latest_version", 0);
        if (latest > current && config.optInt("min_version", 0) > current) {
            new CastTask(this, 11, config).run();
        } else if (latest > current && getSharedPreferences("esel_update", MODE_PRIVATE).getInt("skip_version_code", 0) != latest) {
            new SplashUpdateTask(this, config, latest, loggedIn).run();
        } else {
            new NoticeTask(this, config, loggedIn).run();
        }
    }

    /** The report CrashReporter left in crash_last.txt, taken once; null when there is none. */
    public final String readLastCrash() {
        File dir = getExternalFilesDir(null);
        File file = new File(dir != null ? dir : getFilesDir(), "crash_last.txt");
        try {
            if (!file.exists()) return null;
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            file.delete();
            return text.trim().isEmpty() ? null : text;
        } catch (Exception e) {
            return null;
        }
    }

    /** Opens Home; when logged in, first refreshes the user (Home greets by nickname). */
    public final void proceed(boolean loggedIn) {
        if (isFinishing()) return;
        if (loggedIn) {
            ApiClient.getAsync("me", null, true, this::openHome);
        } else {
            openHome(null);
        }
    }

    public final void openHome(JSONObject me) {
        if (me != null && me.optBoolean("ok")) UiHelper.userInfo = me.optJSONObject("user");
        if (isFinishing()) return;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
