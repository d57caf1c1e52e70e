/*
 * Handles taps for MainActivity, with mode picking between category chips and banner selection. In
 * mode 0, a tap on a different category resets paging to page 1, empties the grid and restyles
 * every chip so only the matching one looks selected, then reloads; a tap on the current category
 * does nothing. Other modes store categoryId as the banner index and show that banner.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltarel.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MainCategoryClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final int categoryId;

    public MainCategoryClickListener(MainActivity activity, int categoryId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.categoryId = categoryId;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                if (activity.currentCat != categoryId) {
                    activity.currentCat = categoryId;
                    activity.currentPage = 1;
                    activity.gridAdapter.items.clear();
                    activity.gridAdapter.notifyDataSetChanged();
                    int selectedIndex = 0;

                    // The chip index comes from searching activity.cats for categoryId. A match at
                    // list position pos maps to chip pos + 1, while id 0 or no match maps to chip
                    // 0. Example: cats ids [5, 9] with categoryId 9 give chip 2.
                    for (int i = 0; i < activity.catBar.getChildCount(); ++i) {
                        TextView chip = (TextView) activity.catBar.getChildAt(i);
                        // Chip 0 is "all"; category chips follow in list order.
                        int matchedIndex = 0;
                        JSONArray categories = activity.cats;
                        if (categoryId != 0 && categories != null) {
                            for (int pos = 0; pos < categories.length(); ++pos) {
                                JSONObject category = categories.optJSONObject(pos);
                                if (category != null && category.optInt("id") == categoryId) {
                                    matchedIndex = pos + 1;
                                    break;
                                }
                            }
                        }

                        selectedIndex = matchedIndex;
                        boolean active = i == selectedIndex;
                        chip.setBackgroundResource(active ? 2131230814 : 2131230878);
                        chip.setTextColor(ContextCompat.getColor(activity, active ? 2131099682 : 2131099729));
                    }

                    // The reload runs after currentCat and currentPage are updated and the grid is
                    // cleared.
                    activity.loadData(false);
                }
                break;
            default:
                activity.bannerIndex = categoryId;
                activity.showBanner(categoryId);
        }
    }
}
