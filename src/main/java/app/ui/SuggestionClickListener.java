/*
 * Click handler for a query chip. Mode 0 replaces the input with the query and submits it. Any
 * other mode appends the query like a typed key and keeps the panel open.
 */
package app.ui;

import android.view.View;

import com.peltarel.app.SearchActivity;

public final class SuggestionClickListener implements View.OnClickListener {

    public final int mode;
    public final String query;
    public final SearchActivity activity;

    public SuggestionClickListener(SearchActivity activity, String query, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.query = query;
    }

    @Override
    public final void onClick(View v) {
        String text = query;
        SearchActivity searchActivity = activity;
        switch (this.mode) {
            case 0:
                searchActivity.searchInput.setText(text);
                // The cursor goes after the query, for example position 3 for "cat".
                searchActivity.searchInput.setSelection(text.length());
                searchActivity.submitSearch();
                break;
            default:
                searchActivity.searchInput.append(text);
                // As with the on-screen keys, the pending hide is replaced, so the panel closes
                // 700 ms after the last tap.
                searchActivity.handler.removeCallbacks(searchActivity.hidePanelTask);
                searchActivity.handler.postDelayed(searchActivity.hidePanelTask, 700L);
                break;
        }
    }
}
