/*
 * Runnable with three SearchActivity jobs, picked by mode. Mode 0 shows the history panel and then
 * posts mode 2. Mode 1 runs a search from the input. Any other mode focuses the first focusable
 * view under keyboardLayout.
 */
package app.ui;

import android.view.View;

import com.peltarel.app.SearchActivity;

public final class SearchTask implements Runnable {

    public final int mode;
    public final SearchActivity activity;

    public SearchTask(SearchActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SearchActivity searchActivity = activity;
        switch (mode) {
            case 0:
                View panel = searchActivity.historyPanel;
                if (panel != null) {
                    panel.setVisibility(View.VISIBLE);
                    // Posting mode 2 defers the focus change until after the panel is visible.
                    searchActivity.keyboardLayout.post(new SearchTask(searchActivity, 2));
                    break;
                }
                break;
            case 1:
                String text = searchActivity.searchInput.getText().toString().trim();
                // Blank input, or text equal to the current keyword, does nothing, so repeated
                // runs don't query again. For example, typing "cat " after searching cat trims to
                // cat and is skipped.
                if (!text.isEmpty()) {
                    String lastKeyword = searchActivity.keyword;
                    if (!text.equals(lastKeyword)) {
                        searchActivity.keyword = text;
                        searchActivity.requestSearch(false);
                        break;
                    }
                }
                break;
            default:
                View focusableView = SearchActivity.findFocusableView(searchActivity.keyboardLayout);
                if (focusableView != null) {
                    focusableView.requestFocus();
                    break;
                }
                break;
        }
    }
}
