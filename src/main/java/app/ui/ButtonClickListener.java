/*
 * Handles clicks on the detail screen, with the action chosen by the mode fixed at construction,
 * so one class serves several buttons. Mode 3 builds a player URL and opens the invite dialog.
 * Mode 0 starts playback, 1 closes the screen, and 2 toggles the favourite through fav_toggle,
 * with the reply handled by a DetailLoadCallback of mode 2. Mode 4 and any other value call
 * requireLogin. Every branch reads its state from DetailActivity fields such as detail,
 * contentType, contentId and lastEpisode.
 */
package app.ui;

import android.view.View;

import com.peltarel.app.DetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final DetailActivity activity;

    public ButtonClickListener(DetailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        DetailActivity activity = this.activity;
        switch (mode) {
            case 3: {
                JSONObject detail = activity.detail;
                JSONObject item = detail != null ? detail.optJSONObject("item") : null;
                // The title falls back to a translated default when detail is missing, when it has
                // no item, or when the item has no title.
                String title = UiHelper.translate("Esel 影视");
                if (item != null) {
                    title = item.optString("title", title);
                }
                String cover = "";
                if (item != null) {
                    cover = item.optString("cover", "");
                }
                // Content type "short" selects the short player page, and every other type,
                // including null, uses the movie page; e.g. id 7 gives base +
                // "/movie_player.php?id=7".
                String path = "short".equals(activity.contentType) ? "/short_player.php?id=" : "/movie_player.php?id=";
                String base = ApiClient.getBaseUrl();
                String url = base + path + activity.contentId;
                UiHelper.showInviteDialog(activity, title, cover, url);
                return;
            }

            case 4: {
                activity.requireLogin();
                return;
            }

            case 1: {
                activity.finish();
                return;
            }

            case 0: {
                JSONObject detail = activity.detail;
                JSONArray episodes = detail != null ? detail.optJSONArray("eps") : null;
                if (episodes != null && episodes.length() != 0) {
                    // Playback starts at index 0 unless lastEpisode is a valid index whose entry
                    // is not locked. For example, lastEpisode 5 with only 3 episodes plays index
                    // 0. An empty or missing eps list plays nothing.
                    int startIndex = 0;
                    int lastEpisode = activity.lastEpisode;
                    if (lastEpisode >= 0 && lastEpisode < episodes.length()) {
                        JSONObject episode = episodes.optJSONObject(activity.lastEpisode);
                        if (episode != null && !episode.optBoolean("locked")) {
                            startIndex = activity.lastEpisode;
                        }
                    }
                    activity.playEpisode(startIndex);
                }
                return;
            }

            case 2: {
                String typeKey = "novel".equals(activity.contentType) ? "novel" : activity.contentType;
                // A logged-out user gets a toast, and no request is sent.
                if (!ApiClient.isLoggedIn()) {
                    UiHelper.showToast(UiHelper.translate("请先登录后再收藏"));
                    return;
                }
                JSONObject favParams = new JSONObject();
                try {
                    favParams.put("type", typeKey);
                    favParams.put("id", activity.contentId);
                } catch (Exception e) { }
                // DetailLoadCallback's default branch handles mode 2, which updates favorite,
                // shows a toast and re-renders.
                ApiClient.getAsync("fav_toggle", favParams, true, new DetailLoadCallback(activity, 2));
                return;
            }

            default: {
                activity.requireLogin();
                return;
            }
        }
    }
}
