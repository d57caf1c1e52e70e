/*
 * Handles JSON replies for MineActivity, with the mode picking the request type: 0 loads the user
 * profile, 1 checks for an app update, 2 reports an activation, and any other value handles a
 * daily sign-in. Each branch reads the reply's ok flag. Depending on the result it shows a toast
 * or dialog, refreshes the activity, or stores state in UiHelper or in the activity's preferences.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import com.peltarel.app.MineActivity;
import com.peltarel.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public final class MineResponseHandler implements JsonCallback {
    public final int mode;
    public final MineActivity activity;

    public MineResponseHandler(MineActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject response) {
        String defaultError = "操作失败";
        MineActivity activity = this.activity;
        switch(this.mode) {
            case 0:
                if (response.optBoolean("ok")) {
                    // On failure the cached user is left as it was, but buildUi runs in either
                    // case.
                    UiHelper.userInfo = response.optJSONObject("user");
                }
                activity.buildUi();
                return;
            case 1:
                MineActivity mine = this.activity;
                if (!response.optBoolean("ok")) {
                    UiHelper.showToast(UiHelper.translate("检查失败"));
                    return;
                }
                final int latestVer = response.optInt("latest_version", 0);
                // If the package lookup throws, curVer stays 0, so any positive latest_version
                // counts as newer; a missing latest_version reads as 0 and never does.
                int curVer = 0;
                try {
                    PackageManager packageManager = mine.getPackageManager();

                    PackageInfo packageInfo = packageManager.getPackageInfo(mine.getPackageName(), 0);

                    curVer = packageInfo.versionCode;
                } catch (Exception ignored) {
                }
                if (latestVer > curVer) {
                    String latestName = response.optString("latest_name", "").trim();
                    // Example: with no latest_name and latest_version 12, the label is
                    // UiHelper.translate of 新版本 followed by 12.
                    final String latestLabel = latestName.isEmpty() ? UiHelper.translate("新版本 ") + latestVer : latestName;
                    final String apkUrl = response.optString("apk_url", "");
                    final String updateNote = response.optString("update_note", "").trim();
                    mine.runOnUiThread(new UpdateNoticeRunnable(mine, latestLabel, updateNote, apkUrl, latestVer, 0));
                    return;
                }
                String curName = "";
                try {
                    PackageManager packageManager = mine.getPackageManager();

                    PackageInfo packageInfo = packageManager.getPackageInfo(mine.getPackageName(), 0);

                    curName = packageInfo.versionName;
                } catch (Exception ignored) {
                }
                UiHelper.showToast(UiHelper.translate("已是最新版本 v") + curName);
                return;
            case 2:
                // A msg in the reply is used when present; otherwise the fallback depends on ok,
                // so a failure without msg shows the 操作失败 text.
                String msg = response.optString("msg", UiHelper.translate(response.optBoolean("ok") ? "激活成功" : defaultError));
                UiHelper.showToast(msg);
                if (response.optBoolean("ok")) {
                    activity.refreshContent();
                    return;
                }
                return;
            default:
                if (response.optBoolean("ok")) {
                    String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
                    // Today's date in yyyy-MM-dd form is saved under sign_day in this activity's
                    // own preferences before the dialog appears.
                    activity.getPreferences(Context.MODE_PRIVATE).edit().putString("sign_day", today).apply();
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.AlertTheme).setTitle(UiHelper.translate("签到成功"));
                    alertDialogBuilder.setMessage(response.optString("msg", UiHelper.translate("今日签到完成")));
                    alertDialogBuilder.setPositiveButton(UiHelper.translate("好的"), null);
                    alertDialogBuilder.show();
                    activity.refreshContent();
                    return;
                }
                String errorMsg = response.optString("msg", UiHelper.translate(defaultError));
                // A failure whose message says the user has already signed in is treated as signed
                // for today: the date is stored and the UI rebuilt, and the message is still shown
                // as a toast.
                if (errorMsg.contains(UiHelper.translate("已经签到"))) {
                    String signedDay = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
                    activity.getPreferences(Context.MODE_PRIVATE).edit().putString("sign_day", signedDay).apply();
                    activity.buildUi();
                }
                UiHelper.showToast(errorMsg);
                return;
        }
    }
}
