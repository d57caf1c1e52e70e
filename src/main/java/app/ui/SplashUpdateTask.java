/*
 * Shows the splash screen's update dialog once, built from the fetched config, and hands it a
 * SplashFinishTask as the follow-up step.
 */
package app.ui;

import com.peltarel.app.SplashActivity;

import org.json.JSONObject;

public final class SplashUpdateTask implements Runnable {
    public final SplashActivity activity;
    public final JSONObject config;
    public final int versionCode;
    public final boolean loggedIn;

    public SplashUpdateTask(SplashActivity activity, JSONObject config, int versionCode, boolean loggedIn) {
        this.activity = activity;
        this.config = config;
        this.versionCode = versionCode;
        this.loggedIn = loggedIn;
    }

    @Override
    public final void run() {
        if (this.activity.launched) return;
        // The flag is set before the dialog is built, so a second run returns at the guard above.
        this.activity.launched = true;
        JSONObject config = this.config;
        String latestName = config.optString("latest_name", "").trim();
        // Without latest_name the label falls back to the version code, so code 42 shows as v42.
        String versionName = latestName.isEmpty() ? String.valueOf(this.versionCode) : latestName;
        String notes = UiHelper.updateNote.isEmpty() ? UiHelper.translate("新版本已发布，优化播放体验与稳定性，快来体验吧。") : UiHelper.updateNote;
        // The loggedIn flag becomes the loggedIn value handed to proceed when the dialog finishes.
        UiHelper.showUpdateDialog(this.activity, "v" + versionName, notes, false, config.optString("apk_url", ""), this.versionCode, new SplashFinishTask(this.activity, this.loggedIn, 1));
    }
}
