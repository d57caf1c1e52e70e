/*
 * Holder with one title field that the constructor leaves null. EpisodeAdapter2 sets it to the row
 * TextView itself.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** 单行纯文本：仅标题 */
public final class TitleHolder extends RecyclerView.ViewHolder {

    public TextView titleView;

    public TitleHolder(View root) {
        super(root);
    }
}
