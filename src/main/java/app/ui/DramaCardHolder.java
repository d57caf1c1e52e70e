/*
 * Holds the poster, title and subtitle views of one card. The constructor leaves all three null,
 * so they must be assigned before binding.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class DramaCardHolder extends RecyclerView.ViewHolder {
    public ImageView posterImage;
    public TextView titleText;
    public TextView subtitleText;

    public DramaCardHolder(View view) {
        super(view);
    }
}
