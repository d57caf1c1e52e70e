package app.ui;

import android.content.Intent;
import android.view.View;

import com.peltarel.app.DetailActivity;
import com.peltarel.app.MainActivity;
import com.peltarel.app.WebViewActivity;

import org.json.JSONObject;

/**
 * The constructor sets mode. (activity, type, item) gives mode 0, which opens details using type
 * and the item's id. (activity, item, str) gives mode 1 for banner clicks.
 */
public final class MovieClickListener implements View.OnClickListener {

    public final int mode;

    public final String type;

    public final JSONObject item;

    public final MainActivity activity;

    public MovieClickListener(MainActivity act, String str, JSONObject obj) {
        mode = 0;
        activity = act;
        type = str;
        item = obj;
    }

    @Override
    public final void onClick(View v) {
        Intent intent2;
        String urlStr = type;
        JSONObject source = item;
        MainActivity theActivity = activity;
        switch (mode) {
            case 0:
                intent2 = new Intent(theActivity, DetailActivity.class)
                        .putExtra("type", urlStr)
                        .putExtra("id", source.optInt("id"));
                theActivity.startActivity(intent2);
                break;
            default:
                // When bannerLooping is set, a positive movie_id opens movie details and a missing
                // or zero id does nothing. Otherwise type holds a URL, which is opened in
                // WebViewActivity unless it is empty.
                if (theActivity.navReady) {
                    int movieId = source.optInt("movie_id", 0);
                    if (movieId > 0) {
                        intent2 = new Intent(theActivity, DetailActivity.class)
                                .putExtra("type", "movie")
                                .putExtra("id", movieId);
                        theActivity.startActivity(intent2);
                    }
                } else {
                    if (urlStr.isEmpty()) return;
                    try {
                        intent2 = new Intent(theActivity, WebViewActivity.class)
                                .putExtra("url", urlStr);
                        theActivity.startActivity(intent2);
                    } catch (Exception ignored) {
                    }
                }
        }
    }

    public MovieClickListener(MainActivity act, JSONObject obj, String str) {
        mode = 1;
        activity = act;
        item = obj;
        type = str;
    }
}
