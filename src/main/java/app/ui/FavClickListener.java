/*
 * Click handler for FavActivity. Mode 0 closes the screen, mode 1 calls selectTab with false, and
 * any other mode calls it with true.
 */
package app.ui;

import android.view.View;

import com.peltarel.app.FavActivity;

public final class FavClickListener implements View.OnClickListener {

    public final int mode;
    public final FavActivity activity;

    public FavClickListener(FavActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FavActivity activity = this.activity;
        // One class serves the back button and both tab buttons, chosen by the mode fixed at
        // construction.
        switch (this.mode) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.selectTab(false);
                break;
            default:
                activity.selectTab(true);
                break;
        }
        return;
    }
}
