/*
 * Applies each frame of a float animation as a uniform scale to one view and, when a second view
 * is given, scales that view 1.1 times as much.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.view.View;

public final class ScaleAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;
    public final View scaledView;

    public ScaleAnimatorListener(View view, View scaledView) {
        this.view = view;
        this.scaledView = scaledView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float scale = ((Float) animation.getAnimatedValue()).floatValue();
        this.view.setScaleX(scale);
        this.view.setScaleY(scale);
        if (this.scaledView != null) {
            // Example: at an animated value of 0.9, the second view scales to 0.99.
            this.scaledView.setScaleX(scale * 1.1f);
            this.scaledView.setScaleY(scale * 1.1f);
        }
    }
}
