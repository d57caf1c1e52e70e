/*
 * Backs three RecyclerView lists with one adapter, chosen by mode: 0 shows the episodes of
 * AudioPlayerActivity's pendingPlay, 1 the FavActivity items, and any other value the
 * SearchActivity results. Each method switches on the same mode and casts host to the matching
 * activity, so the host type and the mode must agree. onCreateViewHolder builds a mode-specific
 * holder and looks up its views once, and onBindViewHolder fills that holder from the host's data
 * at a position and attaches a click listener. getItemCount reads the size from the same host
 * collection, so the host must change its data before the list is notified.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.peltarel.app.AudioPlayerActivity;
import com.peltarel.app.FavActivity;
import com.peltarel.app.PlaybackService;
import com.peltarel.app.R;
import com.peltarel.app.SearchActivity;

import org.json.JSONObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 合并适配器：剧集列表（mode 0）+ 收藏列表（mode 1）+ 搜索结果（其他）
 */
public final class EpisodeListAdapter extends RecyclerView.Adapter {
    public final int mode;
    public final AppCompatActivity host;
    public EpisodeListAdapter(AppCompatActivity host, int mode) {
        this.mode = mode; this.host = host;
    }

    @Override public int getItemCount() {
        switch(mode){
        // eps is a JSON array, and its length is the row count.
        case 0: return ((AudioPlayerActivity) host).pendingPlay.eps.length();
        case 1: return ((FavActivity) host).items.size();
        default: return ((SearchActivity) host).results.size();
        }
    }

    /**
     * The holder's type must match the one onCreateViewHolder creates for the same mode.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch(mode){
        case 0: { EpisodeViewHolder vh = (EpisodeViewHolder) holder; AudioPlayerActivity host = (AudioPlayerActivity) this.host;
            JSONObject ep = host.pendingPlay.eps.optJSONObject(position);
            // A missing entry, for which optJSONObject returns null, is treated as unlocked with
            // an empty title.
            boolean locked = ep != null && ep.optBoolean("locked");
            PlaybackService service = PlaybackService.instance;
            // The highlighted row is the service's episodeIndex, or 0 when no service instance
            // exists, so the first row shows as playing before any playback.
            boolean playing = (position == (service == null ? 0 : service.episodeIndex));
            vh.indexView.setText(String.valueOf(position + 1));
            String title = ep == null ? "" : ep.optString("title", "");
            TextView titleView = vh.titleView;
            titleView.setText(title);
            // For the title color, the playing state wins over the locked state; otherwise one of
            // two color resources is chosen by locked.
            titleView.setTextColor(playing ? 0xFF00BCD4 : ContextCompat.getColor(host, locked ? 2131099716 : 2131099754));
            titleView.setTypeface(null, playing ? Typeface.BOLD : Typeface.NORMAL);
            vh.itemView.setBackgroundResource(playing ? 2131230834 : android.R.color.transparent);
            // Locked rows show "VIP" when status is vip, and otherwise the price plus the coin
            // label, with price defaulting to 20, so {locked:true, price:30} shows "30 金币";
            // unlocked rows show the playing label or the free label.
            String status = locked ? ("vip".equals(ep != null ? ep.optString("status", "") : "") ? "VIP" : ep.optInt("price", 20) + UiHelper.translate(" 金币")) : UiHelper.translate(playing ? "▶ 播放中" : "免费");
            TextView priceView = vh.priceView;
            // For the price color, locked rows use the same color resource as a locked title,
            // playing rows use the title's cyan, and free rows use a fixed ARGB value.
            int priceColor = locked ? ContextCompat.getColor(host, 2131099716) : (playing ? 0xFF00BCD4 : 0xFF2DD465);
            priceView.setText(status); priceView.setTextColor(priceColor);
            // A new listener is created on every bind because holders are reused for other
            // positions and the listener captures position and lock state.
            vh.itemView.setOnClickListener(new ChapterClickListener(this, position, locked));
            break; }
        case 1: { ResultViewHolder vh = (ResultViewHolder) holder; FavActivity host = (FavActivity) this.host;
            JSONObject item = (JSONObject) host.items.get(position);
            vh.titleView.setText(item.optString("title", ""));
            String cover = item.optString("cover", "");
            // Only covers starting with "http" go to Glide, using the application context so the
            // load is not tied to the activity; any other value, including an empty one, sets the
            // placeholder resource directly, so a reused holder never keeps an old cover.
            if (cover.startsWith("http")) ((RequestBuilder) Glide.with(host.getApplicationContext()).load(cover).placeholder(2131099693)).transition(DrawableTransitionOptions.withCrossFade()).into(vh.thumbnail); else vh.thumbnail.setImageResource(2131099693);
            String status = item.optString("status", "free");
            // Free items hide the badge, and the other branch sets VISIBLE explicitly for reused
            // holders; paid items that are not vip show a coin sign with coin_price, which
            // defaults to 0.
            if ("free".equals(status)) vh.subtitleView.setVisibility(View.GONE); else { vh.subtitleView.setVisibility(View.VISIBLE); vh.subtitleView.setText("vip".equals(status) ? "VIP" : "🪙" + item.optInt("coin_price", 0)); }
            // Favorites rows use ActionClickListener mode 2 and search rows use mode 9, each with
            // the row's JSON item.
            ActionClickListener clickListener = new ActionClickListener(this, 2, item);
            vh.itemView.setOnClickListener(clickListener);
            break; }
        default: { SearchResultViewHolder vh = (SearchResultViewHolder) holder;
            SearchActivity host = (SearchActivity) this.host;
            JSONObject item = (JSONObject) host.results.get(position);
            vh.title.setText(item.optString("title", ""));
            String cover = item.optString("cover", "");
            if (cover.startsWith("http")) ((RequestBuilder) Glide.with(host.getApplicationContext()).load(cover).placeholder(2131099693)).transition(DrawableTransitionOptions.withCrossFade()).into(vh.icon);
            else vh.icon.setImageResource(2131099693);
            String status = item.optString("status", "free");
            if ("free".equals(status)) vh.subtitle.setVisibility(View.GONE);
            else { vh.subtitle.setVisibility(View.VISIBLE);
                vh.subtitle.setText("vip".equals(status) ? "VIP" : "🪙" + item.optInt("coin_price", 0)); }
            ActionClickListener clickListener = new ActionClickListener(this, 9, item);
            vh.itemView.setOnClickListener(clickListener); break; }
        }
    }

    /**
     * viewType is ignored because each adapter instance creates a single holder type, chosen by
     * mode.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch(mode){
        case 0: { AudioPlayerActivity host = (AudioPlayerActivity) this.host;
            View view = host.getLayoutInflater().inflate(R.layout.item_episode, parent, false);
            // Episode rows are made focusable, and the item_time view receives the 1-based index
            // during binding.
            UiHelper.makeFocusable(view);
            EpisodeViewHolder vh = new EpisodeViewHolder(view);
            vh.titleView = view.findViewById(R.id.item_title);
            vh.priceView = view.findViewById(R.id.item_subtitle);
            vh.indexView = view.findViewById(R.id.item_time);
            return vh; }
        case 1: { FavActivity host = (FavActivity) this.host;
            View view = LayoutInflater.from(host).inflate(R.layout.item_cat_treasure_card, parent, false);
            // Favorites and search rows share the card layout with a rounded outline and touch
            // feedback, and differ only in their holder class.
            UiHelper.setRoundedOutline(view.findViewById(R.id.card_root));
            UiHelper.bindTouchFeedback(view);
            ResultViewHolder vh = new ResultViewHolder(view);
            vh.thumbnail = view.findViewById(R.id.img_cover);
            vh.titleView = view.findViewById(R.id.text_title);
            vh.subtitleView = view.findViewById(R.id.text_badge);
            return vh; }
        default: { SearchActivity host = (SearchActivity) this.host;
            View view = LayoutInflater.from(host).inflate(R.layout.item_cat_treasure_card, parent, false);
            UiHelper.setRoundedOutline(view.findViewById(R.id.card_root));
            UiHelper.bindTouchFeedback(view);
            SearchResultViewHolder vh = new SearchResultViewHolder(view);
            vh.icon = view.findViewById(R.id.img_cover);
            vh.title = view.findViewById(R.id.text_title);
            vh.subtitle = view.findViewById(R.id.text_badge);
            return vh; }
        }
    }
}
