/*
 * home() builds MainActivity and lets 100 ms of looper time pass. bar() reaches the
 * SwipePagerLayout as the grandparent of the view tagged tab0. opened() lets 400 ms pass before
 * reading the next started activity. Each test drives the bar, by a click or by raw MotionEvents
 * sent to dispatchTouchEvent, then checks the pill's selectedId and the screen opened. Touch
 * coordinates come from the first tab's laid-out left edge and width, so the bar must be laid out
 * before any gesture.
 */
package com.peltarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.ui.SwipePagerLayout;
import app.ui.TabIndicator;
import app.ui.UiHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The bottom tab bar: a tap or a swipe opens the tab's screen and the old one finishes. */
public class TabBarTest extends AppTest {

    private MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return home;
    }

    private static SwipePagerLayout bar(MainActivity home) {
        // The cast fails unless tab0's grandparent inside that view is the SwipePagerLayout.
        return (SwipePagerLayout) home.findViewById(2131362040).findViewWithTag("tab0").getParent().getParent();
    }

    private static String opened(MainActivity home) {
        // The looper runs 400 ms first so that a posted or delayed start gets recorded; null means
        // nothing started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void tapOpensTheTabsScreenAndFinishesHome() {
        MainActivity home = home();
        bar(home).findViewWithTag("tab2").performClick();
        assertEquals(CategoryActivity.class.getName(), opened(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void flingMovesToTheNeighbour() {
        MainActivity home = home();
        SwipePagerLayout bar = bar(home);
        View first = bar.findViewWithTag("tab0");
        float x = first.getLeft() + first.getWidth() / 2f, y = bar.getHeight() / 2f;
        assertTrue("laid out", first.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A short quick flick: the pill stays nearest the first tab, the speed carries it one further.
        float w = first.getWidth();
        // The moves come at 12, 24 and 36 ms, reaching 0.2, 0.3 and 0.4 of a tab width right of
        // centre. The release comes at 40 ms at 0.42 width: under half a tab, but covered in only
        // 40 ms.
        for (int i = 1; i <= 3; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 12, MotionEvent.ACTION_MOVE, x + w * (0.1f + i * 0.1f), y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + w * 0.42f, y, 0));
        // Index 1 is the second tab, whose screen is NovelActivity.
        assertEquals(1, bar.indicatorHolder[0].selectedId);
        assertEquals(NovelActivity.class.getName(), opened(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void slowDragOntoTheNeighbourOpensIt() {
        MainActivity home = home();
        SwipePagerLayout bar = bar(home);
        View first = bar.findViewWithTag("tab0");
        float x = first.getLeft() + first.getWidth() / 2f, y = bar.getHeight() / 2f, w = first.getWidth();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // These are positions in tab widths at 50, 150, 250, 350 and 450 ms. The finger reaches
        // the next tab at 250 ms and rests there until the release at 460 ms, so position rather
        // than speed decides.
        float[] path = {0.3f, 0.7f, 1f, 1f, 1f};
        for (int i = 0; i < path.length; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 + i * 100, MotionEvent.ACTION_MOVE, x + w * path[i], y, 0));
        }
        TabIndicator pill = bar.indicatorHolder[0];
        // The pill keeps its width while dragged (it was once stretched from a scale factor).
        assertTrue(pill.indicator.getScaleX() * pill.indicatorWidth >= UiHelper.dp(20));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 460, MotionEvent.ACTION_UP, x + w, y, 0));
        assertEquals(1, pill.selectedId);
        assertEquals(NovelActivity.class.getName(), opened(home));
    }
}
