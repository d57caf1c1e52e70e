package app.ui;

import android.content.Intent;
import android.view.View;

import com.peltarel.app.DetailActivity;
import com.peltarel.app.NovelActivity;

import org.json.JSONObject;

/** Audiobook home taps: mode 0 a banner (movie_id), mode 1 the continue card (id). */
public final class ItemClickHandler implements View.OnClickListener {
    public final int mode;
    public final NovelActivity activity;
    public final JSONObject item;

    public ItemClickHandler(NovelActivity activity, JSONObject item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        int id = mode == 0 ? item.optInt("movie_id", 0) : item.optInt("id");
        if (mode == 0 && id <= 0) return;
        activity.startActivity(new Intent(activity, DetailActivity.class).putExtra("type", "novel").putExtra("id", id));
    }
}
