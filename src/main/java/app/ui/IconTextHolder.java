/*
 * ViewHolder whose icon, title and subtitle fields start null. The constructor looks nothing up,
 * so the creator must assign them before binding.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** 带图标 + 标题 + 副标题 */
public final class IconTextHolder extends RecyclerView.ViewHolder {

    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;

    public IconTextHolder(View root) {
        super(root);
    }
}
