/*
 * Runnable that opens WithdrawActivity from EarningsActivity. Both mode branches start the same
 * explicit intent, so the mode value does not change the outcome.
 */
package app.ui;

import android.content.Intent;

import com.peltarel.app.EarningsActivity;
import com.peltarel.app.WithdrawActivity;

public final class OpenWithdrawRunnable implements Runnable {

    public final int mode;
    public final EarningsActivity activity;

    public OpenWithdrawRunnable(EarningsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // The EarningsActivity serves both as the launching context and as the caller of
                // startActivity.
                activity.startActivity(new Intent(activity, WithdrawActivity.class));
                break;
            default:
                activity.startActivity(new Intent(activity, WithdrawActivity.class));
                break;
        }
    }
}
