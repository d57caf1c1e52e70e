/*
 * In mode 0 a click toggles between day and night theme, passing 2 for night and 1 for day to
 * UiHelper.setTheme and confirming with a toast; other modes do nothing.
 */
package app.ui;

import android.view.View;

public final class ThemeToggleListener implements View.OnClickListener {
    public final int mode;
    public ThemeToggleListener(int mode) { this.mode = mode; }

    @Override public void onClick(View v) {
        switch (mode) {
        case 0: { // 切换日间 / 夜间模式
            boolean isDark = !UiHelper.isDarkTheme();
            UiHelper.setTheme(isDark ? 2 : 1);
            UiHelper.showToast(UiHelper.translate(isDark ? "已切换夜间模式" : "已切换白天模式"));
            break;
        }
        default: {
            break;
        }
        }
    }
}
