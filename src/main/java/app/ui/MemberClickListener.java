/*
 * Click handler that switches MemberActivity between two plan modes: mode 0 clears coinMode, any
 * other mode sets it, and both then call rebuildPlans.
 */
package app.ui;

import android.view.View;

import com.peltarel.app.MemberActivity;

public final class MemberClickListener implements View.OnClickListener {
    public final int mode;
    public final MemberActivity activity;

    public MemberClickListener(MemberActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                this.activity.coinMode = false;
                this.activity.rebuildPlans();
                return;
            default:
                // In both branches the flag is written before rebuildPlans runs.
                this.activity.coinMode = true;
                this.activity.rebuildPlans();
                return;
        }
    }
}
