package app.ui;

import android.view.View;

import com.peltarel.app.FavActivity;

/**
 * Mode 0 closes the screen, mode 1 calls selectTab(false), and any other mode calls
 * selectTab(true).
 */
public final class FavClickListener implements View.OnClickListener {

    public final int mode;
    public final FavActivity activity;

    public FavClickListener(FavActivity favActivity, int i) {
        this.mode = i;
        this.activity = favActivity;
    }

    @Override
    public final void onClick(View v) {
        FavActivity favActivity = this.activity;
        switch (this.mode) {
            case 0:
                favActivity.finish();
                break;
            case 1:
                favActivity.selectTab(false);
                break;
            default:
                favActivity.selectTab(true);
                break;
        }
        return;
    }
}
