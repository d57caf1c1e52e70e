package app.ui;

import android.view.View;
import android.widget.TextView;

import Y0.Y_2;

/** 单行纯文本：仅标题 */
public final class TitleHolder extends Y_2 {

    /**
     * The constructor leaves this unset. EpisodeAdapter2 assigns the row view to it.
     */
    public TextView titleView;

    public TitleHolder(View root) {
        super(root);
    }
}
