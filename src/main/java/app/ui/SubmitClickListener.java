/*
 * Handles the submission screen's controls by action: switching between the movie and audiobook
 * forms, setting the pay mode, and validating and sending the form. Switching type resets the
 * title bar and rebuilds the form only when the type actually changes. Submission reads the
 * fields, stops at the first failed check with a toast, turns the episodes text into a JSON array,
 * and posts to one of two endpoints by contentType, with SubmitResponseCallback closing the screen
 * on success.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.peltarel.app.R;
import com.peltarel.app.SubmitActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SubmitClickListener implements View.OnClickListener {
    public final int action;
    public final SubmitActivity activity;

    public SubmitClickListener(SubmitActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SubmitActivity activity = this.activity;
        switch (action) {
            case 0:
                // A tap on the type already selected does nothing, so the form is not rebuilt.
                if (!"movie".equals(activity.contentType)) {
                    activity.contentType = "movie";
                    ((LinearLayout) activity.findViewById(R.id.title_bar)).removeAllViews();
                    ((LinearLayout) activity.findViewById(R.id.title_bar)).addView(
                        UiHelper.createTitleBar(activity, UiHelper.translate("🎬 投稿电影"))
                    );
                    activity.buildForm();
                    return;
                }
                return;
            case 1:
                if (!"novel".equals(activity.contentType)) {
                    activity.contentType = "novel";
                    ((LinearLayout) activity.findViewById(R.id.title_bar)).removeAllViews();
                    ((LinearLayout) activity.findViewById(R.id.title_bar)).addView(
                        UiHelper.createTitleBar(activity, UiHelper.translate("📖 投稿有声书"))
                    );
                    activity.buildForm();
                    return;
                }
                return;
            case 2:
                // The pay mode set here is later sent as status and decides whether a coin price
                // is required.
                activity.setPayMode("free");
                return;
            case 3:
                activity.setPayMode("vip");
                return;
            case 4:
                activity.setPayMode("coin");
                return;
            default:
                // listenType is read once and decides both how episodes are parsed and the
                // novel_type field.
                String currentListenType = activity.listenType;
                String title = activity.nameField.getText().toString().trim();
                String cover = activity.coverUrlField.getText().toString().trim();
                String intro = activity.introField.getText().toString().trim();
                String episodesContent = activity.episodesField.getText().toString().trim();
                // Checks run in order name, cover, episodes; intro may be empty.
                if (title.isEmpty()) {
                    UiHelper.showToast(UiHelper.translate("请输入名称"));
                    return;
                }
                if (cover.isEmpty()) {
                    UiHelper.showToast(UiHelper.translate("请输入封面图片链接"));
                    return;
                }
                if (episodesContent.isEmpty()) {
                    UiHelper.showToast(UiHelper.translate("请输入剧集内容"));
                    return;
                }

                int coinPrice = 0;
                if ("coin".equals(activity.payMode)) {
                    try {
                        // Blank or non-numeric text throws and leaves 0, which the check below
                        // rejects along with negative values.
                        coinPrice = Integer.parseInt(activity.coinPriceField.getText().toString().trim());
                    } catch (Exception e) {
                    }
                    if (coinPrice <= 0) {
                        UiHelper.showToast(UiHelper.translate("金币价格需大于 0"));
                        return;
                    }
                }

                JSONArray episodesArray = new JSONArray();
                try {
                    // Chapter text is used for novels whose listen type is not listen; movies and
                    // listen-type novels are read as URL lists.
                    if (!"movie".equals(activity.contentType) && !"listen".equals(currentListenType)) {
                        // text chapters are separated by blank lines
                        String[] chapters = episodesContent.split("\n\\s*\n");
                        for (int i = 0; i < chapters.length; i++) {
                            String chapterContent = chapters[i].trim();
                            if (!chapterContent.isEmpty()) {
                                JSONObject episodeObj = new JSONObject();
                                episodeObj.put("title", (i + 1) + UiHelper.translate("-章"));
                                episodeObj.put("content", chapterContent);
                                episodesArray.put(episodeObj);
                            }
                        }
                        if (episodesArray.length() == 0) {
                            UiHelper.showToast(UiHelper.translate("章节内容为空"));
                            return;
                        }
                    } else {
                        ArrayList<String> urls = new ArrayList<>();
                        String[] lines = episodesContent.split("\n");
                        for (String line : lines) {
                            String url = line.trim();
                            if (url.startsWith("http")) {
                                urls.add(url);
                            }
                        }
                        if (urls.isEmpty()) {
                            UiHelper.showToast(UiHelper.translate("没有有效地址（需以 http 开头）"));
                            return;
                        }
                        for (int i = 0; i < urls.size(); i++) {
                            JSONObject episodeObj = new JSONObject();
                            episodeObj.put("title", (i + 1) + UiHelper.translate("-集"));
                            episodeObj.put("url", urls.get(i));
                            episodesArray.put(episodeObj);
                        }
                    }
                } catch (Exception e) {
                }

                JSONObject requestBody = new JSONObject();
                try {
                    requestBody.put("title", title);
                    requestBody.put("cover", cover);
                    requestBody.put("intro", intro);
                    // status carries the pay mode; coin_price stays 0 unless the mode is coin.
                    requestBody.put("status", activity.payMode);
                    requestBody.put("coin_price", coinPrice);
                    requestBody.put("episodes", episodesArray);
                } catch (Exception e) {
                }

                // The toast shows before the type-specific fields are added and the request is
                // sent.
                UiHelper.showToast(UiHelper.translate("提交中…"));
                // Movies and novels go to different endpoints. Movies add year and region, novels
                // novel_type and author. The callback action records which kind was sent.
                if ("movie".equals(activity.contentType)) {
                    try {
                        requestBody.put("year", activity.yearField.getText().toString().trim());
                        requestBody.put("region", activity.regionField.getText().toString().trim());
                    } catch (Exception e) {
                    }
                    ApiClient.getAsync(
                        "submit_user_movie",
                        requestBody,
                        true,
                        new SubmitResponseCallback(activity, 0)
                    );
                    return;
                } else {
                    try {
                        requestBody.put("novel_type", currentListenType);
                        requestBody.put("author", activity.authorField.getText().toString().trim());
                    } catch (Exception e) {
                    }
                    ApiClient.getAsync(
                        "submit_user_novel",
                        requestBody,
                        true,
                        new SubmitResponseCallback(activity, 1)
                    );
                    return;
                }
        }
    }
}
