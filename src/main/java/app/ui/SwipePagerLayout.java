/*
 * Turns horizontal drags over its content into moves of a shared TabIndicator's sliding marker.
 * onInterceptTouchEvent only records the down x and takes the gesture once it drifts past the
 * slop. onTouchEvent then drives the indicator's drag fields directly: it tracks velocity, clamps
 * the marker between the first and last tab centers, restyles the tab under it, and settles on a
 * tab on release. The indicator is read from a one-element array, so slot 0 can be filled after
 * construction.
 */
package app.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;

/**
 * Forwards horizontal swipes to indicatorHolder[0]. If that entry is null, touches are not consumed.
 */
public final class SwipePagerLayout extends FrameLayout {
    public final TabIndicator[] indicatorHolder;
    /**
     * Written only by onInterceptTouchEvent on ACTION_DOWN, and read in onTouchEvent as the drag
     * origin.
     */
    public float downX;

    public SwipePagerLayout(Context context, TabIndicator[] holder) {
        super(context);
        indicatorHolder = holder;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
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
        TabIndicator slider = indicatorHolder[0];
        if (slider == null) {
            return false;
        }
        float startX = downX;
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A down recycles any tracker left from an earlier gesture and ends dragging.
                if (slider.velocityTracker != null) {
                    slider.velocityTracker.clear();
                    slider.velocityTracker.recycle();
                    slider.velocityTracker = null;
                }
                slider.touchLastX = event.getX();
                slider.touchLastTime = event.getEventTime();
                slider.velocity = 0.0F;
                slider.dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (slider.velocityTracker == null) {
                    slider.velocityTracker = VelocityTracker.obtain();
                }
                slider.velocityTracker.addMovement(event);
                float dx = event.getX() - startX;
                // Dragging starts once the move from downX passes the slop; the marker is then
                // anchored at its current center, and any running animation is stopped so it does
                // not fight the finger.
                if (!slider.dragging && Math.abs(dx) > UiHelper.dp(9.0F)) {
                    slider.dragging = true;
                    if (slider.animator != null) {
                        slider.animator.cancel();
                        slider.animator = null;
                    }
                    slider.dragStartX = slider.currentCenter;
                    slider.touchLastX = event.getX();
                    slider.touchLastTime = event.getEventTime();
                    slider.velocity = 0.0F;
                }
                // Below the slop the events are consumed, but the marker stays put.
                if (!slider.dragging) {
                    return true;
                }
                long now = event.getEventTime();
                // The 8 ms floor keeps close events from producing huge speeds: 12 px in 2 ms
                // counts as 12 / 0.008 = 1500 px/s, not 6000.
                float dt = Math.max(8L, now - slider.touchLastTime);
                slider.velocity = (event.getX() - slider.touchLastX) / (dt / 1000.0F);
                slider.touchLastX = event.getX();
                slider.touchLastTime = now;
                float min = slider.tabCenter(0);
                float max = slider.tabCenter(slider.tabs.size() - 1);
                float target = slider.dragStartX + dx;
                // Example: with tab centers from 40 to 600, dragStartX 100 and dx -90, the target
                // of 10 is clamped to 40.
                target = target < min ? min : Math.min(target, max);
                // Stretch the indicator a little with the drag speed
                float motion = Math.abs(slider.velocity) / 1000.0F;
                float pos = target;
                // At 800 px/s, motion is 0.8. width grows by min(0.2, 0.18) = 0.18, and scaleY is
                // 1 + min(0.064, 0.06) = 1.06.
                float width = slider.indicatorWidth * (1.0F + Math.min(0.25F * motion, 0.18F));
                float scaleY = 1.0F + Math.min(motion * 0.08F, 0.06F);
                // The width bonus reaches its 0.18 cap at 720 px/s, and the height bonus reaches
                // its 0.06 cap at 750 px/s.
                slider.placeIndicator(pos, width, scaleY);
                int tabId = slider.nearestTabId(pos);
                // The tab under the marker becomes selected live while dragging, and only the two
                // tabs that change are restyled.
                if (tabId != slider.selectedId) {
                    slider.styleTab(tabId, true);
                    slider.styleTab(slider.selectedId, false);
                    slider.selectedId = tabId;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without a drag, an up counts as a tap on the tab nearest its x, while a cancel
                // selects nothing.
                if (!slider.dragging) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        slider.selectTab(slider.context, slider.nearestTabId(event.getX()));
                    }
                    return true;
                }
                if (slider.velocityTracker != null) {
                    slider.velocityTracker.addMovement(event);
                    // The tracker's px/s reading over the tracked moves replaces the per-event
                    // estimate.
                    slider.velocityTracker.computeCurrentVelocity(1000);
                    slider.velocity = slider.velocityTracker.getXVelocity();
                    slider.velocityTracker.recycle();
                    slider.velocityTracker = null;
                }
                slider.dragging = false;
                int nearest = slider.nearestTabId(slider.currentCenter);
                // A fast fling moves one stop further in its direction
                if (Math.abs(slider.velocity) > 320.0F) {
                    int direction = slider.velocity > 0.0F ? 1 : -1;
                    int next = slider.positionOfTab(nearest) + direction;
                    // A step past either end keeps the nearest tab: with 4 tabs, nearest at
                    // position 3 and velocity +500, next is 4 and is ignored; at -500 it becomes
                    // tabIds.get(2).
                    nearest = next >= 0 && next < slider.tabs.size() ? (Integer) slider.tabIds.get(next) : nearest;
                }
                slider.selectTab(slider.context, nearest);
                return true;
            default:
                // Other actions, such as extra pointers, are not consumed.
                return false;
        }
    }
}
