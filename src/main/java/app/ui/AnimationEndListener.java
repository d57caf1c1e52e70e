package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Reports the animation's tab back to the indicator when it ends, including after a cancel.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final TabIndicator owner;
    public final int tabId;

    public AnimationEndListener(TabIndicator owner, int tabId) {
        this.owner = owner;
        this.tabId = tabId;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        TabIndicator indicator = owner;
        indicator.animationFinished(tabId);
    }

}
