/*
 * RecyclerView holder for one search result cell. The constructor only passes the view up, so the
 * thumbnail, title and subtitle fields stay null until they are assigned.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ResultViewHolder extends RecyclerView.ViewHolder {

    public ImageView thumbnail;
    public TextView titleView;
    public TextView subtitleView;

    public ResultViewHolder(View view) {
        super(view);
    }
}
