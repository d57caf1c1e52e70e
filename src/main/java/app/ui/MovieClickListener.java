package app.ui;

import android.content.Intent;
import android.view.View;

import com.peltarel.app.DetailActivity;
import com.peltarel.app.MainActivity;
import com.peltarel.app.WebViewActivity;

import org.json.JSONObject;

/**
 * The constructor sets mode. (activity, type, item) gives mode 0, which opens details using type
 * and the item's id. (activity, banner, url) gives mode 1 for banner clicks.
 */
public final class MovieClickListener implements View.OnClickListener {

    public final int mode;

    public final String type;

    public final JSONObject item;

    public final MainActivity activity;

    public MovieClickListener(MainActivity activity, String type, JSONObject item) {
        mode = 0;
        this.activity = activity;
        this.type = type;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        Intent intent;
        String typeOrUrl = type;
        JSONObject source = item;
        MainActivity theActivity = activity;
        switch (mode) {
            case 0:
                intent = new Intent(theActivity, DetailActivity.class)
                        .putExtra("type", typeOrUrl)
                        .putExtra("id", source.optInt("id"));
                theActivity.startActivity(intent);
                break;
            default:
                // When bannersAreMovies is set, a positive movie_id opens movie details and a missing
                // or zero id does nothing. Otherwise type holds a URL, which is opened in
                // WebViewActivity unless it is empty.
                if (theActivity.bannersAreMovies) {
                    int movieId = source.optInt("movie_id", 0);
                    if (movieId > 0) {
                        intent = new Intent(theActivity, DetailActivity.class)
                                .putExtra("type", "movie")
                                .putExtra("id", movieId);
                        theActivity.startActivity(intent);
                    }
                } else {
                    if (typeOrUrl.isEmpty()) return;
                    try {
                        intent = new Intent(theActivity, WebViewActivity.class)
                                .putExtra("url", typeOrUrl);
                        theActivity.startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
        }
    }

    public MovieClickListener(MainActivity activity, JSONObject banner, String url) {
        mode = 1;
        this.activity = activity;
        item = banner;
        type = url;
    }
}
