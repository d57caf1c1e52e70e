/*
 * Holds the three text views of an episode row (title, price or status label, and 1-based index),
 * which the adapter assigns after construction.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 剧集列表 ViewHolder
 */
public final class EpisodeViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView; public TextView priceView; public TextView indexView;
    public EpisodeViewHolder(View itemView) { super(itemView); }
}
