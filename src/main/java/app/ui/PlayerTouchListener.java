/*
 * Turns touches on the video gesture panel into brightness, volume and seek drags, keeping all
 * gesture state in fields of VideoPlayerActivity. A down event records the start point and
 * playback position. The first move past 24dp along the dominant axis locks a mode until the
 * finger lifts, and the up event commits any pending seek and clears the mode. Every event is
 * consumed, and all are ignored while the screen is locked.
 */
package app.ui;

import android.content.Context;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.peltarel.app.VideoPlayerActivity;

public final class PlayerTouchListener implements View.OnTouchListener {
    public final VideoPlayerActivity activity;
    public final GestureDetector gestureDetector;

    public PlayerTouchListener(VideoPlayerActivity activity, GestureDetector gestureDetector) {
        this.activity = activity;
        this.gestureDetector = gestureDetector;
    }
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes the event, so while locked neither the views below nor the
        // gesture detector see any touch.
        if (activity.screenLocked) {
            return true;
        }
        // The detector sees every event, and the drag logic below runs whatever the detector does
        // with it.
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The values 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE. Other actions, such as
        // cancel, change nothing.
        if (action != 0) {
            if (action != 1) {
                if (action == 2) {
                    // Gesture modes: 1 = brightness (left half), 2 = volume (right half), 3 = seek
                    if (activity.gestureMode == 0) {
                        float deltaX = event.getX() - activity.touchStartX;
                        float deltaY = event.getY() - activity.touchStartY;
                        // The mode is picked only while it is 0. For example, a drag of 30dp
                        // across and 10dp down picks seek, and the choice then holds for the rest
                        // of the gesture.
                        if (Math.abs(deltaX) > UiHelper.dp(24) && Math.abs(deltaX) > Math.abs(deltaY)) {
                            activity.gestureMode = 3;
                        } else if (Math.abs(deltaY) > UiHelper.dp(24) && Math.abs(deltaY) > Math.abs(deltaX)) {
                            // The side is taken from the start point, not from the current finger
                            // position.
                            activity.gestureMode = activity.touchStartX < activity.gesturePanel.getWidth() / 2f ? 1 : 2;
                        }
                    }
                    if (activity.gestureMode == 1) {
                        // An upward drag of 1.2 times the panel height maps to full brightness. On
                        // a 1000px panel, a 600px drag gives 0.5, or 50%. The value is clamped to
                        // 0–1, and the window brightness is floored at 0.01.
                        float ratio = Math.max(0f, Math.min(1f, (activity.touchStartY - event.getY()) / (activity.gesturePanel.getHeight() * 1.2f)));
                        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                        // The window's brightness is saved only while savedBrightness is negative,
                        // so only the first brightness drag after that records it.
                        if (activity.savedBrightness < 0) {
                            activity.savedBrightness = lp.screenBrightness;
                        }
                        lp.screenBrightness = Math.max(0.01f, ratio);
                        activity.getWindow().setAttributes(lp);
                        activity.showHint(UiHelper.translate("\u2600 \u4eae\u5ea6 ") + Math.round(ratio * 100) + "%");
                    } else if (activity.gestureMode == 2) {
                        // The distance is measured from the start point and is not clamped.
                        float delta = (activity.touchStartY - event.getY()) / (activity.gesturePanel.getHeight() * 1.2f);
                        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // Steps are added to the current volume on every move event, so they
                        // accumulate. With maxVolume 15 and delta 0.5, each move adds round(1.125) = 1
                        // step.
                        int steps = Math.round(delta * maxVolume * 0.15f);
                        int volume = Math.max(0, Math.min(maxVolume, currentVolume + steps));
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                        activity.volumePercent = Math.round(volume * 100f / maxVolume);
                        activity.showHint(UiHelper.translate("\ud83d\udd0a \u97f3\u91cf ") + activity.volumePercent + "%");
                    } else if (activity.gestureMode == 3) {
                        if (activity.player != null && activity.player.getDuration() > 0) {
                            // A drag of the full width moves 1.2× the duration. The target is
                            // clamped to [0, getDuration() − 500] and only shown as a hint until up.
                            float seekDelta = (event.getX() - activity.touchStartX) / activity.gesturePanel.getWidth() * activity.player.getDuration() * 1.2f;
                            // A drag of the full panel width moves 1.2 times the duration. With a
                            // 600000 ms duration on a 1000px panel, 100px forward adds 72000 ms to
                            // the start position.
                            long target = Math.max(0, Math.min(activity.player.getDuration() - 500, activity.seekStartPosition + (long) seekDelta));
                            activity.showHint((target >= activity.seekStartPosition ? "\u23e9 " : "\u23ea ") + UiHelper.formatDuration(target / 1000));
                            activity.seekTargetPosition = target;
                        }
                    }
                }
            } else {
                // -1 marks "no target", so a seek-mode drag that never produced a target does not
                // seek.
                if (activity.gestureMode == 3 && activity.seekTargetPosition >= 0 && activity.player != null) {
                    activity.player.seekTo(activity.seekTargetPosition);
                    activity.seekTargetPosition = -1;
                }
                activity.gestureMode = 0;
            }
        } else {
            activity.touchStartX = event.getX();
            activity.touchStartY = event.getY();
            activity.gestureMode = 0;
            // The position is taken at touch-down, so the seek offset is relative to where
            // playback was when the finger landed.
            activity.seekStartPosition = activity.player != null ? activity.player.getCurrentPosition() : 0;
            activity.seekTargetPosition = -1;
        }
        return true;
    }
}
