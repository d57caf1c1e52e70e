/*
 * Toggles one TextView's length or visibility and updates a second TextView as its indicator, in a
 * style chosen by kind. Kind 0 switches the text between 3 and 100 lines, kind 1 shows or hides it
 * with a minus or plus sign, and any other kind shows or hides it with an arrow.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

public final class ToggleTextClickListener implements View.OnClickListener {
    public final int kind;
    public final TextView label;
    public final TextView content;

    @Override
    public final void onClick(View view) {
        int i = 0;
        TextView label = this.label;
        TextView content = this.content;
        switch (this.kind) {
            case 0:
                int maxLines = content.getMaxLines();
                // Only exactly 3 lines counts as collapsed, so any other limit collapses to 3 on
                // the next tap.
                if (maxLines == 3) {
                    i = 1;
                }
                content.setMaxLines(i != 0 ? 100 : 3);
                label.setText(UiHelper.translate(i != 0 ? "收起 ▴" : "展开全文 ▾"));
                return;
            case 1:
                if (content.getVisibility() == View.GONE) {
                    i = 1;
                }
                content.setVisibility(i != 0 ? View.VISIBLE : View.GONE);
                label.setText(i != 0 ? "－" : "＋");
                return;
            default:
                int visibility = content.getVisibility();
                int newVisibility = 0;
                if (visibility == 0) {
                    i = 1;
                }
                if (i != 0) {
                    newVisibility = 8;
                }
                content.setVisibility(newVisibility);
                label.setText(i != 0 ? "▾" : "▴");
                return;
        }
    }

    /**
     * The first argument is the text that changes and the second is its indicator label.
     */
    public ToggleTextClickListener(TextView content, TextView label, int kind) {
        this.kind = kind;
        this.content = content;
        this.label = label;
    }
}
