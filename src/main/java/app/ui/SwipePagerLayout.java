package app.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;

/**
 * Forwards horizontal swipes to pagers[0]. If that entry is null, touches are not consumed.
 */
public final class SwipePagerLayout extends FrameLayout {
    public final TabIndicator[] pagers;
    public float downX;

    public SwipePagerLayout(Context context, TabIndicator[] views) {
        super(context);
        pagers = views;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            // Down is never intercepted, so children still get taps. downX is the origin for both
            // slop checks.
            return false;
        }
        // Take over the gesture once the horizontal move passes the slop
        if (action == MotionEvent.ACTION_MOVE) {
            return Math.abs(event.getX() - downX) > UiHelper.dp(9.0F);
        }
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        TabIndicator slider = pagers[0];
        if (slider == null) {
            return false;
        }
        float startX = downX;
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A tracker left over from an interrupted gesture is released before the new
                // gesture starts.
                if (slider.tracker != null) {
                    slider.tracker.clear();
                    slider.tracker.recycle();
                    slider.tracker = null;
                }
                slider.lastX = event.getX();
                slider.lastTime = event.getEventTime();
                slider.velocity = 0.0F;
                slider.dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (slider.tracker == null) {
                    slider.tracker = VelocityTracker.obtain();
                }
                slider.tracker.addMovement(event);
                float dx = event.getX() - startX;
                // dx is measured from the touch-down point, not from where dragging began.
                // Dragging starts only past 9 dp.
                if (!slider.dragging && Math.abs(dx) > UiHelper.dp(9.0F)) {
                    slider.dragging = true;
                    if (slider.animator != null) {
                        slider.animator.cancel();
                        slider.animator = null;
                    }
                    slider.startPos = slider.position;
                    slider.lastX = event.getX();
                    slider.lastTime = event.getEventTime();
                    slider.velocity = 0.0F;
                }
                if (!slider.dragging) {
                    return true;
                }
                long now = event.getEventTime();
                // dt is floored at 8 ms so close events can't divide by near zero. For example, 16
                // px over 4 ms counts as 8 ms, giving 2000 px/s.
                float dt = Math.max(8L, now - slider.lastTime);
                slider.velocity = (event.getX() - slider.lastX) / (dt / 1000.0F);
                slider.lastX = event.getX();
                slider.lastTime = now;
                float min = slider.stopPos(0);
                float max = slider.stopPos(slider.tabs.size() - 1);
                float target = slider.startPos + dx;
                // The target is clamped between the first and last stop positions.
                target = target < min ? min : Math.min(target, max);
                // Stretch the indicator a little with the drag speed
                float motion = Math.abs(slider.velocity) / 1000.0F;
                float pos = target;
                // At 800 px/s, motion is 0.8. scale grows by min(0.2, 0.18) = 0.18, and ripple is
                // 1 + min(0.064, 0.06) = 1.06.
                float scale = slider.scale * (1.0F + Math.min(0.25F * motion, 0.18F));
                float ripple = 1.0F + Math.min(motion * 0.08F, 0.06F);
                slider.moveTo(pos, scale, ripple);
                int index = slider.indexAt(pos);
                int code = (Integer) slider.stops.get(index);
                if (code != slider.selected) {
                    slider.setSelected(index, true);
                    slider.setSelected(slider.selected, false);
                    slider.selected = index;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!slider.dragging) {
                    // A tap without a drag settles on the stop under the finger. A cancel without
                    // a drag leaves the position unchanged.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        slider.settle(slider.context, slider.indexAt(event.getX()));
                    }
                    return true;
                }
                // When a tracker exists, its velocity replaces the hand-computed one, and the
                // tracker is recycled here.
                if (slider.tracker != null) {
                    slider.tracker.addMovement(event);
                    slider.tracker.computeCurrentVelocity(1000);
                    slider.velocity = slider.tracker.getXVelocity();
                    slider.tracker.recycle();
                    slider.tracker = null;
                }
                slider.dragging = false;
                int nearest = slider.indexAt(slider.position);
                // A fast fling moves one stop further in its direction
                if (Math.abs(slider.velocity) > 320.0F) {
                    int direction = slider.velocity > 0.0F ? 1 : -1;
                    int next = slider.indexOfStop(nearest) + direction;
                    // A fling past either end stays on the nearest stop. The threshold is 320
                    // px/s.
                    nearest = next >= 0 && next < slider.tabs.size() ? (Integer) slider.stops.get(next) : nearest;
                }
                slider.settle(slider.context, nearest);
                return true;
            default:
                return false;
        }
    }
}
