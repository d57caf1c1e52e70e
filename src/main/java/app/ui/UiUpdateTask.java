/*
 * Applies a boolean result to one view of an activity passed in as an Object, which is cast
 * according to kind. UpdateCheckHandler posts it with kind 0 through runOnUiThread.
 */
package app.ui;

import android.view.View;

import com.peltarel.app.R;
import com.peltarel.app.SettingsActivity;
import com.peltarel.app.VideoPlayerActivity;

/**
 * Runs on the UI thread. kind picks the target: 0 the SettingsActivity badge, 1 a
 * VideoPlayerActivity option label.
 */
public final class UiUpdateTask implements Runnable {

    public final int kind;

    public final boolean enabled;

    /**
     * The target has to match kind: a SettingsActivity for 0 and a VideoPlayerActivity for 1.
     * Otherwise the cast throws ClassCastException.
     */
    public final Object target;

    public UiUpdateTask(Object target, boolean enabled, int kind) {
        this.kind = kind;
        this.target = target;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                View badge = ((SettingsActivity) target).updateBadge;
                // A null badge view is skipped, so the update leaves nothing visible.
                if (badge != null) {
                    badge.setVisibility(enabled ? View.VISIBLE : View.GONE);
                }
                break;
            case 1:
                View fullscreenButton = ((VideoPlayerActivity) target).findViewById(R.id.btn_forward);
                // true shows the fullscreen label and false shows the exit label. A kind other
                // than 0 or 1 does nothing.
                String label = UiHelper.translate(enabled ? "全屏" : "退出");
                VideoPlayerActivity.setOptionLabel(fullscreenButton, label, false);
                break;
        }
    }
}
