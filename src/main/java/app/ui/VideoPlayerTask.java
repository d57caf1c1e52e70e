/*
 * Runs one of four UI jobs on a VideoPlayerActivity, chosen by the mode fixed at construction.
 * Mode 2 scrolls to and focuses the pending episode row, 1 hides the hint text, and 0 focuses the
 * play/pause button while the controls are shown. Any other mode starts playback.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltarel.app.VideoPlayerActivity;

public final class VideoPlayerTask implements Runnable {
    public final int mode;
    public final VideoPlayerActivity activity;

    public VideoPlayerTask(VideoPlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        VideoPlayerActivity activity = this.activity;
        switch (mode) {
            case 2: {
                // Any exception, such as a null pendingPlay or a layout manager that is not
                // linear, is swallowed, and the job stops there.
                try {
                    // The target is pendingPlay.ep clamped to the list: ep 9 with 5 episodes gives
                    // 4, and ep -2 gives 0. An empty list gives -1 from min, which max lifts to 0.
                    int target = Math.max(0, Math.min(activity.pendingPlay.ep, activity.pendingPlay.eps.length() - 1));
                    LinearLayoutManager layoutManager = (LinearLayoutManager) activity.episodeList.getLayoutManager();
                    if (layoutManager != null) {
                        // Scrolls so the target row sits 60 dp from the list's start edge, not
                        // flush with it.
                        int offset = UiHelper.dp(60.0f);
                        layoutManager.scrollToPositionWithOffset(target, offset);
                    }
                    // If the row is not bound yet, focus is retried from a posted SwitchEpisodeTask of
                    // kind 3.
                    RecyclerView.ViewHolder holder = activity.episodeList.findViewHolderForAdapterPosition(target);
                    if (holder != null) {
                        holder.itemView.requestFocus();
                    } else {
                        activity.episodeList.post(new SwitchEpisodeTask(target, 3, activity));
                    }
                } catch (Exception e) {
                }
                return;
            }

            case 1: {
                activity.hintText.setVisibility(View.GONE);
                return;
            }

            case 0: {
                // Focus moves only when the controls are shown and the button exists and is
                // visible; otherwise the job does nothing.
                if (activity.controlsVisible && activity.playPauseButton != null
                        && activity.playPauseButton.getVisibility() == View.VISIBLE) {
                    activity.playPauseButton.requestFocus();
                }
                return;
            }

            default: {
                activity.startPlayback();
                return;
            }
        }
    }
}
