/*
 * Opens DetailActivity for a short drama, passing type "short" and an id read from the JSON item.
 * Mode 0 reads movie_id, the key banner entries store, and ignores the tap when it is missing or
 * not positive. Other modes read id directly and open the screen even when it is 0.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.peltarel.app.DetailActivity;
import com.peltarel.app.ShortDramaActivity;

import org.json.JSONObject;

public final class ShortDramaItemClickListener implements View.OnClickListener {
    public final int mode;
    public final ShortDramaActivity activity;
    public final JSONObject item;

    public ShortDramaItemClickListener(ShortDramaActivity activity, JSONObject item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        JSONObject it = this.item;
        ShortDramaActivity act = this.activity;
        switch (this.mode) {
            case 0:
                int movieId = it.optInt("movie_id", 0);
                if (movieId > 0) {
                    act.startActivity((new Intent(act, DetailActivity.class)).putExtra("type", "short").putExtra("id", movieId));
                }
                break;
            default:
                act.startActivity((new Intent(act, DetailActivity.class)).putExtra("type", "short").putExtra("id", it.optInt("id")));
        }

    }
}
