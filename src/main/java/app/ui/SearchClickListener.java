/*
 * Click handler for SearchActivity, where one class serves every search-screen button and the mode
 * chosen at construction picks the action. Several modes change shared activity state: the history
 * panel, the input field, the results list with its adapter, the keyword and the search type. The
 * on-screen key modes reset a 700 ms hidePanelTask on the activity's handler, so the panel stays
 * open while taps keep coming.
 */
package app.ui;

import android.view.View;

import com.peltarel.app.R;
import com.peltarel.app.SearchActivity;

public final class SearchClickListener implements View.OnClickListener {

    public final int mode;
    public final SearchActivity activity;

    public SearchClickListener(SearchActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SearchActivity searchActivity = activity;
        switch (mode) {
            case 0:
                searchActivity.finish();
                break;
            case 1:
                searchActivity.historyPanel.setVisibility(View.GONE);
                searchActivity.searchInput.requestFocus();
                break;
            case 2:
                searchActivity.searchHistory.clear();
                // Clearing the in-memory list is not enough on its own. The stored history under
                // key hist in esel_search is blanked too, and then the panel is redrawn.
                searchActivity.getSharedPreferences("esel_search", 0).edit().putString("hist", "").apply();
                searchActivity.refreshHistory();
                UiHelper.showToast(UiHelper.translate("搜索记录已清空"));
                break;
            case 3:
                searchActivity.searchInput.append(" ");
                // Removing the pending task before posting keeps only one hide queued, so each tap
                // restarts the 700 ms delay instead of stacking hides.
                searchActivity.handler.removeCallbacks(searchActivity.hidePanelTask);
                searchActivity.handler.postDelayed(searchActivity.hidePanelTask, 700L);
                break;
            case 4:
                CharSequence currentText = searchActivity.searchInput.getText();
                // On empty text the backspace does nothing, but the hide timer below is still
                // reset.
                if (currentText.length() > 0) {
                    searchActivity.searchInput.setText(currentText.subSequence(0, currentText.length() - 1));
                    // Puts the cursor after the last character, so further typing appends.
                    searchActivity.searchInput.setSelection(searchActivity.searchInput.getText().length());
                }
                
                searchActivity.handler.removeCallbacks(searchActivity.hidePanelTask);
                searchActivity.handler.postDelayed(searchActivity.hidePanelTask, 700L);
                break;
            case 5:
                searchActivity.searchInput.setText("");
                searchActivity.results.clear();
                searchActivity.resultAdapter.notifyDataSetChanged();
                searchActivity.emptyText.setVisibility(View.GONE);
                // With keyword cleared, a later tab switch in mode 7 will not run a search again.
                searchActivity.keyword = "";
                break;
            case 6:
                searchActivity.submitSearch();
                break;
            case 7:
                String newType;
                // Any view that is neither tab_movie nor tab_novel maps to short.
                if (view.getId() == R.id.tab_movie) {
                    newType = "movie";
                } else if (view.getId() == R.id.tab_novel) {
                    newType = "novel";
                } else {
                    newType = "short";
                }
                // Tapping the tab that is already active does nothing, so the current results are
                // kept.
                if (!searchActivity.searchType.equals(newType)) {
                    searchActivity.searchType = newType;
                    searchActivity.updateTypeTabs();
                    searchActivity.results.clear();
                    searchActivity.resultAdapter.notifyDataSetChanged();
                    searchActivity.emptyText.setVisibility(View.GONE);
                    // With no keyword yet, the tab only switches and empties the list. Otherwise
                    // the current keyword is searched again under the new type.
                    if (!searchActivity.keyword.isEmpty()) {
                        searchActivity.requestSearch(false);
                    }
                }
                break;
            case 8:
                View panel = searchActivity.historyPanel;
                if (panel != null) {
                    panel.setVisibility(View.VISIBLE);
                    // Focus is moved on a later pass through post, after the
                    // panel is shown.
                    searchActivity.keyboardLayout.post(new SearchTask(searchActivity, 2));
                }
                break;
            case 9:
                // Mode 9 switches to uy, and every other unmatched mode falls through to en.
                searchActivity.setLanguage("uy");
                break;
            default:
                searchActivity.setLanguage("en");
                break;
        }
    }
}
