package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Reports the animation's index back to the indicator when it ends, including after a cancel.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final TabIndicator owner;
    public final int index;

    public AnimationEndListener(TabIndicator owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        TabIndicator tab = owner;
        tab.animationFinished(index);
    }

}
