/*
 * Shows a JSON array of episode objects in one of three layouts fixed at construction.
 * onCreateViewHolder builds the views for the mode, and onBindViewHolder fills them from the entry
 * at each position. Entries that are not JSON objects are skipped. Mode 1 and the default layout
 * highlight the position equal to the activity's lastEpisode at bind time, so a change to that
 * field shows only after the rows are rebound. Each bind attaches a fresh click listener that
 * carries the item: an ActionClickListener in mode 0, and a ValueClickListener carrying the
 * position in the other modes.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.peltarel.app.DetailActivity;
import com.peltarel.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter with three layouts chosen by mode: 0, 1, or any other value. The mode is fixed per
 * instance, and onBindViewHolder casts the holder to the type onCreateViewHolder built for that same mode. The two must stay in
 * step.
 */
public final class EpisodeAdapter extends RecyclerView.Adapter {
    /**
     * Final and read by all three callbacks, so the holder types and casts stay consistent for the
     * adapter's whole life. viewType is ignored, so every row in one adapter uses the same layout.
     */
    public final int mode;
    public final DetailActivity activity;
    /**
     * Held by reference. getItemCount reads its length on each call, so changes to the array reach
     * the list only through a notify call.
     */
    public final JSONArray episodes;
    public EpisodeAdapter(DetailActivity activity, JSONArray episodes, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.episodes = episodes;
    }
    // Creates the holder: 0 = cover card, 1 = compact episode button, other = episode row
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int mode = this.mode;
        DetailActivity activity = this.activity;
        switch (mode) {
            case 0:
                // attachToRoot is false so the RecyclerView, not the inflater, adds the view to
                // the parent.
                View cardView = activity.getLayoutInflater().inflate(R.layout.item_cat_treasure_card, parent, false);
                UiHelper.setRoundedOutline(cardView.findViewById(R.id.card_root));
                UiHelper.bindTouchFeedback(cardView);
                // Replaces the inflated layout params: a fixed 104dp width with the height
                // wrapping the content.
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(UiHelper.dp(104), LinearLayout.LayoutParams.WRAP_CONTENT);
                cardView.setLayoutParams(cardParams);
                // The holder's view fields are set after construction. onBindViewHolder
                // dereferences all three, so a layout without one of these ids fails at bind time
                // with a NullPointerException.
                IconTextHolder holder = new IconTextHolder(cardView);
                holder.iconView = cardView.findViewById(R.id.img_cover);
                holder.titleView = cardView.findViewById(R.id.text_title);
                holder.subtitleView = cardView.findViewById(R.id.text_badge);
                return holder;
            case 1:
                // Built in code with no layout: the whole item is this single TextView.
                TextView epText = new TextView(activity);
                epText.setGravity(Gravity.CENTER);
                epText.setTextSize(12.5f);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dp(40));
                // Four dp of margin on each side, so each button takes 48dp of vertical space in
                // total.
                lp.setMargins(UiHelper.dp(4), UiHelper.dp(4), UiHelper.dp(4), UiHelper.dp(4));
                epText.setLayoutParams(lp);
                epText.setPadding(UiHelper.dp(4), 0, UiHelper.dp(4), 0);
                UiHelper.bindTouchFeedback(epText);
                return new TextHolder(epText);
            default:
                View itemView = activity.getLayoutInflater().inflate(R.layout.item_episode, parent, false);
                UiHelper.makeFocusable(itemView);
                return new TextHolder(itemView);
        }
    }
    // Binds the episode at the given position
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject item;
        switch (mode) {
            case 0:
                IconTextHolder cardHolder = (IconTextHolder) holder;
                // optJSONObject yields null for an out-of-range or non-object entry. The early
                // return leaves a recycled view showing its previous content.
                item = episodes.optJSONObject(position);
                if (item == null) return;
                cardHolder.titleView.setText(item.optString("title", ""));
                String cover = item.optString("cover", "");
                // Only covers whose value starts with "http" are loaded into the icon view; other
                // covers show the placeholder colour.
                if (cover.startsWith("http"))
                    ((RequestBuilder) Glide.with(activity.getApplicationContext()).load(cover)
                            .placeholder(2131099693))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(cardHolder.iconView);
                else cardHolder.iconView.setImageResource(2131099693);
                // A missing status counts as "free" and hides the badge. "vip" shows VIP. Any
                // other status shows a prefix glyph and coin_price, so status "coin" with
                // coin_price 30 ends in "30", and a missing price shows 0.
                String status = item.optString("status", "free");
                boolean isFree = "free".equals(status);
                TextView badge = cardHolder.subtitleView;
                if (!isFree) {
                    badge.setVisibility(View.VISIBLE);
                    if ("vip".equals(status)) badge.setText("VIP");
                    else badge.setText("\uD83E\uDE99" + item.optInt("coin_price", 0));
                } else badge.setVisibility(View.GONE);
                View card = cardHolder.itemView;
                // text_sub is optional in the layout, so a missing view is skipped rather than
                // dereferenced.
                TextView countView = card.findViewById(R.id.text_sub);
                if (countView != null) {
                    // Zero or a negative count hides the view. A count of 12 shows "12" followed
                    // by the translated suffix.
                    int totalEps = item.optInt("total_eps", 0);
                    if (totalEps > 0) {
                        countView.setVisibility(View.VISIBLE);
                        countView.setText(totalEps + UiHelper.translate("\u96c6"));
                    } else countView.setVisibility(View.GONE);
                }
                card.setOnClickListener(new ActionClickListener(this, 1, item));
                return;
            case 1:
                TextHolder buttonHolder = (TextHolder) holder;
                item = episodes.optJSONObject(position);
                if (item == null) return;
                // A missing "locked" key reads as false, so the episode is drawn as unlocked.
                boolean epLocked = item.optBoolean("locked");
                // The title falls back to the 1-based position and is cut to its first 8
                // characters, so "Chapter One" becomes "Chapter ".
                String title = item.optString("title", String.valueOf(position + 1));
                if (title.length() > 8) title = title.substring(0, 8);
                buttonHolder.titleView.setText(title);
                boolean isPlayCurrent = position == activity.lastEpisode;
                // Being the current episode wins over being locked for the background, the weight
                // and the text colour.
                int bgRes = isPlayCurrent ? 2131230833 : 2131230832;
                TextView button = buttonHolder.titleView;
                button.setBackgroundResource(bgRes);
                button.setTypeface(null, isPlayCurrent ? Typeface.BOLD : Typeface.NORMAL);
                button.setTextColor(ContextCompat.getColor(activity,
                        isPlayCurrent ? android.R.color.white : (epLocked ? 2131099716 : 2131099754)));
                // Modes 0 and 1 of ValueClickListener both open the unlock dialog for this
                // episode and position.
                button.setOnClickListener(new ValueClickListener(this, item, position, 0));
                return;
            default:
                TextHolder rowHolder = (TextHolder) holder;
                item = episodes.optJSONObject(position);
                if (item == null) return;
                boolean locked = item.optBoolean("locked");
                String rowStatus = item.optString("status", "free");
                boolean isCurrent = position == activity.lastEpisode;
                // The 1-based number is dimmed to 45% opacity for locked episodes.
                rowHolder.detailView.setText(String.valueOf(position + 1));
                rowHolder.detailView.setAlpha(locked ? 0.45f : 1f);
                String fullTitle = item.optString("title", "");
                TextView titleView = rowHolder.titleView;
                titleView.setText(fullTitle);
                titleView.setTextColor(ContextCompat.getColor(activity,
                        isCurrent ? 2131099683 : (locked ? 2131099729 : 2131099754)));
                titleView.setTypeface(null, isCurrent ? Typeface.BOLD : Typeface.NORMAL);
                View row = rowHolder.itemView;
                row.setBackgroundResource(isCurrent ? 2131230834 : android.R.color.transparent);
                // Locked vip rows read VIP. Other locked rows show "price" (20 when absent) plus a
                // translated suffix. Unlocked rows show one of two translated texts depending on
                // whether the row is current. This mode reads "price", while mode 0 reads
                // "coin_price".
                String subText = locked ? ("vip".equals(rowStatus) ? "VIP" : item.optInt("price", 20) + UiHelper.translate(" \u91d1\u5e01"))
                        : UiHelper.translate(isCurrent ? "\u25b6 \u7ee7\u7eed\u64ad\u653e" : "\u514d\u8d39");
                TextView subtitleView = rowHolder.subtitleView;
                subtitleView.setText(subText);
                // The unlocked, not-current colour is a literal opaque ARGB value rather than a
                // colour resource.
                subtitleView.setTextColor(locked ? ContextCompat.getColor(activity, 2131099716)
                        : isCurrent ? ContextCompat.getColor(activity, 2131099683) : 0xFF2DD465);
                // Mode 1 of ValueClickListener, where the compact buttons pass mode 0.
                row.setOnClickListener(new ValueClickListener(this, item, position, 1));
        }
    }
    // Item count
    @Override
    public final int getItemCount() {
        // Every mode counts every array entry, including entries that onBindViewHolder leaves unbound.
        int result = 0;
        switch (mode) {
            case 0:
                result = episodes.length();
                break;
            case 1:
                result = episodes.length();
                break;
            default:
                result = episodes.length();
                break;
        }
        return result;
    }
}
