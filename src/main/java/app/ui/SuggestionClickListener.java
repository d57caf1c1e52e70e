package app.ui;

import android.view.View;

import com.peltarel.app.SearchActivity;

/**
 * Mode 0 puts the query in the input and searches at once. Other modes append it like a key press
 * and restart the 700 ms panel-hide timer.
 */
public final class SuggestionClickListener implements View.OnClickListener {

    public final int mode;
    public final String query;
    public final SearchActivity activity;

    public SuggestionClickListener(SearchActivity searchActivity, String str, int i) {
        this.mode = i;
        this.activity = searchActivity;
        this.query = str;
    }

    @Override
    public final void onClick(View v) {
        String str = query;
        SearchActivity sy = activity;
        switch (this.mode) {
            case 0:
                sy.searchInput.setText(str);
                // The cursor is put after the inserted text.
                sy.searchInput.setSelection(str.length());
                sy.submitSearch();
                break;
            default:
                sy.searchInput.append(str);
                sy.handler.removeCallbacks(sy.hidePanelTask);
                sy.handler.postDelayed(sy.hidePanelTask, 700L);
                break;
        }
    }
}
