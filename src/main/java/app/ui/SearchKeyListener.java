/*
 * Key listener that submits the search on Enter and reports every other key as unhandled.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.peltarel.app.SearchActivity;

public final class SearchKeyListener implements View.OnKeyListener {

    public final SearchActivity activity;

    public SearchKeyListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        SearchActivity searchActivity = activity;
        boolean handled;
        // Enter key pressed down
        if (keyCode == 66 && event.getAction() == 0) {
            // Checking only the down action keeps the key release from submitting a second time.
            searchActivity.submitSearch();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }
}
