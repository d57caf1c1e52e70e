package app.ui;

import android.content.Intent;
import android.widget.SeekBar;

import com.peltarel.app.AudioPlayerActivity;
import com.peltarel.app.PlaybackService;
import com.peltarel.app.VideoPlayerActivity;

import androidx.appcompat.app.AppCompatActivity;

import player.PlaybackEngine;

/**
 * 播放器 SeekBar 拖动监听（AudioPlayerActivity / VideoPlayerActivity 共用）
 * 参数：host Activity，mode: 0=AudioPlayer 其他=VideoPlayer
 */
public final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final AppCompatActivity target;
    public PlayerSeekBarListener(AppCompatActivity host, int mode) {
        this.target = host; this.mode = mode;
    }

    /**
     * Only user-driven changes (f true) update the time label. Progress is in milliseconds, so
     * 65000 is shown as 65 seconds.
     */
    @Override public void onProgressChanged(SeekBar sb, int p, boolean f) {
        switch(mode){
        case 0: { if (f) { AudioPlayerActivity h = (AudioPlayerActivity) target;
            h.positionView.setText(UiHelper.formatDuration(p / 1000)); }
            break; }
        default: { if (f) { VideoPlayerActivity h = (VideoPlayerActivity) target;
        h.timeText.setText(UiHelper.formatDuration(p / 1000)); }
        break; }
        }
    }

    /**
     * Marks the host as seeking for the whole drag. The flag is cleared again in
     * onStopTrackingTouch.
     */
    @Override public void onStartTrackingTouch(SeekBar sb) {
        switch(mode){
        case 0: { AudioPlayerActivity a = (AudioPlayerActivity) target; a.userSeeking = true;
            break; }
        default: { VideoPlayerActivity v = (VideoPlayerActivity) target; v.userSeeking = true;
        break; }
        }
    }

    /**
     * The seek is sent once, on release, not on every progress change. Audio sends a SEEK intent
     * with a long position to PlaybackService. Video calls the player directly and does nothing
     * when there is no player.
     */
    @Override public void onStopTrackingTouch(SeekBar sb) {
        switch(mode){
        case 0: { AudioPlayerActivity a = (AudioPlayerActivity) target; a.userSeeking = false;
            Intent intent = new Intent(a, PlaybackService.class);
            intent.setAction("com.peltarel.app.SEEK");
            intent.putExtra("position", (long) sb.getProgress());
            a.startService(intent); break; }
        default: { VideoPlayerActivity v = (VideoPlayerActivity) target; v.userSeeking = false;
        PlaybackEngine player = v.player;
        if (player != null) player.seekTo(sb.getProgress());
        break; }
        }
    }
}
