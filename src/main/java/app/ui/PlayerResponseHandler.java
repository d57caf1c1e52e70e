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
    public PlayerResponseHandler(VideoPlayerActivity videoPlayerActivity, int i) {
        this.kind = i;
        this.activity = videoPlayerActivity;
    }

    /**
     * Playback restarts whether or not success is true, so the player is never left stopped after
     * this callback.
     */
    @Override
    public final void onResult(String message, boolean success) {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        if (success) {
            // On success the toast appends pendingPlay.epTitle to the translated prefix, so
            // pendingPlay must be non-null here.
            UiHelper.showToast(UiHelper.translate("电视已切到 ") + videoPlayerActivity.pendingPlay.epTitle);
            videoPlayerActivity.startPlayback();
            return;
        }
        // On failure the caller's message is shown unchanged before the same restart.
        UiHelper.showToast(message);
        videoPlayerActivity.startPlayback();
    }

    /**
     * Every branch except the default one dereferences response at once, so those branches expect
     * a non-null reply. The default branch accepts null and treats it as a failure.
     */
    @Override
    public final void onResponse(JSONObject response) {
        String str = "";
        VideoPlayerActivity videoPlayerActivity = this.activity;
        switch (this.kind) {
            case 0:
                if (response.optBoolean("ok")) {
                    // The position is kept only when the reply is for the episode now pending, so
                    // a late reply for an earlier episode cannot move lastTick. A missing ep reads
                    // as -1 and never matches a valid index.
                    if (response.optInt("ep", -1) == videoPlayerActivity.pendingPlay.ep) {
                        videoPlayerActivity.lastTick = response.optInt("position", 0);
                    }
                }
                // VideoPlayerTask kind 3 runs on the UI thread after every position reply, including
                // failed ones and ones for another episode.
                videoPlayerActivity.runOnUiThread(new VideoPlayerTask(videoPlayerActivity, 3));
                return;
            case 1:
                if (response.optBoolean("ok")) {
                    JSONObject item = response.optJSONObject("item");
                    if (item != null) {
                        // A missing item leaves the previous introText in place. An item with no
                        // intro gives an empty string, which the panel later replaces with a
                        // placeholder.
                        videoPlayerActivity.introText = item.optString("intro", "").trim();
                    }
                    videoPlayerActivity.isFavorite = response.optBoolean("fav");
                    // item is checked again because it can be null even when ok is true. In that
                    // case the category falls back to 0, which later keeps cat out of the
                    // recommendation request.
                    videoPlayerActivity.categoryId = item == null ? 0 : item.optInt("category", 0);
                    // The detail panel is only built once per activity
                    if (!videoPlayerActivity.detailsBuilt && videoPlayerActivity.detailPanel != null) {
                        // The flag is set before any view is built, so a second detail reply for
                        // this activity skips the whole block and only refreshes the fields above.
                        videoPlayerActivity.detailsBuilt = true;
                        JSONArray episodes = videoPlayerActivity.pendingPlay.eps;
                        // A null episode list counts as zero episodes.
                        int length = episodes == null ? 0 : episodes.length();
                        LinearLayout titlePanel = videoPlayerActivity.createCardLayout();
                        LinearLayout linearLayout = new LinearLayout(videoPlayerActivity);
                        linearLayout.setOrientation(0);
                        linearLayout.setGravity(16);
                        linearLayout.addView(videoPlayerActivity.createIconBadge(2131230967));
                        TextView textView = new TextView(videoPlayerActivity);
                        textView.setText(videoPlayerActivity.pendingPlay.title);
                        textView.setTextColor(UiHelper.getPrimaryTextColor());
                        textView.setTextSize(15.0f);
                        textView.setTypeface(null, 1);
                        textView.setMaxLines(1);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        linearLayout.addView(textView, new LinearLayout.LayoutParams(0, -2, 1.0f));
                        TextView textView2 = new TextView(videoPlayerActivity);
                        String valueOf = String.valueOf(videoPlayerActivity.pendingPlay.ep + 1);
                        // The total is the larger of the list length and the current episode
                        // number, so it never reads lower than the current one. For example, ep 4
                        // with no list gives 5/5, and ep 4 with 12 episodes gives 5/12.
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(UiHelper.translate("第") + valueOf + "/" + Math.max(length, videoPlayerActivity.pendingPlay.ep + 1) + UiHelper.translate("集"));
                        // The colour span starts at index 1 and covers valueOf's characters; for
                        // example, ep 9 gives "10" and the span [1, 3). It lines up with the
                        // number only while the translated prefix is one character long.
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(-14058241), 1, valueOf.length() + 1, 0);
                        textView2.setText(spannableStringBuilder);
                        textView2.setTextColor(UiHelper.getPrimaryTextColor());
                        textView2.setTextSize(13.0f);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                        layoutParams.leftMargin = UiHelper.dp(8.0f);
                        textView2.setLayoutParams(layoutParams);
                        linearLayout.addView(textView2);
                        titlePanel.addView(linearLayout);
                        videoPlayerActivity.detailPanel.addView(titlePanel);
                        LinearLayout introPanel = videoPlayerActivity.createCardLayout();
                        LinearLayout linearLayout2 = new LinearLayout(videoPlayerActivity);
                        linearLayout2.setOrientation(0);
                        linearLayout2.setGravity(16);
                        linearLayout2.addView(videoPlayerActivity.createIconBadge(2131230964));
                        TextView textView3 = new TextView(videoPlayerActivity);
                        textView3.setText(UiHelper.translate("电影介绍"));
                        textView3.setTextColor(UiHelper.getPrimaryTextColor());
                        textView3.setTextSize(14.0f);
                        textView3.setTypeface(null, 1);
                        linearLayout2.addView(textView3, new LinearLayout.LayoutParams(0, -2, 1.0f));
                        TextView textView4 = new TextView(videoPlayerActivity);
                        textView4.setText("▾");
                        textView4.setTextColor(UiHelper.getMutedColor());
                        textView4.setTextSize(14.0f);
                        linearLayout2.addView(textView4);
                        introPanel.addView(linearLayout2);
                        TextView textView5 = new TextView(videoPlayerActivity);
                        // An empty intro shows a translated placeholder instead.
                        textView5.setText(videoPlayerActivity.introText.isEmpty() ? UiHelper.translate("暂无简介") : videoPlayerActivity.introText);
                        textView5.setTextColor(-10064002);
                        textView5.setTextSize(13.0f);
                        textView5.setLineSpacing(0.0f, 1.4f);
                        textView5.setPadding(0, UiHelper.dp(8.0f), 0, 0);
                        // The intro body starts as GONE. The click listener on the header row
                        // toggles it and flips the arrow in textView4.
                        textView5.setVisibility(View.GONE);
                        introPanel.addView(textView5);
                        linearLayout2.setOnClickListener(new ToggleTextClickListener(textView5, textView4, 2));
                        // The top margin is set after addView, on the LayoutParams the panel now
                        // holds, so it applies to the intro panel as placed.
                        videoPlayerActivity.detailPanel.addView(introPanel, new LinearLayout.LayoutParams(-1, -2));
                        ((LinearLayout.LayoutParams) introPanel.getLayoutParams()).topMargin = UiHelper.dp(10.0f);
                        LinearLayout linearLayout3 = new LinearLayout(videoPlayerActivity);
                        linearLayout3.setOrientation(0);
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams2.topMargin = UiHelper.dp(12.0f);
                        linearLayout3.setLayoutParams(layoutParams2);
                        ViewGroup favoriteAction = videoPlayerActivity.createActionButton(videoPlayerActivity.isFavorite ? UiHelper.translate("已收藏") : UiHelper.translate("收藏"), 2131231007, new PlayerClickListener(videoPlayerActivity, 10));
                        // These casts rely on the layout createActionButton returns: child 0 is a
                        // ViewGroup whose first child is the icon, and child 1 is the label. The
                        // activity keeps these references so updateFavoriteButton can restyle the
                        // button later.
                        videoPlayerActivity.favoriteText = (TextView) favoriteAction.getChildAt(1);
                        videoPlayerActivity.favoriteIcon = (ImageView) ((ViewGroup) (videoPlayerActivity.favoriteButton = favoriteAction.getChildAt(0))).getChildAt(0);
                        // This runs only after the three references are stored, because it
                        // restyles them from the isFavorite value set above.
                        videoPlayerActivity.updateFavoriteButton();
                        linearLayout3.addView(favoriteAction);
                        linearLayout3.addView(videoPlayerActivity.createActionButton(UiHelper.translate("分享"), 2131230995, new PlayerClickListener(videoPlayerActivity, 11)));
                        linearLayout3.addView(videoPlayerActivity.createActionButton(UiHelper.translate("换线路"), 2131230993, new PlayerClickListener(videoPlayerActivity, 12)));
                        videoPlayerActivity.detailPanel.addView(linearLayout3);
                        TextView textView6 = new TextView(videoPlayerActivity);
                        textView6.setText(UiHelper.translate("为你推荐"));
                        textView6.setTextColor(UiHelper.getPrimaryTextColor());
                        textView6.setTextSize(15.0f);
                        textView6.setTypeface(null, 1);
                        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, -2);
                        layoutParams3.topMargin = UiHelper.dp(16.0f);
                        layoutParams3.bottomMargin = UiHelper.dp(8.0f);
                        textView6.setLayoutParams(layoutParams3);
                        videoPlayerActivity.detailPanel.addView(textView6);
                        RecyclerView recyclerView = new RecyclerView(videoPlayerActivity, null);
                        // Horizontal list (orientation 0). It starts empty and is filled by the
                        // recommendations request below.
                        recyclerView.setLayoutManager(new LinearLayoutManager(videoPlayerActivity, 0, false));
                        recyclerView.setClipToPadding(false);
                        recyclerView.setOverScrollMode(2);
                        recyclerView.setPadding(UiHelper.dp(2.0f), 0, UiHelper.dp(2.0f), 0);
                        videoPlayerActivity.detailPanel.addView(recyclerView);
                        JSONObject request = new JSONObject();
                        // A JSONException from put is swallowed, so the request is sent with
                        // whatever fields were already added.
                        try {
                            request.put("type", videoPlayerActivity.pendingPlay.type);
                            int category = videoPlayerActivity.categoryId;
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
                        ApiClient.getAsync("home", request, false, new ResponseHandler(videoPlayerActivity, recommendations, recyclerView, 2));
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
                    videoPlayerActivity.pendingPlay.urls = new String[]{url};
                    videoPlayerActivity.episodeIndex = 0;
                    UiHelper.showToast(UiHelper.translate("已自动更新失效地址，正在重试…"));
                    videoPlayerActivity.startPlayback();
                    return;
                }
                if (response != null && response.has("msg")) {
                    str = response.optString("msg", "");
                }
                // The server's msg is used when present and non-empty; otherwise a translated
                // generic failure text is shown. Playback is not restarted on this path.
                UiHelper.showToast(str.isEmpty() ? UiHelper.translate("播放失败，请稍后重试") : str);
                return;
            case 3:
                if (response.optBoolean("ok")) {
                    // The server's fav value decides the new state rather than a local flip, so
                    // repeated taps stay in step with the server.
                    videoPlayerActivity.isFavorite = response.optBoolean("fav");
                    videoPlayerActivity.updateFavoriteButton();
                    UiHelper.showToast(videoPlayerActivity.isFavorite ? UiHelper.translate("已收藏") : UiHelper.translate("已取消收藏"));
                    return;
                }
                // On failure isFavorite is left unchanged, and the toast shows msg or a translated
                // fallback.
                UiHelper.showToast(response.optString("msg", UiHelper.translate("操作失败")));
                return;
        }
    }
}
