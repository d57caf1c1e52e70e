/*
 * Applies JSON replies to the novel screen, with mode choosing what the reply fills in: 1 builds
 * category chips, 2 shows a continue card for the first novel in the history list, and any other
 * mode builds the banner carousel. The same object also serves as a scroll listener that asks the
 * activity for more novels near the end of the content. All results are written straight into
 * NovelActivity fields and views, so replies must arrive on the UI thread.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import app.ui.JsonCallback;

import com.peltarel.app.NovelActivity;
import com.peltarel.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NovelResponseHandler implements JsonCallback, NestedScrollView.OnScrollChangeListener {
    /**
     * 1 for categories, 2 for history, and any other value for the banner items.
     */
    public final int mode;
    public final NovelActivity activity;

    public NovelResponseHandler(NovelActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // app.ui.JsonCallback
    public void onResponse(JSONObject response) {
        NovelActivity novelActivity = this.activity;
        switch (this.mode) {
            case 1:
                // When ok is false nothing is added, not even the leading chip.
                if (response.optBoolean("ok")) {
                    novelActivity.categories = response.optJSONArray("cats");
                    // The leading chip uses id 0 and starts selected, ahead of the server's
                    // categories.
                    novelActivity.addCategoryChip(UiHelper.translate("全部"), 0, true);
                    JSONArray categories = response.optJSONArray("cats");
                    if (categories != null) {
                        for (int i = 0; i < categories.length(); i++) {
                            JSONObject category = categories.optJSONObject(i);
                            if (category != null) {
                                int categoryId = category.optInt("id");
                                // Names are trimmed, a missing name gives an empty label, and null
                                // entries were skipped above.
                                novelActivity.addCategoryChip(category.optString("name", "").trim(), categoryId, false);
                            }
                        }
                    }
                }
                break;
            case 2:
                JSONArray history = response.optJSONArray("list");
                if (history != null) {
                    // first history entry of type "novel", if any
                    JSONObject lastNovel = null;
                    // Stops at the first match, so earlier list entries take precedence; with no
                    // match, lastNovel stays null.
                    int index = 0;
                    while (true) {
                        if (index < history.length()) {
                            JSONObject entry = history.optJSONObject(index);
                            if (entry != null && "novel".equals(entry.optString("type"))) {
                                lastNovel = entry;
                                break;
                            }
                            index++;
                        } else {
                            break;
                        }
                    }
                    View continueCard = novelActivity.findViewById(R.id.pay_result_card);
                    if (lastNovel == null) {
                        continueCard.setVisibility(View.GONE);
                        break;
                    } else {
                        continueCard.setVisibility(View.VISIBLE);
                        ((TextView) novelActivity.findViewById(R.id.continue_title)).setText(lastNovel.optString("title", ""));
                        ((TextView) novelActivity.findViewById(R.id.continue_chapter)).setText(UiHelper.translate("第") + (lastNovel.optInt("ep", 0) + 1) + UiHelper.translate("集 · 已听 ") + lastNovel.optString("progress", ""));
                        ImageView cover = (ImageView) novelActivity.findViewById(R.id.continue_cover);
                        String coverUrl = lastNovel.optString("cover", "");
                        // Only values starting with "http" are loaded through Glide; anything else
                        // shows the app logo.
                        if (coverUrl.startsWith("http")) {
                            Glide.with(novelActivity.getApplicationContext()).load(coverUrl).circleCrop().transition(DrawableTransitionOptions.withCrossFade()).into(cover);
                        } else {
                            cover.setImageResource(R.drawable.app_logo);
                        }
                        // A new animator is stored on the activity for each reply; one full turn
                        // takes 12 seconds, and a repeat count of -1 makes it repeat indefinitely.
                        novelActivity.animator = ObjectAnimator.ofFloat(cover, View.ROTATION, 0.0f, 360.0f);
                        novelActivity.animator.setDuration(12000L);
                        novelActivity.animator.setRepeatCount(-1);
                        novelActivity.animator.setInterpolator(new LinearInterpolator());
                        novelActivity.animator.start();
                        // The card and the play button share one handler, so both act on the same
                        // history entry with action 1.
                        ItemClickHandler itemClickHandler = new ItemClickHandler(novelActivity, lastNovel, 1);
                        continueCard.setOnClickListener(itemClickHandler);
                        novelActivity.findViewById(R.id.continue_play_btn).setOnClickListener(itemClickHandler);
                        break;
                    }
                }
                break;
            default:
                JSONArray items = response.optJSONArray("items");
                if (items == null || items.length() == 0) {
                    novelActivity.findViewById(R.id.reel_container).setVisibility(View.GONE);
                } else {
                    // at most five banner entries, only those with a remote cover
                    JSONArray banners = new JSONArray();
                    // Only the first five items are examined, so fewer than five banners result
                    // when some of them lack a remote cover.
                    for (int i = 0; i < items.length() && i < 5; i++) {
                        JSONObject item = items.optJSONObject(i);
                        if (item != null && item.optString("cover", "").startsWith("http")) {
                            JSONObject banner = new JSONObject();
                            try {
                                banner.put("img", item.optString("cover", ""));
                                banner.put("title", item.optString("title", ""));
                                // The item id is stored under "movie_id", and a missing id becomes
                                // 0.
                                banner.put("movie_id", item.optInt("id"));
                            } catch (Exception ignored) {
                            }
                            banners.put(banner);
                        }
                    }
                    // Items existed but none had a remote cover, so the carousel is hidden as if
                    // the list were empty.
                    if (banners.length() == 0) {
                        novelActivity.findViewById(R.id.reel_container).setVisibility(View.GONE);
                    } else {
                        novelActivity.banners = banners;
                        novelActivity.bannerIndex = 0;
                        novelActivity.findViewById(R.id.reel_container).setVisibility(View.VISIBLE);
                        novelActivity.showBanner(0);
                        // Removing pending callbacks before posting keeps a single slide loop when
                        // a new reply arrives while one is already running.
                        novelActivity.handler.removeCallbacks(novelActivity.autoSlideTask);
                        // A single banner stays still; the auto-slide is scheduled only for two or
                        // more.
                        if (novelActivity.banners.length() > 1) {
                            novelActivity.handler.postDelayed(novelActivity.autoSlideTask, 4200L);
                        }
                    }
                }
                break;
        }
    }

    @Override // NestedScrollView.OnScrollChangeListener
    public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        NovelActivity novelActivity = this.activity;
        // The first child is the scrolling content; with no child attached it is null and no load
        // is attempted.
        View content = scrollView.getChildAt(0);
        // Loads more once the viewport bottom is within UiHelper.dp(700) of the content end.
        // Example: if that returns 1400, content is 5000 and the viewport is 1000, loading starts
        // at scrollY 2600. The loading flag and the hasMore flag gate repeat calls.
        if (content != null && !novelActivity.loading && novelActivity.hasMore && scrollView.getHeight() + scrollY >= content.getHeight() - UiHelper.dp(700.0f)) {
            novelActivity.loadNovels(true);
        }
    }
}
