package app.ui;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.peltarel.app.VideoPlayerActivity;

/**
 * mode selects the job: 2 scroll to and focus the pending episode, 1 hide the hint, 0 focus share,
 * any other value start playback.
 */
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
        int i = VideoPlayerActivity.N0;
        switch (mode) {
            case 2: {
                activity.getClass();
                // Any failure here, such as no pending play, is swallowed.
                try {
                    // Clamps the pending ep into the list: ep 7 with 5 episodes gives 4; an empty
                    // list gives 0.
                    int target = Math.max(0, Math.min(activity.pendingPlay.ep, activity.pendingPlay.eps.length() - 1));
                    LinearLayoutManager llm = (LinearLayoutManager) activity.episodeList.getLayoutManager();
                    if (llm != null) {
                        int offset = UiHelper.dp(60.0f);
                        llm.x = target;
                        llm.y = offset;
                        Y0.u_2 lps = llm.z;
                        if (lps != null) {
                            lps.j = -1;
                        }
                        llm.i0();
                    }
                    // If the row is not bound yet, focus is retried from a posted DeferredTask of
                    // kind 3.
                    Y0.Y_2 holder = activity.episodeList.E(target);
                    if (holder != null) {
                        holder.a.requestFocus();
                    } else {
                        activity.episodeList.post(new DeferredTask(target, 3, activity));
                    }
                } catch (Exception e) {
                }
                return;
            }

            case 1: {
                activity.hintText.setVisibility(8);
                return;
            }

            case 0: {
                // Focus moves to share only while controls show and the button exists and is
                // visible.
                if (activity.controlsVisible && activity.shareButton != null
                        && activity.shareButton.getVisibility() == 0) {
                    activity.shareButton.requestFocus();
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
