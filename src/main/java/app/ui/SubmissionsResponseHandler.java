/*
 * Fills SubmissionsActivity's submission list in two chained steps. Mode 0 adds movie rows, then
 * adds an audiobook section header and requests my_user_novels with a mode 1 handler, whose reply
 * appends the audiobook rows. Because the second request starts only from the first reply, the
 * list shows movies, then the header, then audiobooks.
 */
package app.ui;

import com.peltarel.app.SubmissionsActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SubmissionsResponseHandler implements JsonCallback {
    public final int mode;
    public final SubmissionsActivity activity;

    public SubmissionsResponseHandler(SubmissionsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject response) {
        SubmissionsActivity submissionsActivity = this.activity;
        switch (this.mode) {
            case 0:
                JSONArray movies = response.optJSONArray("list");
                // A missing or empty list adds a placeholder message instead of rows, and null
                // entries inside the array are skipped.
                if (movies == null || movies.length() == 0) {
                    submissionsActivity.addMessage(UiHelper.translate("还没有投稿过电影"));
                } else {
                    for (int i = 0; i < movies.length(); i++) {
                        JSONObject item = movies.optJSONObject(i);
                        if (item != null) {
                            submissionsActivity.submissionList.addView(submissionsActivity.buildItemRow(item, true));
                        }
                    }
                }
                // The header and the follow-up request happen whether or not any movies were
                // found.
                submissionsActivity.submissionList.addView(UiHelper.createSectionHeader(submissionsActivity, UiHelper.translate("📖 我投稿的有声书")));
                ApiClient.getAsync("my_user_novels", null, true, new SubmissionsResponseHandler(submissionsActivity, 1));
                return;
            default:
                JSONArray novels = response.optJSONArray("list");
                if (novels == null || novels.length() == 0) {
                    submissionsActivity.addMessage(UiHelper.translate("还没有投稿过有声书"));
                    return;
                } else {
                    for (int i = 0; i < novels.length(); i++) {
                        JSONObject item = novels.optJSONObject(i);
                        if (item != null) {
                            // buildItemRow's second argument is true for movies and false for
                            // audiobooks.
                            submissionsActivity.submissionList.addView(submissionsActivity.buildItemRow(item, false));
                        }
                    }
                    return;
                }
        }
    }
}
