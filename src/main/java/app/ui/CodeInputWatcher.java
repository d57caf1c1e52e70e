/*
 * Keeps each pair-code box to one character and drives the entry flow. It restyles the box as
 * filled or empty and advances focus to the next box. When all six characters are present, it
 * schedules a single deferred auto-submit. One watcher exists per box, with the boxes shared
 * through activity.codeInputs and autoSubmitPending acting as the shared guard.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.peltarel.app.ScanPairActivity;

public final class CodeInputWatcher implements TextWatcher {

    public final ScanPairActivity activity;
    public final EditText box;
    public final int index;
    public final LinearLayout container;

    public CodeInputWatcher(ScanPairActivity activity, EditText box, int index, LinearLayout container) {
        this.activity = activity;
        this.box = box;
        this.index = index;
        this.container = container;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public final void afterTextChanged(Editable s) {
        // Replacing the text fires this watcher again with the one-character result, so returning
        // here avoids running the rest twice. Pasting "42" leaves "4".
        if (s.length() > 1) {
            s.replace(0, s.length(), s.subSequence(0, 1));
            return;
        }

        boolean filled = s.length() > 0;
        GradientDrawable background = ScanPairActivity.buildCodeBoxBackground(filled);
        box.setBackground(background);

        // Index 5 is the last box, so focus does not move past it.
        if (s.length() == 1 && index < 5) {
            activity.codeInputs[index + 1].requestFocus();
        }

        // autoSubmitPending stays set once a submit is scheduled, so later edits do not queue
        // another one. Nothing is scheduled while paired is set.
        if (activity.readCode().length() == 6 && !activity.autoSubmitPending && !activity.paired) {
            activity.autoSubmitPending = true;
            DeferredTask task = new DeferredTask(this, 4);
            container.postDelayed(task, 120);
        }
    }
}
