package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.recycler.BaseViewHolder;

/**
 * The constructor only passes the row view on. icon, subtitle and title stay null until assigned.
 */
public final class InviteViewHolder extends BaseViewHolder {
    public ImageView icon;
    public TextView subtitle;
    public TextView title;

    public InviteViewHolder(View view) {
        super(view);
    }
}
