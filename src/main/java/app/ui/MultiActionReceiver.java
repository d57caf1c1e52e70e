/*
 * The AUDIO_BECOMING_NOISY receiver: kind 0 pauses a PlaybackService's player, kind 1 a
 * VideoPlayerActivity's. target is cast in each branch, so kind and target must match.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltarel.app.PlaybackService;
import com.peltarel.app.VideoPlayerActivity;

import androidx.media3.exoplayer.ExoPlayer;

public final class MultiActionReceiver extends BroadcastReceiver {
    /** Picks the branch: 0 the service, 1 the video screen. */
    public final int kind;
    public final Object target;

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                // Pause the service's player when it is playing
                PlaybackService playbackService = (PlaybackService) this.target;
                ExoPlayer servicePlayer = playbackService.player;
                if (servicePlayer != null && servicePlayer.isPlaying()) {
                    playbackService.player.pause();
                    // State and notification change only when a pause actually happened, so a
                    // stopped or missing player leaves the notification as it is.
                    playbackService.saveProgress(false);
                    playbackService.updateNotification();
                }
                return;
            case 1:
                // Pause the activity's player when it is playing
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) this.target;
                ExoPlayer activityPlayer = videoPlayerActivity.player;
                if (activityPlayer != null && activityPlayer.isPlaying()) {
                    videoPlayerActivity.player.pause();
                    // Unlike the service branch, there is no notification to refresh here.
                    videoPlayerActivity.updatePlayIcon(false);
                }
                return;
        }
    }

    public MultiActionReceiver(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }
}
