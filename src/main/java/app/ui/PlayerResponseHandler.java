/*
 * Handles the replies that VideoPlayerActivity's network calls deliver, and kind chooses which
 * reply one instance expects. Kind 0 takes a playback-position reply. Kind 1 takes a title-detail
 * reply: it fills the activity's fields, builds the detail panel once and requests
 * recommendations. Kind 3 takes a favorite-toggle reply, and every other kind takes a
 * replacement-URL reply after a failed stream. onResult shows a message built from the episode
 * title or the given message, then restarts playback in both cases. Every branch reads and writes
 * fields on the same activity, so each assumes pendingPlay still holds the title the request was
 * made for.
 */
package app.ui;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltarel.app.VideoPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlayerResponseHandler implements JsonCallback, ResultCallback {
    /**
     * Selects the branch of onResponse. Values 0, 1 and 3 have their own cases, and any other
     * value falls to the default case.
     */
    public final int kind;

    public final VideoPlayerActivity activity;

    /**
     * One instance can serve either interface, but only onResponse reads kind; onResult ignores
     * it.
     */
    public PlayerResponseHandler(VideoPlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Playback restarts whether or not success is true, so the player is never left stopped after
     * this callback.
     */
    @Override
    public final void onResult(String message, boolean success) {
        VideoPlayerActivity activity = this.activity;
        if (success) {
            // On success the toast appends pendingPlay.epTitle to the translated prefix, so
            // pendingPlay must be non-null here.
            UiHelper.showToast(UiHelper.translate("电视已切到 ") + activity.pendingPlay.epTitle);
            activity.startPlayback();
            return;
        }
        // On failure the caller's message is shown unchanged before the same restart.
        UiHelper.showToast(message);
        activity.startPlayback();
    }

    /**
     * Every branch except the default one dereferences response at once, so those branches expect
     * a non-null reply. The default branch accepts null and treats it as a failure.
     */
    @Override
    public final void onResponse(JSONObject response) {
        String message = "";
        VideoPlayerActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                if (response.optBoolean("ok")) {
                    // The position is kept only when the reply is for the episode now pending, so
                    // a late reply for an earlier episode cannot move resumeSeconds. A missing ep reads
                    // as -1 and never matches a valid index.
                    if (response.optInt("ep", -1) == activity.pendingPlay.ep) {
                        activity.resumeSeconds = response.optInt("position", 0);
                    }
                }
                // VideoPlayerTask mode 3 runs on the UI thread after every position reply, including
                // failed ones and ones for another episode.
                activity.runOnUiThread(new VideoPlayerTask(activity, 3));
                return;
            case 1:
                if (response.optBoolean("ok")) {
                    JSONObject item = response.optJSONObject("item");
                    if (item != null) {
                        // A missing item leaves the previous introText in place. An item with no
                        // intro gives an empty string, which the panel later replaces with a
                        // placeholder.
                        activity.introText = item.optString("intro", "").trim();
                    }
                    activity.isFavorite = response.optBoolean("fav");
                    // item is checked again because it can be null even when ok is true. In that
                    // case the category falls back to 0, which later keeps cat out of the
                    // recommendation request.
                    activity.categoryId = item == null ? 0 : item.optInt("category", 0);
                    // The detail panel is only built once per activity
                    if (!activity.detailsBuilt && activity.detailPanel != null) {
                        // The flag is set before any view is built, so a second detail reply for
                        // this activity skips the whole block and only refreshes the fields above.
                        activity.detailsBuilt = true;
                        JSONArray episodes = activity.pendingPlay.eps;
                        // A null episode list counts as zero episodes.
                        int episodeCount = episodes == null ? 0 : episodes.length();
                        LinearLayout titlePanel = activity.createCardLayout();
                        LinearLayout titleRow = new LinearLayout(activity);
                        titleRow.setOrientation(0);
                        titleRow.setGravity(16);
                        titleRow.addView(activity.createIconBadge(2131230967));
                        TextView titleView = new TextView(activity);
                        titleView.setText(activity.pendingPlay.title);
                        titleView.setTextColor(UiHelper.getPrimaryTextColor());
                        titleView.setTextSize(15.0f);
                        titleView.setTypeface(null, 1);
                        titleView.setMaxLines(1);
                        titleView.setEllipsize(TextUtils.TruncateAt.END);
                        titleRow.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1.0f));
                        TextView episodeView = new TextView(activity);
                        String episodeNumber = String.valueOf(activity.pendingPlay.ep + 1);
                        // The total is the larger of the list length and the current episode
                        // number, so it never reads lower than the current one. For example, ep 4
                        // with no list gives 5/5, and ep 4 with 12 episodes gives 5/12.
                        SpannableStringBuilder episodeText = new SpannableStringBuilder(UiHelper.translate("第") + episodeNumber + "/" + Math.max(episodeCount, activity.pendingPlay.ep + 1) + UiHelper.translate("集"));
                        // The colour span starts at index 1 and covers episodeNumber's characters; for
                        // example, ep 9 gives "10" and the span [1, 3). It lines up with the
                        // number only while the translated prefix is one character long.
                        episodeText.setSpan(new ForegroundColorSpan(-14058241), 1, episodeNumber.length() + 1, 0);
                        episodeView.setText(episodeText);
                        episodeView.setTextColor(UiHelper.getPrimaryTextColor());
                        episodeView.setTextSize(13.0f);
                        LinearLayout.LayoutParams episodeParams = new LinearLayout.LayoutParams(-2, -2);
                        episodeParams.leftMargin = UiHelper.dp(8.0f);
                        episodeView.setLayoutParams(episodeParams);
                        titleRow.addView(episodeView);
                        titlePanel.addView(titleRow);
                        activity.detailPanel.addView(titlePanel);
                        LinearLayout introPanel = activity.createCardLayout();
                        LinearLayout introHeader = new LinearLayout(activity);
                        introHeader.setOrientation(0);
                        introHeader.setGravity(16);
                        introHeader.addView(activity.createIconBadge(2131230964));
                        TextView introTitle = new TextView(activity);
                        introTitle.setText(UiHelper.translate("电影介绍"));
                        introTitle.setTextColor(UiHelper.getPrimaryTextColor());
                        introTitle.setTextSize(14.0f);
                        introTitle.setTypeface(null, 1);
                        introHeader.addView(introTitle, new LinearLayout.LayoutParams(0, -2, 1.0f));
                        TextView introArrow = new TextView(activity);
                        introArrow.setText("▾");
                        introArrow.setTextColor(UiHelper.getMutedColor());
                        introArrow.setTextSize(14.0f);
                        introHeader.addView(introArrow);
                        introPanel.addView(introHeader);
                        TextView introBody = new TextView(activity);
                        // An empty intro shows a translated placeholder instead.
                        introBody.setText(activity.introText.isEmpty() ? UiHelper.translate("暂无简介") : activity.introText);
                        introBody.setTextColor(-10064002);
                        introBody.setTextSize(13.0f);
                        introBody.setLineSpacing(0.0f, 1.4f);
                        introBody.setPadding(0, UiHelper.dp(8.0f), 0, 0);
                        // The intro body starts as GONE. The click listener on the header row
                        // toggles it and flips the arrow in introArrow.
                        introBody.setVisibility(View.GONE);
                        introPanel.addView(introBody);
                        introHeader.setOnClickListener(new ToggleTextClickListener(introBody, introArrow, 2));
                        // The top margin is set after addView, on the LayoutParams the panel now
                        // holds, so it applies to the intro panel as placed.
                        activity.detailPanel.addView(introPanel, new LinearLayout.LayoutParams(-1, -2));
                        ((LinearLayout.LayoutParams) introPanel.getLayoutParams()).topMargin = UiHelper.dp(10.0f);
                        LinearLayout actionRow = new LinearLayout(activity);
                        actionRow.setOrientation(0);
                        LinearLayout.LayoutParams actionRowParams = new LinearLayout.LayoutParams(-1, -2);
                        actionRowParams.topMargin = UiHelper.dp(12.0f);
                        actionRow.setLayoutParams(actionRowParams);
                        ViewGroup favoriteAction = activity.createActionButton(activity.isFavorite ? UiHelper.translate("已收藏") : UiHelper.translate("收藏"), 2131231007, new PlayerClickListener(activity, 10));
                        // These casts rely on the layout createActionButton returns: child 0 is a
                        // ViewGroup whose first child is the icon, and child 1 is the label. The
                        // activity keeps these references so updateFavoriteButton can restyle the
                        // button later.
                        activity.favoriteText = (TextView) favoriteAction.getChildAt(1);
                        activity.favoriteIcon = (ImageView) ((ViewGroup) (activity.favoriteButton = favoriteAction.getChildAt(0))).getChildAt(0);
                        // This runs only after the three references are stored, because it
                        // restyles them from the isFavorite value set above.
                        activity.updateFavoriteButton();
                        actionRow.addView(favoriteAction);
                        actionRow.addView(activity.createActionButton(UiHelper.translate("分享"), 2131230995, new PlayerClickListener(activity, 11)));
                        actionRow.addView(activity.createActionButton(UiHelper.translate("换线路"), 2131230993, new PlayerClickListener(activity, 12)));
                        activity.detailPanel.addView(actionRow);
                        TextView recommendTitle = new TextView(activity);
                        recommendTitle.setText(UiHelper.translate("为你推荐"));
                        recommendTitle.setTextColor(UiHelper.getPrimaryTextColor());
                        recommendTitle.setTextSize(15.0f);
                        recommendTitle.setTypeface(null, 1);
                        LinearLayout.LayoutParams recommendTitleParams = new LinearLayout.LayoutParams(-2, -2);
                        recommendTitleParams.topMargin = UiHelper.dp(16.0f);
                        recommendTitleParams.bottomMargin = UiHelper.dp(8.0f);
                        recommendTitle.setLayoutParams(recommendTitleParams);
                        activity.detailPanel.addView(recommendTitle);
                        RecyclerView recommendList = new RecyclerView(activity, null);
                        // Horizontal list (orientation 0). It starts empty and is filled by the
                        // recommendations request below.
                        recommendList.setLayoutManager(new LinearLayoutManager(activity, 0, false));
                        recommendList.setClipToPadding(false);
                        recommendList.setOverScrollMode(2);
                        recommendList.setPadding(UiHelper.dp(2.0f), 0, UiHelper.dp(2.0f), 0);
                        activity.detailPanel.addView(recommendList);
                        JSONObject request = new JSONObject();
                        // A JSONException from put is swallowed, so the request is sent with
                        // whatever fields were already added.
                        try {
                            request.put("type", activity.pendingPlay.type);
                            int category = activity.categoryId;
                            // Only a positive category narrows the request. A 0 from a missing
                            // item leaves cat out.
                            if (category > 0) {
                                request.put("cat", category);
                            }
                            request.put("page", 1);
                            request.put("per", 12);
                        } catch (Exception unused) {
                        }
                        JSONArray recommendations = new JSONArray();
                        // The empty array and the RecyclerView go to ResponseHandler mode 2, which
                        // receives the "home" reply for page 1 with 12 items per page.
                        ApiClient.getAsync("home", request, false, new ResponseHandler(activity, recommendations, recommendList, 2));
                        return;
                    }
                    return;
                }
                // When ok is false nothing is updated and the panel is not built, so a later reply
                // with ok can still build it.
                return;
            // Reached for kind 2 and any unlisted kind. Java still matches case 3 below even
            // though default is written first.
            default:
                String url;
                // A null response gives an empty url, which falls through to the failure toast.
                if (response != null) {
                    url = response.optString("url", "");
                } else {
                    url = "";
                }
                if (response != null && response.optBoolean("ok") && !url.isEmpty()) {
                    // The new address replaces every route with a single one. episodeIndex is
                    // reset to 0 so it stays inside the one-element array before playback
                    // restarts.
                    activity.pendingPlay.urls = new String[]{url};
                    activity.lineIndex = 0;
                    UiHelper.showToast(UiHelper.translate("已自动更新失效地址，正在重试…"));
                    activity.startPlayback();
                    return;
                }
                if (response != null && response.has("msg")) {
                    message = response.optString("msg", "");
                }
                // The server's msg is used when present and non-empty; otherwise a translated
                // generic failure text is shown. Playback is not restarted on this path.
                UiHelper.showToast(message.isEmpty() ? UiHelper.translate("播放失败，请稍后重试") : message);
                return;
            case 3:
                if (response.optBoolean("ok")) {
                    // The server's fav value decides the new state rather than a local flip, so
                    // repeated taps stay in step with the server.
                    activity.isFavorite = response.optBoolean("fav");
                    activity.updateFavoriteButton();
                    UiHelper.showToast(activity.isFavorite ? UiHelper.translate("已收藏") : UiHelper.translate("已取消收藏"));
                    return;
                }
                // On failure isFavorite is left unchanged, and the toast shows msg or a translated
                // fallback.
                UiHelper.showToast(response.optString("msg", UiHelper.translate("操作失败")));
                return;
        }
    }
}
