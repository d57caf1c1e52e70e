/*
 * Builds and shows the cache-clearing confirmation dialog for one of two host screens, chosen by
 * mode. Mode 0 casts the host to MineActivity and any other value casts it to SettingsActivity, so
 * the host must be of the matching type or run throws ClassCastException. Both branches show the
 * same title and notes along with the current size. The confirm button passes the directories to a
 * ConfirmDialogListener, whose mode (1 for Mine, 3 for Settings) selects the matching clearing
 * path there; cancel only closes the dialog.
 */
package app.ui;

import com.peltarel.app.MineActivity;
import com.peltarel.app.R;
import com.peltarel.app.SettingsActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Locale;

/**
 * 清理缓存确认弹窗
 * mode: 0=MINE 其他=SETTINGS
 */
public final class CacheClearRunnable implements Runnable {
    public final int mode; public final AppCompatActivity host;
    public final long size; public final File glideDir; public final File updateDir;
    public CacheClearRunnable(AppCompatActivity host, long size, File glideDir, File updateDir, int mode) {
        this.mode = mode; this.host = host; this.size = size; this.glideDir = glideDir; this.updateDir = updateDir;
    }
    @Override public void run() {
        switch (mode) {
        case 0: { // MINE
            MineActivity mine = (MineActivity) host;
            AlertDialog.Builder builder = new AlertDialog.Builder(mine, R.style.AlertTheme)
                    .setTitle(UiHelper.translate("🧹 清理缓存"));
            // The size is formatted inline in 1024-based units: 3,670,016 bytes gives "3.5 MB",
            // 2,048 gives "2 KB", and 512 stays "512 B".
            builder.setMessage(UiHelper.translate("当前占用：") +
                            (size >= 1024 * 1024 ? String.format(Locale.CHINA, "%.1f MB", size / (1024f * 1024f)) :
                                    size >= 1024 ? String.format(Locale.CHINA, "%.0f KB", size / 1024f) :
                                            size + " B") +
                            UiHelper.translate("\n（封面图片缓存 + 更新残留安装包）\n\n清理后图片会重新加载，不影响账号与观看记录。"));
            // The confirm listener keeps only updateDir. Mode 1 runs the Mine clearing path.
            builder.setPositiveButton(UiHelper.translate("立即清理"), new ConfirmDialogListener(mine, glideDir, updateDir, 1));
            builder.setNegativeButton(UiHelper.translate("取消"), null);
            builder.show();
            break;
        }
        default: { // SETTINGS
            SettingsActivity settings = (SettingsActivity) host;
            AlertDialog.Builder builder = new AlertDialog.Builder(settings, R.style.AlertTheme)
                    .setTitle(UiHelper.translate("🧹 清理缓存"));
            // Unlike the Mine branch, size formatting here is delegated to
            // SettingsActivity.formatSize.
            builder.setMessage(UiHelper.translate("当前占用：") + SettingsActivity.formatSize(size) +
                            UiHelper.translate("\n（封面图片缓存 + 更新残留安装包）\n\n清理后图片会重新加载，不影响账号与观看记录。"));
            builder.setPositiveButton(UiHelper.translate("立即清理"), new ConfirmDialogListener(settings, glideDir, updateDir, 3));
            builder.setNegativeButton(UiHelper.translate("取消"), null);
            builder.show();
            break;
        }
        }
    }
}
