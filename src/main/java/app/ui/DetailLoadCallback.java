/*
 * Handles JSON replies for the detail screen by mode: 1 is the detail load, 0 is the saved
 * progress, and anything else is the favourite toggle. A successful detail load stores the JSON
 * and the fav flag, renders, and then chains a progress_get request whose reply comes back here as
 * mode 0. As a result, detail is set before that progress reply is handled.
 */
package app.ui;

import com.peltarel.app.DetailActivity;

import org.json.JSONObject;

public final class DetailLoadCallback implements JsonCallback {
    public final int mode;
    public final DetailActivity activity;

    public DetailLoadCallback(DetailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject json) {
        DetailActivity activity = this.activity;
        int mode = this.mode;
        switch (mode) {
            case 1: {
                if (!json.optBoolean("ok")) {
                    // A failed load shows the server's msg, or a translated fallback, and closes
                    // the screen.
                    UiHelper.showToast(json.optString("msg", UiHelper.translate("加载失败")));
                    activity.finish();
                } else {
                    activity.detail = json;
                    activity.favorite = json.optBoolean("fav");
                    activity.renderDetail();
                    JSONObject progressQuery = new JSONObject();
                    try {
                        progressQuery.put("type", activity.contentType);
                        progressQuery.put("id", activity.contentId);
                    } catch (Exception e) { }
                    ApiClient.getAsync("progress_get", progressQuery, true, new DetailLoadCallback(activity, 0));
                }
                return;
            }
            case 0: {
                // Progress is applied only when the reply is ok and ep is non-negative; a missing
                // ep defaults to -1 and is ignored. Rendering waits for detail, so progress that
                // arrives first only stores lastEpisode.
                if (json.optBoolean("ok") && json.optInt("ep", -1) >= 0) {
                    activity.lastEpisode = json.optInt("ep");
                    if (activity.detail != null) {
                        activity.renderDetail();
                    }
                }
                return;
            }
            default: {
                // A failed toggle leaves favorite unchanged and shows nothing.
                if (json.optBoolean("ok")) {
                    activity.favorite = json.optBoolean("fav");
                    UiHelper.showToast(UiHelper.translate(activity.favorite ? "已收藏" : "已取消"));
                    activity.renderDetail();
                }
                return;
            }
        }
    }
}
