/*
 * ViewHolder whose thumbnail, title and subtitle fields start null. The constructor looks nothing
 * up, so the creator must assign them before binding.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** 带缩略图 + 标题/副标题 */
public final class ThumbTextHolder extends RecyclerView.ViewHolder {

    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;

    public ThumbTextHolder(View root) {
        super(root);
    }
}
