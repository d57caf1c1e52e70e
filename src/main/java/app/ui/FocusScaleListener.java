/*
 * Enlarges a focused view to 110% with a slight overshoot over 130 ms, adds a foreground drawable,
 * and asks its ancestors to bring the whole view on screen immediately. On focus loss it animates
 * the view back to 100% and clears the foreground. The foreground steps run only on API 23 and
 * later, and a failed on-screen request is ignored.
 */
package app.ui;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.core.content.ContextCompat;

public final class FocusScaleListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.animate()
                    .scaleX(1.10f)
                    .scaleY(1.10f)
                    .setDuration(130)
                    .setInterpolator(new OvershootInterpolator(1.2f))
                    .start();
            if (Build.VERSION.SDK_INT >= 23) {
                v.setForeground(ContextCompat.getDrawable(v.getContext(), 2131230872));
            }
            try {
                v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
                return;
            } catch (Exception ignored) {
                return;
            }
        }

        v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(130).start();
        if (Build.VERSION.SDK_INT >= 23) {
            v.setForeground(null);
        }
    }
}
