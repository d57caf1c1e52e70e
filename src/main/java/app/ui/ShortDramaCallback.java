/*
 * Serves ShortDramaActivity both as a scroll listener for paged loading and as the JsonCallback
 * for three kinds of reply, with mode choosing which reply it parses. Mode 1 fills the category
 * chip row. Mode 2 builds the banner reel from up to five items. Any other mode finds the first
 * entry of type short in the reply's list and shows it on the continue card. The scroll hook
 * checks the activity's loading and hasMore flags before asking for the next page.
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

import com.peltarel.app.R;
import com.peltarel.app.ShortDramaActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ShortDramaCallback implements NestedScrollView.OnScrollChangeListener, JsonCallback {
    public final int mode;
    public final ShortDramaActivity activity;

    public ShortDramaCallback(ShortDramaActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        ShortDramaActivity act = this.activity;
        View child = scrollView.getChildAt(0);
        // Load the next page once the scroll is within 700dp of the bottom.
        if (child != null && !act.loading && act.hasMore && scrollView.getHeight() + scrollY >= child.getHeight() - UiHelper.dp(700.0F)) {
            // Example: a 2000px-tall view at scrollY 3000 reaches 5000. With a 7000px child and a
            // 1400px margin from UiHelper.dp(700), the threshold is 5600, so nothing loads yet. At
            // scrollY 3600 the next page is requested.
            act.loadDramas(true);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        ShortDramaActivity act = this.activity;
        switch (mode) {
            case 1:
                // A reply without ok set to true adds no chips, not even the first one.
                if (response.optBoolean("ok")) {
                    // The raw array is kept on the activity and is null when the reply has no
                    // cats.
                    act.categories = response.optJSONArray("cats");
                    // The chip with id 0 is added first and is the only one passed true. One chip
                    // per category follows in reply order; non-object entries are skipped, and a
                    // missing name shows as empty text.
                    act.addCategoryChip(UiHelper.translate("全部"), 0, true);
                    JSONArray cats = response.optJSONArray("cats");
                    if (cats != null) {
                        for (int i = 0; i < cats.length(); ++i) {
                            JSONObject cat = cats.optJSONObject(i);
                            if (cat != null) {
                                int id = cat.optInt("id");
                                String name = cat.optString("name", "");
                                act.addCategoryChip(name, id, false);
                            }
                        }
                    }
                }
                break;
            case 2:
                // This mode ignores ok and looks only at items. A missing or empty array hides the
                // reel.
                JSONArray items = response.optJSONArray("items");
                if (items != null && items.length() != 0) {
                    JSONArray banners = new JSONArray();
                    int i = 0;

                    // Only the first five items are examined, so some may yield no banner.
                    // Example: if items 1 and 3 lack an http cover, items 0, 2 and 4 give three
                    // banners. The prefix test also accepts https.
                    while (i < items.length() && i < 5) {
                        JSONObject item = items.optJSONObject(i);
                        if (item != null && item.optString("cover", "").startsWith("http")) {
                            JSONObject banner = new JSONObject();

                            // A failed put is swallowed, and the banner is still added with
                            // whatever keys were set.
                            try {
                                banner.put("img", item.optString("cover", ""));
                                banner.put("title", item.optString("title", ""));
                                banner.put("movie_id", item.optInt("id"));
                            } catch (Exception ignored) {
                            }

                            banners.put(banner);
                        }

                        ++i;
                    }

                    if (banners.length() == 0) {
                        act.findViewById(R.id.reel_container).setVisibility(View.GONE);
                    } else {
                        act.banners = banners;
                        act.bannerIndex = 0;
                        act.findViewById(R.id.reel_container).setVisibility(View.VISIBLE);
                        act.showBanner(0);
                        // The pending auto-slide is removed before rescheduling, so a repeated
                        // reply does not leave two timers running. With a single banner, no slide
                        // is scheduled; otherwise the first one runs after 4200 ms.
                        act.handler.removeCallbacks(act.autoSlideTask);
                        if (act.banners.length() > 1) {
                            act.handler.postDelayed(act.autoSlideTask, 4200L);
                        }
                    }
                } else {
                    act.findViewById(R.id.reel_container).setVisibility(View.GONE);
                }
                break;
            default:
                // A missing list leaves the card untouched, while a list with no short entry hides
                // the card.
                JSONArray list = response.optJSONArray("list");
                if (list != null) {
                    JSONObject recent = null;

                    int i;
                    for (i = 0; i < list.length(); ++i) {
                        JSONObject item = list.optJSONObject(i);
                        if (item != null && "short".equals(item.optString("type"))) {
                            recent = item;
                            break;
                        }
                    }

                    View card = act.findViewById(R.id.pay_result_card);
                    if (recent == null) {
                        card.setVisibility(View.GONE);
                    } else {
                        card.setVisibility(View.VISIBLE);
                        ((TextView) act.findViewById(R.id.continue_title)).setText(recent.optString("title", ""));
                        ((TextView) act.findViewById(R.id.continue_chapter)).setText(UiHelper.translate("第") + (recent.optInt("ep", 0) + 1) + UiHelper.translate("集 · 已看 ") + recent.optString("progress", ""));
                        ImageView cover = act.findViewById(R.id.continue_cover);
                        String url = recent.optString("cover", "");
                        if (url.startsWith("http")) {
                            // Covers with an http prefix load through Glide as a cross-faded
                            // circle. Anything else falls back to a fixed drawable resource.
                            Glide.with(act.getApplicationContext()).load(url).circleCrop().transition(DrawableTransitionOptions.withCrossFade()).into(cover);
                        } else {
                            cover.setImageResource(2131230821);
                        }

                        // The cover spins one full turn every 12 seconds at constant speed,
                        // repeating forever because the count is -1. The animator is stored on the
                        // activity so it can be reached from there.
                        act.animator = ObjectAnimator.ofFloat(cover, View.ROTATION, 0.0F, 360.0F);
                        act.animator.setDuration(12000L);
                        act.animator.setRepeatCount(-1);
                        act.animator.setInterpolator(new LinearInterpolator());
                        act.animator.start();
                        // One listener with mode 1 serves both the card and its play button, so
                        // both open the detail screen for the entry's id.
                        ShortDramaItemClickListener clickListener = new ShortDramaItemClickListener(act, recent, 1);
                        card.setOnClickListener(clickListener);
                        act.findViewById(R.id.continue_play_btn).setOnClickListener(clickListener);
                    }
                }
        }

    }
}
