/*
 * ViewHolder that finds its three text views once, at construction. The title may be the row view
 * itself.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.peltarel.app.R;

import androidx.recyclerview.widget.RecyclerView;

/** 文本列表项：标题、副标题、时间 */
public final class TextHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView detailView;

    public TextHolder(View root) {
        super(root);
        // With a bare TextView as root, the title is that view, and subtitleView and detailView
        // are null unless the root carries one of those ids.
        this.titleView = root instanceof TextView ? (TextView) root : root.findViewById(R.id.item_title);
        this.subtitleView = root.findViewById(R.id.item_subtitle);
        this.detailView = root.findViewById(R.id.item_time);
    }
}
