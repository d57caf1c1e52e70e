package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds cover, title and subtitle views. The constructor leaves all three null.
 */
public final class ItemViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public ImageView cover;
    public TextView titleView;
    public TextView subtitleView;

    public ItemViewHolder(View v) {
        super(v);
    }
}
