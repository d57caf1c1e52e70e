/*
 * Editor-action listener that submits the search when the keyboard's search action fires and lets
 * every other action pass through.
 */
package app.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import com.peltarel.app.SearchActivity;

public final class SearchEditorListener implements TextView.OnEditorActionListener {

    public final SearchActivity activity;

    public SearchEditorListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        SearchActivity searchActivity = activity;
        boolean handled;
        // 3 is the IME "search" action
        if (actionId == 3) {
            searchActivity.submitSearch();
            handled = true;
        } else {
            handled = false;
        }
        // Returning false for other actions leaves them to the default editor handling.
        return handled;
    }
}
