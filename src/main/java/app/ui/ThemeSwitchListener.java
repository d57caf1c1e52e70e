/*
 * Switching on applies theme 2 and switching off applies theme 1, through UiHelper.setTheme.
 */
package app.ui;

import android.widget.CompoundButton;

public final class ThemeSwitchListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        UiHelper.setTheme(isChecked ? 2 : 1);
    }
}
