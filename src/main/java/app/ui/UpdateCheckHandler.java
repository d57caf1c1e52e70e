package app.ui;

import com.peltarel.app.SettingsActivity;

import org.json.JSONObject;

/**
 * Handles the app_config response. Mode 0 only drives the settings badge and stays silent on
 * failure. Any other mode is the manual check and reports every outcome.
 */
public final class UpdateCheckHandler implements JsonCallback {

    public final int mNo;

    public final SettingsActivity activity;

    public UpdateCheckHandler(SettingsActivity activity, int mode) {
        mNo = mode;
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject obj) {
        switch (mNo) {
            case 0:
                SettingsActivity activity = this.activity;
                if (obj.optBoolean("ok")) {
                    // latest_version defaults to 0, so a response without it reports no update.
                    int remote = obj.optInt("latest_version", 0);
                    boolean hasUpdate = remote > activity.getVersionCode();
                    activity.runOnUiThread(new UiUpdateTask(activity, hasUpdate, 0));
                }
                break;
            default:
                SettingsActivity activity2 = this.activity;
                if (!obj.optBoolean("ok")) {
                    UiHelper.showToast(UiHelper.translate("检查失败"));
                } else {
                    int remoteVer = obj.optInt("latest_version", 0);
                    if (remoteVer > activity2.getVersionCode()) {
                        String verName = obj.optString("latest_name", "").trim();
                        if (verName.isEmpty()) {
                            // Without latest_name, the title is the prefix plus the number. For
                            // example, version 42 gives the prefix followed by "42".
                            verName = UiHelper.translate("新版本 ") + remoteVer;
                        }
                        String apkUrl = obj.optString("apk_url", "");
                        String changelog = obj.optString("update_note", "").trim();
                        activity2.runOnUiThread(new UpdateNoticeRunnable(activity2, verName, changelog, apkUrl, remoteVer, 1));
                    } else {
                        UiHelper.showToast(UiHelper.translate("已是最新版本 v") + activity2.getVersionName());
                    }
                }
                break;
        }
    }
}
