package app.ui;

import android.app.Activity;

import com.peltarel.app.SettingsActivity;

import java.io.File;

/**
 * Sums the Glide cache and update directory sizes, then posts the result with runOnUiThread. cNo 0
 * only displays the total; any other value hands it to CacheClearRunnable.
 */
public final class CacheSizeTask implements Runnable {

    public final int cNo;

    public final SettingsActivity activity;
    public final File cacheDir;
    public final File updateDir;

    public CacheSizeTask(SettingsActivity activity, File cacheDir, File updateDir, int cacheType) {
        cNo = cacheType;
        this.activity = activity;
        this.cacheDir = cacheDir;
        this.updateDir = updateDir;
    }

    @Override
    public final void run() {
        switch (cNo) {
            case 0:
                Activity activity = this.activity;
                long glideSize = SettingsActivity.computeSize(cacheDir);
                // The total covers both directories. For example, 3 MB plus 1 MB reports 4 MB.
                long bytes = SettingsActivity.computeSize(updateDir) + glideSize;
                activity.runOnUiThread(new DeferredTask2(1, bytes, activity));
                break;
            default:
                SettingsActivity activity3 = this.activity;
                long glideSize3 = SettingsActivity.computeSize(cacheDir);
                long updateSize3 = SettingsActivity.computeSize(updateDir);
                long total3 = updateSize3 + glideSize3;
                activity3.runOnUiThread(new CacheClearRunnable(activity3, total3, cacheDir, updateDir, 1));
                break;
        }
    }
}
