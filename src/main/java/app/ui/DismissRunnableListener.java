/*
 * Click handler that closes a dialog and then runs an optional follow-up action; every mode takes
 * the same path, and a null action only dismisses the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class DismissRunnableListener implements View.OnClickListener {
    public final Dialog dialog;
    public final Runnable action;
    public DismissRunnableListener(Dialog dialog, Runnable action, int mode) {
        this.mode = mode; this.dialog = dialog; this.action = action;
    }
    public final int mode;
    @Override public void onClick(View v) {
        switch (mode) {
        case 0: default: { dialog.dismiss(); if (action != null) action.run(); break; }
        }
    }
}
