/*
 * Measures two cache directories off the UI thread and sends the byte total back to the activity
 * on its UI thread. Both sizes come from SettingsActivity.computeSize. The sum is wrapped in a
 * Runnable chosen by mode and passed to runOnUiThread, so UI work starts only after both directory
 * walks have finished.
 */
package app.ui;

import android.app.Activity;

import com.peltarel.app.SettingsActivity;

import java.io.File;

/**
 * Sums the Glide cache and update directory sizes, then posts the result with runOnUiThread. mode 0
 * only displays the total; any other value hands it to CacheClearRunnable.
 */
public final class CacheSizeTask implements Runnable {

    public final int mode;

    public final SettingsActivity activity;
    public final File glideDir;
    public final File updateDir;

    public CacheSizeTask(SettingsActivity activity, File glideDir, File updateDir, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.glideDir = glideDir;
        this.updateDir = updateDir;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Activity activity = this.activity;
                long glideSize = SettingsActivity.computeSize(glideDir);
                // Example: a glide size of 3,000,000 plus an update size of 500,000 passes
                // 3,500,000 on as a long.
                long bytes = SettingsActivity.computeSize(updateDir) + glideSize;
                activity.runOnUiThread(new DeferredValueTask(1, bytes, activity));
                break;
            default:
                SettingsActivity settings = this.activity;
                long glideBytes = SettingsActivity.computeSize(glideDir);
                long updateBytes = SettingsActivity.computeSize(updateDir);
                long totalBytes = updateBytes + glideBytes;
                // The two File objects are passed along so the clearing step works on the same
                // directories that were just measured.
                settings.runOnUiThread(new CacheClearRunnable(settings, totalBytes, glideDir, updateDir, 1));
                break;
        }
    }
}
