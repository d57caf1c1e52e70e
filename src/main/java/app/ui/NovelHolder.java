/*
 * Holds a card's cover, title and badge views; the adapter that creates it fills these fields
 * after construction.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class NovelHolder extends RecyclerView.ViewHolder {
    public ImageView cover;
    public TextView title;
    public TextView badge;

    public NovelHolder(View itemView) {
        super(itemView);
    }
}
