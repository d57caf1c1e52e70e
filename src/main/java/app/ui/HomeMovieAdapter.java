package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.peltarel.app.MainActivity;
import com.peltarel.app.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Home's movie cards: mode 0 is the main grid, mode 1 the horizontal free row (104 dp cards). A tap
 * opens the movie's detail page.
 */
public final class HomeMovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int mode;
    public final MainActivity activity;
    public final ArrayList<JSONObject> items = new ArrayList<>();

    public HomeMovieAdapter(MainActivity context, int mode) {
        this.mode = mode;
        this.activity = context;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = activity.getLayoutInflater().inflate(R.layout.item_cat_treasure_card, parent, false);
        UiHelper.setRoundedOutline(cell.findViewById(R.id.card_root));
        UiHelper.bindTouchFeedback(cell);
        if (mode == 1) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UiHelper.dp(104.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = UiHelper.dp(10.0F);
            cell.setLayoutParams(lp);
        }
        PosterViewHolder holder = new PosterViewHolder(cell);
        holder.posterImage = cell.findViewById(R.id.img_cover);
        holder.titleText = cell.findViewById(R.id.text_title);
        holder.subtitleText = cell.findViewById(R.id.text_badge);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        PosterViewHolder holder = (PosterViewHolder) vh;
        JSONObject item = items.get(position);
        holder.titleText.setText(item.optString("title", ""));
        String cover = item.optString("cover", "");
        if (cover.startsWith("http")) {
            Glide.with(activity.getApplicationContext()).load(cover).placeholder(R.drawable.banner_drama_1)
                    .transition(DrawableTransitionOptions.withCrossFade()).into(holder.posterImage);
        } else {
            holder.posterImage.setImageResource(R.drawable.banner_drama_1);
        }
        String status = item.optString("status", "free");
        if (!"free".equals(status)) {
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.subtitleText.setText("vip".equals(status) ? "VIP" : "\uD83E\uDE99" + item.optInt("coin_price", 0));
        } else {
            holder.subtitleText.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new ActionClickListener(this, 4, item));
    }
}
