/*
 * Serves five grid and strip screens from one RecyclerView adapter. The constructor overload sets
 * kind, and kind alone decides the data shape, the cell built in onCreateViewHolder and the
 * binding in onBindViewHolder, so those three switches must stay in step. Kinds 0, 2, 3 and 4
 * inflate the same card layout, and kind 1 builds its cell in code. Each bound cell gets an
 * ActionClickListener carrying this adapter, an action code and the item's JSON.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.peltarel.app.CategoryActivity;
import com.peltarel.app.MineActivity;
import com.peltarel.app.NovelActivity;
import com.peltarel.app.R;
import com.peltarel.app.ShortDramaActivity;
import com.peltarel.app.VideoPlayerActivity;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed per instance: 0 category, 1 mine, 2 novel, 3 short drama, 4 video player. It selects
     * which cast is applied to items and to holders.
     */
    public final int kind;
    public final AppCompatActivity activity;
    /**
     * An ArrayList of JSONObject for kinds 0 to 3 and a JSONArray for kind 4; every read casts
     * according to kind, so a mismatch throws ClassCastException.
     */
    public final Object items;

    /**
     * The list-backed constructors start with an empty list that this class never adds to, so the
     * count stays zero until entries are put into items.
     */
    public ContentAdapter(CategoryActivity host) {
        kind = 0;
        activity = host;
        items = new ArrayList<JSONObject>();
    }

    public ContentAdapter(NovelActivity host) {
        kind = 2;
        activity = host;
        items = new ArrayList<JSONObject>();
    }

    public ContentAdapter(ShortDramaActivity host) {
        kind = 3;
        activity = host;
        items = new ArrayList<JSONObject>();
    }

    public ContentAdapter(MineActivity host) {
        kind = 1;
        activity = host;
        items = new ArrayList<JSONObject>();
    }

    /**
     * Kind 4 uses the episodes array itself as its data rather than a copy into a list.
     */
    public ContentAdapter(VideoPlayerActivity host, JSONArray episodes) {
        kind = 4;
        activity = host;
        items = episodes;
    }

    /**
     * Kinds 1, 3, 0 and 2 count list entries; any other kind, which in practice means 4, uses
     * JSONArray.length().
     */
    @Override
    public final int getItemCount() {
        return (switch (kind) {
            case 1 -> ((ArrayList<?>)items).size();
            case 3 -> ((ArrayList<?>)items).size();
            case 0 -> ((ArrayList<?>)items).size();
            case 2 -> ((ArrayList<?>)items).size();
            default -> ((JSONArray)items).length();
        });
    }

    /**
     * Every branch sets both the visible and the hidden state of optional views, because recycled
     * holders keep whatever the previous item left in them.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (kind) {
            case 3: {
                DramaCardHolder drama = (DramaCardHolder)holder;
                // A missing key falls back to a default through optString and optInt, so items
                // without title, cover or status still bind without throwing.
                JSONObject item = ((ArrayList<JSONObject>)items).get(position);
                drama.titleText.setText(item.optString("title", ""));
                String dramaCover = item.optString("cover", "");
                // Only covers starting with "http" are fetched with Glide, using the placeholder
                // and a cross-fade; any other value, including the empty default, shows the
                // placeholder drawable directly.
                if (dramaCover.startsWith("http")) {
                    // Glide is given the application context, so the request follows the
                    // application's lifecycle rather than the activity's.
                    Glide.with(this.activity.getApplicationContext())
                            .load(dramaCover).placeholder(R.drawable.banner_drama_1)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(drama.posterImage);
                } else {
                    drama.posterImage.setImageResource(R.drawable.banner_drama_1);
                }
                String status = item.optString("status", "free");
                // The badge is hidden only for "free". "vip" shows "VIP", and any other status
                // shows a prefix followed by coin_price; for example, status "coin" with
                // coin_price 30 shows the prefix then "30".
                if (!"free".equals(status)) {
                    drama.subtitleText.setVisibility(View.VISIBLE);
                    drama.subtitleText.setText("vip".equals(status) ? "VIP" : "\uD83E\uDE99" + item.optInt("coin_price", 0));
                } else {
                    drama.subtitleText.setVisibility(View.GONE);
                }
                View dramaView = drama.itemView;
                // text_sub is looked up on each bind and may not exist in the layout, so a null
                // result skips the episode count.
                TextView episodeCount = (TextView)dramaView.findViewById(R.id.text_sub);
                if (episodeCount != null) {
                    int totalEps = item.optInt("total_eps", 0);
                    // The count appears only for a positive total_eps; a value of 0 or a missing
                    // key hides it, so a recycled cell never shows an old count.
                    if (totalEps > 0) {
                        episodeCount.setVisibility(View.VISIBLE);
                        episodeCount.setText(totalEps + UiHelper.translate("\u96C6"));
                    } else {
                        episodeCount.setVisibility(View.GONE);
                    }
                }
                // Action code 10 marks a short-drama tap; the other kinds pass their own codes, 0,
                // 12, 7 and 6.
                dramaView.setOnClickListener(new ActionClickListener(this, 10, item));
                break;
            }
            case 0: {
                NovelHolder card = (NovelHolder)holder;
                JSONObject item = ((ArrayList<JSONObject>)items).get(position);
                card.title.setText(item.optString("title", ""));
                String cover = item.optString("cover", "");
                if (cover.startsWith("http")) {
                    Glide.with(this.activity.getApplicationContext())
                            .load(cover).placeholder(R.drawable.banner_drama_1)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(card.cover);
                } else {
                    card.cover.setImageResource(R.drawable.banner_drama_1);
                }
                String status = item.optString("status", "free");
                if (!"free".equals(status)) {
                    card.badge.setVisibility(View.VISIBLE);
                    card.badge.setText("vip".equals(status) ? "VIP" : "\uD83E\uDE99" + item.optInt("coin_price", 0));
                } else {
                    card.badge.setVisibility(View.GONE);
                }
                // Kind 0 uses the same card layout as kinds 2 and 3 but has no episode count.
                card.itemView.setOnClickListener(new ActionClickListener(this, 0, item));
                break;
            }
            case 4: {
                ThumbTextHolder thumb = (ThumbTextHolder)holder;
                // optJSONObject returns null for an element that is not an object; such a cell is
                // left as it was last bound.
                JSONObject episode = ((JSONArray)items).optJSONObject(position);
                if (episode != null) {
                    thumb.titleView.setText(episode.optString("title", ""));
                    String thumbCover = episode.optString("cover", "");
                    if (thumbCover.startsWith("http")) {
                        Glide.with(this.activity.getApplicationContext())
                                .load(thumbCover)
                                .placeholder(R.drawable.banner_drama_1)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(thumb.iconView);
                    } else {
                        thumb.iconView.setImageResource(R.drawable.banner_drama_1);
                    }
                    String thumbStatus = episode.optString("status", "free");
                    if (!"free".equals(thumbStatus)) {
                        thumb.subtitleView.setVisibility(View.VISIBLE);
                        thumb.subtitleView.setText("vip".equals(thumbStatus) ? "VIP" : "\uD83E\uDE99" + episode.optInt("coin_price", 0));
                    } else {
                        thumb.subtitleView.setVisibility(View.GONE);
                    }
                    // The listener carries the episode's own JSON, not its position.
                    thumb.itemView.setOnClickListener(new ActionClickListener(this, 12, episode));
                }
                break;
            }
            case 2: {
                NovelHolder novel = (NovelHolder)holder;
                JSONObject item = ((ArrayList<JSONObject>)items).get(position);
                novel.title.setText(item.optString("title", ""));
                String cover = item.optString("cover", "");
                if (cover.startsWith("http")) {
                    Glide.with(this.activity.getApplicationContext())
                            .load(cover).placeholder(R.drawable.banner_drama_1)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(novel.cover);
                } else {
                    novel.cover.setImageResource(R.drawable.banner_drama_1);
                }
                String status = item.optString("status", "free");
                if (!"free".equals(status)) {
                    novel.badge.setVisibility(View.VISIBLE);
                    novel.badge.setText("vip".equals(status) ? "VIP" : "\uD83E\uDE99" + item.optInt("coin_price", 0));
                } else {
                    novel.badge.setVisibility(View.GONE);
                }
                View itemView = novel.itemView;
                // Same optional text_sub handling as kind 3.
                TextView count = (TextView)itemView.findViewById(R.id.text_sub);
                if (count != null) {
                    int eps = item.optInt("total_eps", 0);
                    if (eps > 0) {
                        count.setVisibility(View.VISIBLE);
                        count.setText(eps + UiHelper.translate("\u96C6"));
                    } else {
                        count.setVisibility(View.GONE);
                    }
                }
                itemView.setOnClickListener(new ActionClickListener(this, 7, item));
                break;
            }
            default: {
                ItemViewHolder historyCell = (ItemViewHolder)holder;
                // Kind 1 reaches this default branch, and its holder is the ItemViewHolder built
                // in code by onCreateViewHolder.
                JSONObject entry = ((ArrayList<JSONObject>)items).get(position);
                String itemCover = entry.optString("cover", "");
                if (itemCover.startsWith("http")) {
                    Glide.with(this.activity.getApplicationContext())
                            .load(itemCover)
                            .centerCrop()
                            .placeholder(R.drawable.banner_drama_1)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(historyCell.cover);
                } else {
                    historyCell.cover.setImageResource(R.drawable.banner_drama_1);
                }
                historyCell.titleView.setText(entry.optString("title", ""));
                // ep is zero-based, so it is shown as ep + 1: ep 2 reads as episode 3.
                int ep = entry.optInt("ep", 0);
                String progress = entry.optString("progress", "");
                // The progress part is appended only when progress is non-empty. For example, ep 0
                // with progress "12:30" shows the prefix, 1, the suffix, then the translated
                // separator and "12:30".
                historyCell.subtitleView.setText(UiHelper.translate("\u7B2C") + (ep + 1) + UiHelper.translate("\u96C6")
                        + (!progress.isEmpty() ? (UiHelper.translate(" \u00B7 \u5DF2\u770B ") + progress) : ""));
                historyCell.itemView.setOnClickListener(new ActionClickListener(this, 6, entry));
                break;
            }
        }
    }

    /**
     * viewType is ignored; one adapter builds one kind of cell, selected by kind.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (kind) {
            case 0: {
                // The activity is cast to the class that matches kind, which holds as long as the
                // constructor for that kind was used.
                View cellView = LayoutInflater.from((CategoryActivity)this.activity)
                        .inflate(R.layout.item_cat_treasure_card, parent, false);
                View card = cellView.findViewById(R.id.card_root);
                // Corners are rounded on the inner card_root, while touch feedback goes on the
                // whole inflated cell.
                UiHelper.setRoundedOutline(card);
                UiHelper.bindTouchFeedback(cellView);
                NovelHolder holder = new NovelHolder(cellView);
                holder.cover = (ImageView)cellView.findViewById(R.id.img_cover);
                holder.title = (TextView)cellView.findViewById(R.id.text_title);
                holder.badge = (TextView)cellView.findViewById(R.id.text_badge);
                return holder;
            }
            case 3: {
                View dramaCell = LayoutInflater.from((ShortDramaActivity)this.activity)
                        .inflate(R.layout.item_cat_treasure_card, parent, false);
                View dramaCard = dramaCell.findViewById(R.id.card_root);
                UiHelper.setRoundedOutline(dramaCard);
                UiHelper.bindTouchFeedback(dramaCell);
                DramaCardHolder holder = new DramaCardHolder(dramaCell);
                holder.posterImage = (ImageView)dramaCell.findViewById(R.id.img_cover);
                holder.titleText = (TextView)dramaCell.findViewById(R.id.text_title);
                holder.subtitleText = (TextView)dramaCell.findViewById(R.id.text_badge);
                return holder;
            }
            case 4: {
                View thumbCell = ((VideoPlayerActivity)this.activity).getLayoutInflater()
                        .inflate(R.layout.item_cat_treasure_card, parent, false);
                View thumbCard = thumbCell.findViewById(R.id.card_root);
                UiHelper.setRoundedOutline(thumbCard);
                UiHelper.bindTouchFeedback(thumbCell);
                // Thumbnails in the player strip get a fixed 104dp width, wrap-content height (-2)
                // and a 10dp gap to the next cell.
                LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(UiHelper.dp(104.0F), -2);
                thumbParams.rightMargin = UiHelper.dp(10.0F);
                thumbCell.setLayoutParams(thumbParams);
                ThumbTextHolder holder = new ThumbTextHolder(thumbCell);
                holder.iconView = (ImageView)thumbCell.findViewById(R.id.img_cover);
                holder.titleView = (TextView)thumbCell.findViewById(R.id.text_title);
                holder.subtitleView = (TextView)thumbCell.findViewById(R.id.text_badge);
                return holder;
            }
            case 2: {
                View novelCell = LayoutInflater.from((NovelActivity)this.activity)
                        .inflate(R.layout.item_cat_treasure_card, parent, false);
                View novelCard = novelCell.findViewById(R.id.card_root);
                UiHelper.setRoundedOutline(novelCard);
                UiHelper.bindTouchFeedback(novelCell);
                NovelHolder holder = new NovelHolder(novelCell);
                holder.cover = (ImageView)novelCell.findViewById(R.id.img_cover);
                holder.title = (TextView)novelCell.findViewById(R.id.text_title);
                holder.badge = (TextView)novelCell.findViewById(R.id.text_badge);
                return holder;
            }
            // Kind 1 builds a 100×140dp card in code: a full-size cover, a 58dp dark band at the
            // bottom, and the title and subtitle laid over that band.
            case 1: {
                MineActivity host = (MineActivity)this.activity;
                FrameLayout cell = new FrameLayout(host);
                // The 12dp right margin spaces the cards in the row.
                LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(UiHelper.dp(100.0F), UiHelper.dp(140.0F));
                cellParams.rightMargin = UiHelper.dp(12.0F);
                cell.setLayoutParams(cellParams);
                // Clipping to the outline keeps the cover image inside the rounded shape; setting
                // the outline provider alone would not clip the children.
                cell.setOutlineProvider(new RoundedOutlineProvider(1));
                cell.setClipToOutline(true);
                cell.setElevation(UiHelper.dp(2.0F));
                ImageView cover = new ImageView(host);
                cover.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                cover.setBackgroundColor(Color.parseColor("#EEF2F7"));
                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(cover);
                View shade = new View(host);
                // Gravity 80 is Gravity.BOTTOM; #99000000 is black with partial alpha, so the
                // white text stays readable over bright covers.
                shade.setLayoutParams(new FrameLayout.LayoutParams(-1, UiHelper.dp(58.0F), 80));
                shade.setBackgroundColor(Color.parseColor("#99000000"));
                cell.addView(shade);
                TextView title = new TextView(host);
                title.setTextColor(-1);
                title.setTextSize(11.0F);
                title.setTypeface(null, Typeface.BOLD);
                title.setMaxLines(1);
                title.setEllipsize(TextUtils.TruncateAt.END);
                title.setPadding(UiHelper.dp(8.0F), 0, UiHelper.dp(8.0F), 0);
                title.setLayoutParams(new FrameLayout.LayoutParams(-1, -2, 80));
                ((FrameLayout.LayoutParams)title.getLayoutParams()).bottomMargin = UiHelper.dp(22.0F);
                cell.addView(title);
                TextView sub = new TextView(host);
                // -855638017 is 0xCCFFFFFF, white at about 80% opacity, which sets the subtitle
                // apart from the fully white title.
                sub.setTextColor(-855638017);
                sub.setTextSize(10.0F);
                sub.setMaxLines(1);
                sub.setPadding(UiHelper.dp(8.0F), 0, UiHelper.dp(8.0F), 0);
                sub.setLayoutParams(new FrameLayout.LayoutParams(-1, -2, 80));
                ((FrameLayout.LayoutParams)sub.getLayoutParams()).bottomMargin = UiHelper.dp(8.0F);
                cell.addView(sub);
                ItemViewHolder holder = new ItemViewHolder(cell);
                holder.cover = cover;
                holder.titleView = title;
                holder.subtitleView = sub;
                return holder;
            }
            // No constructor sets a kind outside 0 to 4.
            default: {
                return null;
            }
        }
    }
}
