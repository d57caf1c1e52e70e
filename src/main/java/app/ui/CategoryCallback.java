/*
 * Handles the category list response and the scroll events of a CategoryActivity, writing straight
 * into that activity's public fields. onResponse stores the returned array in categories and
 * builds the tag strip: first a tag with id 0, then one tag per non-null entry in array order, the
 * order ClickDispatcher relies on when it maps an id back to a tag index. onScrollChange asks for
 * the next page near the bottom, but only while loading is false and hasMore is true, flags that
 * ListResponseHandler sets after each page.
 */
package app.ui;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.peltarel.app.CategoryActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CategoryCallback implements JsonCallback, NestedScrollView.OnScrollChangeListener {
    public final CategoryActivity activity;

    public CategoryCallback(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        CategoryActivity activity = this.activity;

        // A response without ok set to true leaves categories and the tag strip as they were.
        if (response.optBoolean("ok")) {
            activity.categories = response.optJSONArray("cats");
            activity.addTagView(UiHelper.translate("全部"), 0, true);

            JSONArray cats = response.optJSONArray("cats");
            if (cats != null) {
                for (int i = 0; i < cats.length(); i++) {
                    JSONObject cat = cats.optJSONObject(i);
                    if (cat != null) {
                        int id = cat.optInt("id");
                        // A missing name becomes an empty label, and a missing id becomes 0, the
                        // same id as the first tag.
                        String name = cat.optString("name", "");
                        activity.addTagView(name, id, false);
                    }
                }
            }
        }
    }

    @Override
    public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        CategoryActivity activity = this.activity;
        // The first child is the scrolled content, and its height is the one compared against the
        // viewport.
        View inner = scrollView.getChildAt(0);

        // Load the next page when the bottom comes within reach
        if (inner != null
                && !activity.loading
                && activity.hasMore
                && scrollView.getHeight() + scrollY >= inner.getHeight() - UiHelper.dp(700f)) {
            // Example: with a 1000 px viewport, 5000 px of content and a margin of 1400 px from
            // UiHelper.dp(700f), this fires once scrollY reaches 2600.
            activity.loadMovies(true);
        }
    }
}
