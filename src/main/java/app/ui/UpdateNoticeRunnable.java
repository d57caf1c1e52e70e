/*
 * Shows the update dialog for a new version on either the Mine screen (mode 0) or the Settings
 * screen (any other mode), with the same arguments apart from the host cast. The version name gets
 * a "v" prefix, empty notes fall back to a default message, and notes must not be null because
 * isEmpty would throw.
 */
package app.ui;

import com.peltarel.app.MineActivity;
import com.peltarel.app.SettingsActivity;

import androidx.appcompat.app.AppCompatActivity;

public final class UpdateNoticeRunnable implements Runnable {
    public final int mode;
    public final AppCompatActivity host;
    public final String versionName; public final String notes; public final String url; public final int versionCode;
    public UpdateNoticeRunnable(AppCompatActivity host, String versionName, String notes, String url, int versionCode, int mode) {
        this.mode = mode; this.host = host; this.versionName = versionName;
        this.notes = notes; this.url = url; this.versionCode = versionCode;
    }
    @Override public void run() {
        switch (mode) {
        case 0: { MineActivity mine = (MineActivity) host;
            UiHelper.showUpdateDialog(mine, "v" + versionName,
                    notes.isEmpty() ? UiHelper.translate("新版本已发布，优化播放体验与稳定性，快来体验吧。") : notes,
                    false, url, versionCode, null);
            break; }
        default: { SettingsActivity settings = (SettingsActivity) host;
            UiHelper.showUpdateDialog(settings, "v" + versionName,
                    notes.isEmpty() ? UiHelper.translate("新版本已发布，优化播放体验与稳定性，快来体验吧。") : notes,
                    false, url, versionCode, null);
            break; }
        }
    }
}
