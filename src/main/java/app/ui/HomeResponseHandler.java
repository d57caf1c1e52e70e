/*
 * Turns JSON responses from the home API into changes on MainActivity fields (adapters, sections,
 * banner and continue state), and also serves as the scroll listener that triggers paging. Banners
 * take two steps: the default mode shows the served list, or, if it is empty, issues a new "home"
 * request. That response comes back to a fresh instance in mode 2, which turns movie items into
 * banners. The scroll callback calls loadData(true) near the bottom, gated by the activity's
 * loading and hasMore flags.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.peltarel.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One callback for several home-screen requests, selected by mode: 0 list rows, 1 categories, 2
 * banners built from home items, 3 the continue card, and any other value a banner list with a
 * fallback.
 */
public final class HomeResponseHandler implements JsonCallback, NestedScrollView.OnScrollChangeListener {

    /**
     * Set once in the constructor and used only by onResponse. onScrollChange ignores it.
     */
    public final int mode;

    public final MainActivity activity;

    public HomeResponseHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject data) {
        MainActivity self = activity;
        switch (mode) {
            case 0:
                // A response without ok set to true leaves the section as it was, neither cleared
                // nor hidden.
                if (data.optBoolean("ok")) {
                    JSONArray items = data.optJSONArray("items");
                    if (items == null || items.length() == 0) {
                        self.freeSection.setVisibility(View.GONE);
                    } else {
                        // Old rows are cleared before the refill, so each response replaces the
                        // list instead of adding to it.
                        self.freeAdapter.items.clear();
                        // At most 12 rows are taken and null entries are skipped. An array of
                        // nothing but nulls therefore leaves the adapter empty, and the line below
                        // hides the section.
                        for (int i = 0; i < items.length() && i < 12; i++) {
                            JSONObject item = items.optJSONObject(i);
                            if (item != null) self.freeAdapter.items.add(item);
                        }
                        self.freeAdapter.notifyDataSetChanged();
                        self.freeSection.setVisibility(self.freeAdapter.items.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                }
                return;
            case 1:
                if (data.optBoolean("ok")) {
                    self.cats = data.optJSONArray("cats");
                    // The "all" chip comes first, with id 0 and the selected flag true. Each
                    // server category after it passes false.
                    self.addCatChip(UiHelper.translate("全部"), 0, true);
                    JSONArray cats = data.optJSONArray("cats");
                    if (cats != null) {
                        for (int i = 0; i < cats.length(); i++) {
                            JSONObject cat = cats.optJSONObject(i);
                            if (cat != null) {
                                // A category without an id reads as 0 through optInt, the same id
                                // the "all" chip uses.
                                int id = cat.optInt("id");
                                self.addCatChip(cat.optString("name", ""), id, false);
                            }
                        }
                    }
                }
                return;
            case 2:
                JSONArray homeItems = data.optJSONArray("items");
                JSONArray bannerList = new JSONArray();
                if (homeItems != null) {
                    // Only the first 5 items are examined. Any item whose cover does not start
                    // with "http" is dropped, so fewer than 5 banners can result.
                    for (int i = 0; i < homeItems.length() && i < 5; i++) {
                        JSONObject item = homeItems.optJSONObject(i);
                        if (item != null && item.optString("cover", "").startsWith("http")) {
                            JSONObject banner = new JSONObject();
                            try {
                                banner.put("img", item.optString("cover", ""));
                                banner.put("title", item.optString("title", ""));
                                // movie_id is the key the banner click path reads when it opens
                                // movie details.
                                banner.put("movie_id", item.optInt("id"));
                            } catch (Exception ignored) { }
                            bannerList.put(banner);
                        }
                    }
                }
                // The second argument is true here and false in the default branch, which shows
                // the server's own banner list.
                self.refreshBanner(bannerList, true);
                return;
            case 3:
                JSONArray list = data.optJSONArray("list");
                // continueItems is replaced rather than added to, and holds at most the first list
                // entry.
                self.continueItems = new JSONArray();
                if (list != null && list.length() > 0) self.continueItems.put(list.optJSONObject(0));
                JSONObject entry = null;
                if (self.continueItems.length() > 0) {
                    entry = self.continueItems.optJSONObject(0);
                }
                // entry is null when the list is missing or empty, or when its first element is
                // not an object. The card is then hidden and nothing else is touched.
                if (entry == null) {
                    self.continueSection.setVisibility(View.GONE);
                    return;
                }
                self.continueSection.setVisibility(View.VISIBLE);
                self.continueTitle.setText(entry.optString("title", ""));
                String epTitle = entry.optString("ep_title", "");
                String progress = entry.optString("progress", "");
                String contentType = entry.optString("type", "movie");
                String label = "电影";
                // A missing or unknown type keeps the movie label. A missing type also passes
                // "movie" to the click listener below.
                if ("short".equals(contentType)) {
                    label = "短剧";
                } else if ("novel".equals(contentType)) {
                    label = "有声书";
                }
                label = UiHelper.translate(label);
                if (epTitle.isEmpty()) {
                    // ep is zero-based: ep 0 shows episode 1, and ep 4 shows episode 5.
                    epTitle = UiHelper.translate("第 ") + (entry.optInt("ep", 0) + 1) + UiHelper.translate(" 集");
                }
                TextView metaView = self.continueMeta;
                StringBuilder meta = new StringBuilder();
                meta.append(label).append(" · ").append(epTitle);
                // Example: with ep_title empty, ep 2 and progress "12:30", the meta reads label ·
                // episode 3 · watched 12:30. An empty progress drops the last part.
                String progSuffix = progress.isEmpty() ? "" : UiHelper.translate(" · 已看 ") + progress;
                meta.append(progSuffix);
                metaView.setText(meta.toString());
                String imgUrl = entry.optString("cover", "");
                // Covers that do not start with http get a bundled drawable instead of a load
                // attempt.
                if (imgUrl.startsWith("http")) {
                    RequestBuilder imgReq = Glide.with(self.getApplicationContext()).load(imgUrl);
                    ((RequestBuilder) imgReq.circleCrop()).transition(DrawableTransitionOptions.withCrossFade()).into(self.continueCover);
                } else {
                    self.continueCover.setImageResource(2131230821);
                }
                // The card and the play button share one listener, so both open the same detail
                // page with this entry's type and id.
                MovieClickListener clickListener = new MovieClickListener(self, contentType, entry);
                self.continueCard.setOnClickListener(clickListener);
                self.continuePlayButton.setOnClickListener(clickListener);
                return;
            default:
                JSONArray bannerItems = data.optJSONArray("list");
                // A non-empty list is shown directly. Otherwise a fallback request fetches 5
                // movies from page 1 and builds the banners through mode 2.
                if (bannerItems != null && bannerItems.length() > 0) {
                    self.refreshBanner(bannerItems, false);
                    return;
                }
                JSONObject fallbackParams = new JSONObject();
                try {
                    fallbackParams.put("type", "movie");
                    fallbackParams.put("page", 1);
                    fallbackParams.put("per", 5);
                } catch (Exception ignored) { }
                // Mode 2 does not check ok and always calls refreshBanner, so an empty fallback
                // still refreshes with an empty array.
                ApiClient.getAsync("home", fallbackParams, false, new HomeResponseHandler(self, 2));
        }
    }

    @Override
    public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        MainActivity self = activity;
        View child = scrollView.getChildAt(0);
        // Loads the next page when the bottom of the viewport is within 700dp of the content's
        // end. Example: with content 5000px tall, a viewport of 1200px and dp(700) = 1750, the
        // load fires once scrollY reaches 2050. The loading and hasMore flags stop repeat calls
        // while a page is in flight.
        if (child != null && !self.loading && self.hasMore && (scrollView.getHeight() + scrollY >= child.getHeight() - UiHelper.dp(700.0F))) {
            self.loadData(true);
        }
    }
}
