/*
 * Row holder with cover, title and subtitle slots; the constructor leaves them null, so whoever
 * creates it must assign them.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView cover;
    public TextView titleView;
    public TextView subtitleView;

    public ItemViewHolder(View v) {
        super(v);
    }
}
