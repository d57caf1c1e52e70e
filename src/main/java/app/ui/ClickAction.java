/*
 * Click listener shared by two buttons on the pairing screen, chosen by action. Action 0 reads the
 * entered code and submits it; any other value toggles manual entry mode.
 */
package app.ui;

import android.view.View;

import com.peltarel.app.ScanPairActivity;

public final class ClickAction implements View.OnClickListener {

    public final int action;
    public final ScanPairActivity activity;

    public ClickAction(ScanPairActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                String code = activity.readCode();
                activity.submitPairCode(code);
                break;
            default:
                activity.toggleManualMode();
                break;
        }
    }
}
