/*
 * Holds one row's icon, subtitle and title views for a RecyclerView adapter; the constructor
 * leaves all three fields null.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SearchResultViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView subtitle;
    public TextView title;

    public SearchResultViewHolder(View view) {
        super(view);
    }
}
