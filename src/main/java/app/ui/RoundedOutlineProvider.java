/*
 * Clips a view to a rounded rectangle covering its whole current width and height, with the corner
 * radius chosen by style. Styles 0, 2 and 5 get 16dp, styles 1 and 3 get 12dp, style 4 gets 18dp,
 * and any other value gets 26dp, each converted through UiHelper.dp. The size is read each time
 * the outline is requested, so the outline follows the view's latest layout.
 */
package app.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundedOutlineProvider extends ViewOutlineProvider {
    public final int style;

    public RoundedOutlineProvider(int style) {
        this.style = style;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        switch (style) {
            case 0:
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), UiHelper.dp(16.0F));
                break;
            case 1:
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), UiHelper.dp(12.0F));
                break;
            case 2:
            case 5:
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), UiHelper.dp(16.0F));
                break;
            case 3:
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), UiHelper.dp(12.0F));
                break;
            case 4:
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), UiHelper.dp(18.0F));
                break;
            default:
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), UiHelper.dp(26.0F));
        }
    }
}
