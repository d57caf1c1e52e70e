package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * "Press shrink" feedback: scales the view down while pressed.
 *
 * <p>Listener returns {@code false} from {@code ACTION_DOWN} so the {@code onClick} still fires.
 * Active state resets in {@code ACTION_UP} / {@code ACTION_CANCEL}.
 */
public final class PressScaleTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The view shrinks to 93% quickly (90 ms) and comes back more slowly (150 ms).
                // Each animate() call replaces the running one on the same properties, so fast
                // taps do not stack.
                v.animate().scaleX(0.93f).scaleY(0.93f)
                        .setDuration(90).setInterpolator(new DecelerateInterpolator()).start();
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL must restore the scale too. Otherwise a parent that takes over the touch,
            // such as a scroll, would leave the view shrunk.
            case MotionEvent.ACTION_CANCEL:
                v.animate().scaleX(1f).scaleY(1f)
                        .setDuration(150).start();
                break;
            default:
                break;
        }
        return false; // allow normal click detection to proceed
    }
}
