/*
 * Drives a tab bar: it recolours the selected tab's icon and label and moves a separate indicator
 * view between tabs. positionIndicator snaps the indicator into a tab's slot through layout params
 * with no scale or translation. selectTab re-lays the indicator out at its current center and
 * starts a 300 ms animator with a BounceAnimatorListener and an AnimationEndListener. Tabs are
 * addressed by id through tabIds and by position through tabs, icons and labels, which share
 * indexes. positionOfTab maps an id to its position. Widths and centers are read from the tab
 * views, so they are only meaningful after layout.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TabIndicator {
    public final Context context;
    public final FrameLayout container;
    public final View indicator;
    /**
     * Each entry is a FrameLayout whose child 0 is an ImageView icon and whose child 1 is a
     * TextView label, as the constructor casts them.
     */
    public final List tabs;
    /**
     * Integer ids parallel to tabs: the same index gives a tab's view and its id.
     */
    public final List tabIds;
    public final ArrayList icons = new ArrayList();
    public final ArrayList labels = new ArrayList();
    public final int selectedColor;
    public final int normalColor;

    /**
     * The id of the highlighted tab; it starts equal to pageId and is changed by selectTab.
     */
    public int selectedId;
    public final int pageId;      // the tab of the screen that holds the bar
    public ValueAnimator animator;
    /**
     * The x the indicator was last laid out around; placeIndicator measures its translation from
     * this.
     */
    public float layoutCenter;      // center
    /**
     * The laid-out width, used as the divisor for scaleX and as the pivot base in placeIndicator.
     */
    public float indicatorWidth;
    /**
     * Where the indicator is currently centered; the next selectTab starts from here.
     */
    public float currentCenter;
    public float currentWidth;   // full width
    public float scaleY = 1.0f;
    public VelocityTracker velocityTracker;
    public float velocity;
    public float touchLastX;
    public float dragStartX;
    public long touchLastTime;
    public boolean dragging;

    public TabIndicator(Context context, SwipePagerLayout container, View indicator, ArrayList tabs, ArrayList tabIds, int selectedColor, int normalColor, int selectedId) {
        this.context = context;
        this.container = container;
        this.indicator = indicator;
        this.tabs = tabs;
        this.tabIds = tabIds;
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        this.selectedId = selectedId;
        this.pageId = selectedId;
        // A tab whose children are not an ImageView then a TextView makes these casts throw
        // ClassCastException.
        Iterator it = tabs.iterator();
        while (it.hasNext()) {
            ViewGroup tab = (FrameLayout) it.next();
            icons.add((ImageView) tab.getChildAt(0));
            labels.add((TextView) tab.getChildAt(1));
        }
    }

    /**
     * Divides by indicatorWidth, so that must be non-zero. Translation is measured from the
     * laid-out position layoutCenter - indicatorWidth / 2. The stored x, size and scaleY become the
     * start state the next selectTab reads.
     */
    public final void placeIndicator(float x, float size, float scaleY) {
        // For example, with x 200, size 60, scaleY 1.2, indicatorWidth 50 and layoutCenter 150,
        // the scaled width is 72, left is 164, scaleX is 1.44 and translationX is 164 - 125 = 39.
        float scaledWidth = size * scaleY;
        float left = x - scaledWidth / 2.0f;
        View v = this.indicator;
        v.setPivotX(this.indicatorWidth / 2.0f);
        v.setPivotY(v.getHeight() / 2.0f);
        v.setScaleX(scaledWidth / this.indicatorWidth);
        v.setScaleY(scaleY);
        v.setTranslationX(left - (this.layoutCenter - this.indicatorWidth / 2.0f));
        this.currentCenter = x;
        this.currentWidth = size;
        this.scaleY = scaleY;
    }

    public final float tabCenter(int position) {
        View v = (FrameLayout) this.tabs.get(position);
        return v.getX() + v.getWidth() / 2.0f;
    }

    public final void selectTab(Context ctx, int tabId) {
        int oldSelectedId = this.selectedId;
        // Restyling happens only for a new id. Reselecting the current tab still restarts the
        // animation and can still navigate.
        int changed = (tabId != oldSelectedId) ? 1 : 0;
        if (changed != 0) {
            styleTab(tabId, true);
            styleTab(this.selectedId, false);
            this.selectedId = tabId;
        }

        // Any running animator is cancelled first, so two animators never drive the indicator at
        // once.
        ValueAnimator animator = this.animator;
        if (animator != null) {
            animator.cancel();
            this.animator = null;
        }

        float startX = this.currentCenter;
        // The start width is the drawn width, currentWidth times scaleY, with a floor of 20 dp;
        // e.g. 50 dp at scaleY 1.2 gives 60 dp.
        float startWidth = Math.max(UiHelper.dp(20.0f), this.currentWidth * this.scaleY);
        FrameLayout tab = (FrameLayout) this.tabs.get(positionOfTab(tabId));
        // The new width is the tab width less 10 dp, capped at 58 dp with a floor of 20 dp. A 90
        // dp tab gives 58 dp, a 50 dp tab gives 40 dp, and a 25 dp tab gives 20 dp.
        this.indicatorWidth = Math.max(UiHelper.dp(20.0f), Math.min(tab.getWidth() - UiHelper.dp(10.0f), UiHelper.dp(58.0f)));

        float targetCenter = tabCenter(positionOfTab(tabId));
        View indicatorView = this.indicator;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorView.getLayoutParams();
        // Re-laid out at the current center with the new width; layoutCenter and scaleY are reset
        // below so translation starts from this layout.
        params.leftMargin = Math.round(startX - this.indicatorWidth / 2.0f);
        params.width = Math.round(this.indicatorWidth);
        indicatorView.setLayoutParams(params);

        this.layoutCenter = startX;
        this.currentCenter = startX;
        this.currentWidth = startWidth;
        this.scaleY = 1.0f;
        // Travel is the distance measured in 78 dp units, capped at 2, and is handed to
        // BounceAnimatorListener; e.g. 117 dp gives 1.5 and 300 dp gives 2.
        float travel = Math.min(2.0f, Math.abs(targetCenter - startX) / UiHelper.dp(78.0f));

        this.animator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        this.animator.setDuration(300L);
        this.animator.addUpdateListener(new BounceAnimatorListener(this, startX, targetCenter, startWidth, travel));
        this.animator.addListener(new AnimationEndListener(this, tabId));
        this.animator.start();

        // Navigation happens only when the tab is not this screen's (a drag may already have moved
        // selectedId there). From an Activity it waits 240 ms, inside the 300 ms animation;
        // otherwise it runs at once.
        if (tabId != this.pageId) {
            Runnable navTask = new SwitchEpisodeTask(ctx, tabId);
            if (ctx instanceof Activity) {
                new Handler(Looper.getMainLooper()).postDelayed(navTask, 240L);
            } else {
                navTask.run();
            }
        }
    }

    /**
     * Scans every tab and keeps the strictly closest center, so on a tie the earlier tab wins. At
     * least one tab is needed, because index 0 is read from tabIds even when nothing matched.
     */
    public final int nearestTabId(float x) {
        int bestIndex = 0;
        float bestDist = Float.MAX_VALUE;
        for (int i = 0; i < this.tabs.size(); i++) {
            float dist = Math.abs(tabCenter(i) - x);
            if (dist < bestDist) {
                bestDist = dist;
                bestIndex = i;
            }
        }
        return ((Integer) this.tabIds.get(bestIndex)).intValue();
    }

    public final void positionIndicator(int tabId) {
        ValueAnimator animator = this.animator;
        if (animator != null) {
            animator.cancel();
            this.animator = null;
        }

        FrameLayout tab = (FrameLayout) this.tabs.get(positionOfTab(tabId));
        float tabWidth = tab.getWidth();
        // Before layout, the tab or the bar has zero size. In that case a DelayedSelect for this
        // id is posted after 32 ms, and nothing else changes.
        if (tabWidth <= 0.0f || this.container.getHeight() <= 0) {
            this.container.postDelayed(new DelayedSelect(this, tabId, 1), 32L);
            return;
        }

        // Uses the same rule as selectTab but without the 20 dp floor; e.g. a 40 dp tab gives 30
        // dp.
        this.indicatorWidth = Math.min(tabWidth - UiHelper.dp(10.0f), UiHelper.dp(58.0f));
        this.layoutCenter = tabCenter(positionOfTab(tabId));

        View indicatorView = this.indicator;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorView.getLayoutParams();
        params.width = Math.round(this.indicatorWidth);
        params.height = UiHelper.dp(34.0f);
        // The indicator is laid out centered on the tab, and scale and translation are reset to
        // neutral, so this slot becomes the reference for later translations.
        params.leftMargin = Math.round(this.layoutCenter - this.indicatorWidth / 2.0f);
        params.topMargin = UiHelper.dp(9.0f);
        indicatorView.setLayoutParams(params);
        indicatorView.setScaleX(1.0f);
        indicatorView.setScaleY(1.0f);
        indicatorView.setTranslationX(0.0f);

        // Stored state now matches the drawn view, which keeps the next selectTab's start point
        // and start width correct.
        this.currentCenter = this.layoutCenter;
        this.currentWidth = this.indicatorWidth;
        this.scaleY = 1.0f;
    }

    /** The animation towards a tab ended or was cancelled: a current tab snaps to its slot. */
    public final void animationFinished(int tabId) {
        if (tabId == this.selectedId) {
            this.animator = null;
            positionIndicator(tabId);
        }
    }

    /**
     * An unknown id maps to position 0, so styling or positioning it acts on the first tab.
     */
    public final int positionOfTab(int tabId) {
        for (int position = 0; position < this.tabIds.size(); position++) {
            if (((Integer) this.tabIds.get(position)).intValue() == tabId) {
                return position;
            }
        }
        return 0;
    }

    /**
     * tabId is an id. The selected icon scales to 1.1 with an overshoot over 220 ms; the others
     * return to 1.0.
     */
    public final void styleTab(int tabId, boolean selected) {
        int position = positionOfTab(tabId);
        ImageView iconView = (ImageView) this.icons.get(position);
        TextView labelView = (TextView) this.labels.get(position);
        int color = selected ? this.selectedColor : this.normalColor;
        iconView.setColorFilter(color);
        labelView.setTextColor(color);
        // A null typeface with a style selects the default family in bold or normal.
        labelView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        float scale = selected ? 1.1f : 1.0f;
        iconView.animate().scaleX(scale).scaleY(scale).setDuration(220L).setInterpolator(new OvershootInterpolator(1.4f)).start();
    }
}
