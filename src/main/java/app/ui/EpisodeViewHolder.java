package app.ui;

import android.view.View;
import android.widget.TextView;

import Y0.Y_2;

/**
 * 剧集列表 ViewHolder
 */
public final class EpisodeViewHolder extends Y_2 {
    /**
     * EpisodeListAdapter assigns these views after inflation; the constructor does not set them.
     */
    public TextView titleView; public TextView priceView; public TextView indexView;
    public EpisodeViewHolder(View itemView) { super(itemView); }
}
