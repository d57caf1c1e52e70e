/*
 * Connects a seek bar to either the audio player (mode 0) or the video player (any other mode).
 * When a drag starts, the host's userSeeking flag is set, and during the drag onProgressChanged
 * shows the dragged time. On release the flag is cleared and the seek is applied, through a SEEK
 * intent to PlaybackService for audio or directly to the ExoPlayer for video.
 */
package app.ui;

import android.content.Intent;
import android.widget.SeekBar;

import com.peltarel.app.AudioPlayerActivity;
import com.peltarel.app.PlaybackService;
import com.peltarel.app.VideoPlayerActivity;

import androidx.appcompat.app.AppCompatActivity;

import androidx.media3.exoplayer.ExoPlayer;

/**
 * 播放器 SeekBar 拖动监听（AudioPlayerActivity / VideoPlayerActivity 共用）
 * 参数：host Activity，mode: 0=AudioPlayer 其他=VideoPlayer
 */
public final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final AppCompatActivity host;
    public PlayerSeekBarListener(AppCompatActivity host, int mode) {
        this.host = host; this.mode = mode;
    }

    /**
     * Only user-driven changes (fromUser true) update the time label. Progress is in milliseconds, so
     * 65000 is shown as 65 seconds.
     */
    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch(mode){
        case 0: { if (fromUser) { AudioPlayerActivity audioActivity = (AudioPlayerActivity) host;
            // Integer division drops the milliseconds, so 65999 also shows as 65 seconds.
            audioActivity.positionView.setText(UiHelper.formatDuration(progress / 1000)); }
            break; }
        default: { if (fromUser) { VideoPlayerActivity videoActivity = (VideoPlayerActivity) host;
        videoActivity.timeText.setText(UiHelper.formatDuration(progress / 1000)); }
        break; }
        }
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
        switch(mode){
        case 0: { AudioPlayerActivity audioActivity = (AudioPlayerActivity) host; audioActivity.userSeeking = true;
            break; }
        default: { VideoPlayerActivity videoActivity = (VideoPlayerActivity) host; videoActivity.userSeeking = true;
        break; }
        }
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        switch(mode){
        case 0: { AudioPlayerActivity audioActivity = (AudioPlayerActivity) host; audioActivity.userSeeking = false;
            Intent intent = new Intent(audioActivity, PlaybackService.class);
            intent.setAction("com.peltarel.app.SEEK");
            // The audio seek goes to the service as a long millisecond value under "position", not
            // to a player held by the activity.
            intent.putExtra("position", (long) seekBar.getProgress());
            audioActivity.startService(intent); break; }
        default: { VideoPlayerActivity videoActivity = (VideoPlayerActivity) host; videoActivity.userSeeking = false;
        ExoPlayer player = videoActivity.player;
        // No seek happens when the player field is null, but userSeeking has already been cleared.
        if (player != null) player.seekTo(seekBar.getProgress());
        break; }
        }
    }
}
