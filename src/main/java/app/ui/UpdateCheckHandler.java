/*
 * Compares latest_version from the server's app_config against the installed version code. Mode 0
 * quietly toggles the settings badge through UiUpdateTask. Any other mode is the manual check: it
 * reports failure or "already latest" by toast, or passes the name, notes, APK URL and version to
 * UpdateNoticeRunnable on the UI thread.
 */
package app.ui;

import com.peltarel.app.SettingsActivity;

import org.json.JSONObject;

public final class UpdateCheckHandler implements JsonCallback {

    public final int mode;

    public final SettingsActivity activity;

    public UpdateCheckHandler(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject response) {
        switch (mode) {
            case 0:
                SettingsActivity activity = this.activity;
                // A failed response leaves the badge as it was.
                if (response.optBoolean("ok")) {
                    // A missing latest_version reads as 0, which never exceeds a positive version
                    // code, so no update is reported.
                    int latestVersion = response.optInt("latest_version", 0);
                    boolean hasUpdate = latestVersion > activity.getVersionCode();
                    activity.runOnUiThread(new UiUpdateTask(activity, hasUpdate, 0));
                }
                break;
            default:
                SettingsActivity settings = this.activity;
                if (!response.optBoolean("ok")) {
                    UiHelper.showToast(UiHelper.translate("检查失败"));
                } else {
                    int latestVersion = response.optInt("latest_version", 0);
                    if (latestVersion > settings.getVersionCode()) {
                        String versionName = response.optString("latest_name", "").trim();
                        if (versionName.isEmpty()) {
                            // Example: latest version 42 with an empty latest_name shows the
                            // translated "new version" text followed by 42.
                            versionName = UiHelper.translate("新版本 ") + latestVersion;
                        }
                        String apkUrl = response.optString("apk_url", "");
                        String changelog = response.optString("update_note", "").trim();
                        settings.runOnUiThread(new UpdateNoticeRunnable(settings, versionName, changelog, apkUrl, latestVersion, 1));
                    } else {
                        // Reached when the server version is equal to or lower than the installed
                        // one.
                        UiHelper.showToast(UiHelper.translate("已是最新版本 v") + settings.getVersionName());
                    }
                }
                break;
        }
    }
}
