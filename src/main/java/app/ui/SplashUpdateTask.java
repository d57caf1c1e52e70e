package app.ui;

import com.peltarel.app.SplashActivity;

import org.json.JSONObject;

/**
 * Shows the update dialog from the splash screen, at most once per activity.
 */
public final class SplashUpdateTask implements Runnable {
    public final SplashActivity activity;
    public final JSONObject data;
    public final int version;
    public final boolean forced;

    public SplashUpdateTask(SplashActivity activity, JSONObject data, int version, boolean forced) {
        this.activity = activity;
        this.data = data;
        this.version = version;
        this.forced = forced;
    }

    @Override
    public final void run() {
        // A later run finds launched already true and returns, so a second dialog never opens.
        if (this.activity.launched) return;
        this.activity.launched = true;
        JSONObject data = this.data;
        String latestName = data.optString("latest_name", "").trim();
        // A blank latest_name falls back to the numeric version, so 57 is shown as "v57".
        String version = latestName.isEmpty() ? String.valueOf(this.version) : latestName;
        String invite = UiHelper.inviteText.isEmpty() ? UiHelper.translate("新版本已发布，优化播放体验与稳定性，快来体验吧。") : UiHelper.inviteText;
        // The forced flag becomes the enabled value handed to proceed when the dialog finishes.
        UiHelper.showUpdateDialog(this.activity, "v" + version, invite, false, data.optString("apk_url", ""), this.version, new SplashFinishTask(this.activity, this.forced, 1));
    }
}
