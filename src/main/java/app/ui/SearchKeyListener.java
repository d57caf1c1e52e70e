package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.peltarel.app.SearchActivity;

/**
 * Submits the search on hardware Enter. Checking for ACTION_DOWN (0) only stops one press from
 * submitting twice, on down and again on up.
 */
public final class SearchKeyListener implements View.OnKeyListener {

    public final SearchActivity activity;

    public SearchKeyListener(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        SearchActivity searchActivity = activity;
        boolean handled;
        // Enter key pressed down
        if (i == 66 && keyEvent.getAction() == 0) {
            searchActivity.submitSearch();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }
}
