/*
 * Moves focus backwards through the pair-code entry boxes when backspace is pressed in an empty
 * box. One listener is bound to each box with that box's position. It reaches the neighbouring box
 * through the activity's shared codeInputs array.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.peltarel.app.ScanPairActivity;

public final class BackspaceKeyListener implements View.OnKeyListener {

    public final ScanPairActivity activity;
    public final EditText codeBox;
    public final int index;

    public BackspaceKeyListener(ScanPairActivity activity, EditText codeBox, int index) {
        this.activity = activity;
        this.codeBox = codeBox;
        this.index = index;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of a delete in an empty box is handled. Box 0 has no earlier box, so
        // its delete falls through to default handling.
        if (keyCode == KeyEvent.KEYCODE_DEL
                && event.getAction() == KeyEvent.ACTION_DOWN
                && codeBox.getText().length() == 0
                && index > 0) {
            int prevIndex = index - 1;
            activity.codeInputs[prevIndex].requestFocus();
            // Clearing the earlier box makes one backspace from an empty box delete the previous
            // digit: from box 3 it focuses and empties box 2. Returning true consumes the key.
            activity.codeInputs[prevIndex].setText("");
            return true;
        }
        return false;
    }
}
