/*
 * Dialog button listener for DetailActivity that sends the user to login. Both kinds do the same
 * thing, and the index of the pressed button is ignored.
 */
package app.ui;

import android.content.DialogInterface;

import com.peltarel.app.DetailActivity;

public final class DetailDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Chooses the case in onClick, but every value ends in requireLogin.
     */
    public final int kind;

    public final DetailActivity activity;

    public DetailDialogClickListener(DetailActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                this.activity.requireLogin();
                return;
            default:
                this.activity.requireLogin();
                return;
        }
    }
}
