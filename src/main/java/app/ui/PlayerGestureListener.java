/*
 * Maps touch gestures on the player to activity actions. A confirmed single tap toggles the
 * control bar, a double tap toggles play and pause, and a long press switches playback to double
 * speed.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.peltarel.app.VideoPlayerActivity;

public final class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final VideoPlayerActivity activity;

    public PlayerGestureListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * onSingleTapConfirmed fires only after the double-tap window has passed, so a double tap
     * never also toggles the controls.
     */
    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        activity.setControlsVisible(!activity.controlsVisible);
        return true;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        activity.togglePlayPause();
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        // Ignored while the screen is locked or before a player exists.
        if (!activity.screenLocked && activity.player != null) {
            activity.player.setPlaybackSpeed(2.0f);
            activity.showHint(UiHelper.translate("2× 快进中…"));
        }
    }
}
