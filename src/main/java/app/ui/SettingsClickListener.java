package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.peltarel.app.R;
import com.peltarel.app.SettingsActivity;

import java.io.File;

/**
 * mode selects the action: 0 logout confirmation, 1 theme cycle, 2 cache clearing, and any
 * other value the manual update check.
 */
public final class SettingsClickListener implements View.OnClickListener {

    public final int mode;

    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SettingsActivity activity = this.activity;
        switch (mode) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertTheme);
                String msg = UiHelper.translate("确定退出登录吗？");
                builder.setMessage(msg);
                builder.setPositiveButton(UiHelper.translate("退出"), new DialogClickListener(activity, 5));
                builder.setNegativeButton(UiHelper.translate("取消"), null);
                builder.show();
                break;
            case 1:
                // Cycles the preference 0 → 1 → 2 → 0. For example, 2 becomes 0, which is shown as
                // following the system.
                int next = (UiHelper.themePref + 1) % 3;
                UiHelper.setTheme(next);
                UiHelper.showToast(UiHelper.translate("显示模式：") + UiHelper.translate(next == 1 ? "白天" : next == 2 ? "夜间" : "跟随系统"));
                break;
            case 2:
                File glideCache = new File(activity.getCacheDir(), "glide");
                File updateDir = new File(activity.getExternalFilesDir(null), "update");
                // Directory sizes are computed on a new thread so the file walk stays off the UI
                // thread. Mode 1 makes CacheSizeTask pass the total to CacheClearRunnable.
                new Thread(new CacheSizeTask(activity, glideCache, updateDir, 1)).start();
                break;
            default:
                ApiClient.getAsync("app_config", null, false, new UpdateCheckHandler(activity, 1));
        }
    }
}
