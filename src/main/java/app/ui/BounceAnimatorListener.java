/*
 * Moves the tab indicator for one animation frame. The animator's value is a progress from 0 to 1.
 * It is passed through an easing curve, which then interpolates the indicator's x from startX to
 * endX and its width from startWidth to the indicator's current width, with a sine-shaped stretch
 * on top. Each update ends in one placeIndicator call, so all position state stays in the
 * indicator.
 */
package app.ui;

import android.animation.ValueAnimator;

public final class BounceAnimatorListener
        implements ValueAnimator.AnimatorUpdateListener {

    public final TabIndicator target;
    public final float startX;
    public final float endX;
    public final float startWidth;
    public final float amplitude;

    public BounceAnimatorListener(TabIndicator target, float startX, float endX,
                                  float startWidth, float amplitude) {
        this.target = target;
        this.startX = startX;
        this.endX = endX;
        this.startWidth = startWidth;
        this.amplitude = amplitude;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        TabIndicator indicator = target;
        // The animator must supply Float values; any other type fails at this cast.
        float progress = (Float) animation.getAnimatedValue();
        float eased = 0.0f;
        if (!(progress <= 0.0f)) {
            if (!(progress >= 1.0f)) {
                // Newton's method: find the curve parameter whose x equals the progress
                float param = progress;
                for (int i = 0; i < 8; i++) {
                    // error is x(t) minus progress for the cubic x(t) = 0.58t³ - 0.24t² + 0.66t,
                    // and slope below is its derivative, which is always positive; since x(0) = 0
                    // and x(1) = 1, one root lies in [0, 1].
                    float error = ((0.5799999f * param + -0.23999989f) * param + 0.65999997f) * param - progress;
                    if (Math.abs(error) < 1e-05f) {
                        break;
                    }
                    float slope = -0.47999978f * param + 1.7399998f * param * param + 0.65999997f;
                    if (Math.abs(slope) < 1e-06f) {
                        break;
                    }
                    param -= error / slope;
                }
                if (!(param < 0.0f)) {
                    eased = Math.min(param, 1.0f);
                }
                // Eased value y(t) = t(0.76t² - 2.52t + 2.76); y(0) = 0 and y(1) = 0.76 - 2.52 +
                // 2.76 = 1, so the move lands exactly on endX.
                eased *= (0.76f * eased + -2.52f) * eased + 2.76f;
            } else {
                eased = 1.0f;
            }
        }
        float x = (endX - startX) * eased + startX;
        // The target width is read from the indicator on every frame, not captured when the
        // animation starts.
        float width = (indicator.indicatorWidth - startWidth) * eased + startWidth;
        // The stretch is 1 at both ends and peaks midway: at progress 0.5 with amplitude 1 it is 1
        // + 0.14 = 1.14, a 14% wider indicator.
        float bounce = (float) Math.sin(progress * Math.PI) * 0.14f * amplitude + 1.0f;
        indicator.placeIndicator(x, bounce * width, 1.0f);
    }

}
