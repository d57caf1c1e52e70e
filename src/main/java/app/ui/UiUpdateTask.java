package app.ui;

import android.view.View;

import com.peltarel.app.R;
import com.peltarel.app.SettingsActivity;
import com.peltarel.app.VideoPlayerActivity;

/**
 * Runs on the UI thread. callCode picks the target: 0 the SettingsActivity badge, 1 a
 * VideoPlayerActivity option label.
 */
public final class UiUpdateTask implements Runnable {

    public final int callCode;

    public final boolean flag;

    public final Object itemObj;

    public UiUpdateTask(Object obj, boolean b, int code) {
        callCode = code;
        itemObj = obj;
        flag = b;
    }

    @Override
    public final void run() {
        switch (callCode) {
            case 0:
                View badge = ((SettingsActivity) itemObj).updateBadge;
                // If the badge view is null, nothing changes.
                if (badge != null) {
                    badge.setVisibility(flag ? View.VISIBLE : View.GONE);
                }
                break;
            case 1:
                View speedView = ((VideoPlayerActivity) itemObj).findViewById(R.id.btn_forward);
                String label = UiHelper.translate(flag ? "全屏" : "退出");
                VideoPlayerActivity.setSpeedOption(speedView, label, false);
                break;
        }
    }
}
