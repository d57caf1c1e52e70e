/*
 * Shows the detail page of one movie or novel entry; any type other than "novel" gets the video
 * layout. onCreate reads the type and id from the launching Intent, wires the toolbar buttons and
 * requests the "detail" endpoint. renderDetail turns the JSON held in detail into views,
 * rebuilding body_container on every call: the cover row, the intro, the chapter or episode list,
 * an optional VIP banner and a recommendations strip filled by a second "home" request. Playback
 * goes through showUnlockDialog and then playEpisode. When no user is logged in, the chosen
 * episode is parked in pendingEpisode and LoginActivity is opened with request code 41, and
 * onActivityResult resumes that episode after a successful login.
 */
package com.peltarel.app;

import app.ui.ButtonClickListener;
import app.ui.ApiClient;
import app.ui.UiHelper;
import app.ui.DetailDialogClickListener;
import app.ui.EpisodeAdapter;
import app.ui.PlayResponseHandler;
import app.ui.ResponseHandler;
import app.ui.DetailLoadCallback;
import app.ui.ToggleTextClickListener;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class DetailActivity extends AppCompatActivity {
    /**
     * Defaults to "movie". Every value other than "novel" gets the video layout: year and region
     * meta, a five-column episode grid and the VIP banner.
     */
    public String contentType = "movie";
    /**
     * Taken from the "id" extra, 0 when the extra is absent, and sent together with the type in
     * every detail and play request.
     */
    public int contentId;
    /**
     * Response JSON read by renderDetail under the keys "item", "eps" and, for novels, "gate". It
     * must be non-null before renderDetail runs, because renderDetail dereferences it directly.
     */
    public JSONObject detail;
    public LinearLayout container;
    /**
     * Replaced by a fresh layout on each render. The one built in onCreate only keeps the field
     * non-null until the first render.
     */
    public LinearLayout episodeList;
    /**
     * Read by renderDetail to set the star and label of the bottom favorite button. Nothing in
     * this class assigns it.
     */
    public boolean favorite = false;
    public int lastEpisode = -1;
    /**
     * Episode waiting for a login to finish, or -1 when none. It is set by playEpisode and
     * consumed once by onActivityResult.
     */
    public int pendingEpisode = -1;
    /**
     * Becomes true once the header image has been requested, so re-renders don't load it again.
     */
    public boolean coverLoaded = false;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        contentType = getIntent().getStringExtra("type");
        if (contentType == null) contentType = "movie";
        contentId = getIntent().getIntExtra("id", 0);

        container = findViewById(R.id.body_container);
        episodeList = new LinearLayout(this);
        episodeList.setOrientation(LinearLayout.VERTICAL);
        // Each toolbar button gets its own ButtonClickListener code (1 for back, 3 for share, 2
        // for favorite). renderDetail uses codes 0, 4 and 5 for the intro bar, the diamond tag and
        // the VIP button.
        findViewById(R.id.back_btn).setOnClickListener(new ButtonClickListener(this, 1));
        findViewById(R.id.share_btn).setOnClickListener(new ButtonClickListener(this, 3));
        findViewById(R.id.fav_btn).setOnClickListener(new ButtonClickListener(this, 2));
        // The request is asynchronous, so the body stays empty until its callback delivers a
        // result.
        loadDetail();
    }

    @Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 41 with RESULT_OK is handled. A cancelled login leaves pendingEpisode
        // set, so a later successful login still resumes that episode.
        if (requestCode == 41 && resultCode == RESULT_OK) {
            // 登录成功：刷新详情，并续播刚才点的集
            loadDetail();
            // The value is copied and reset before playing so the episode starts once. If the
            // session is still missing, playEpisode parks it again. The detail reload and the play
            // request run side by side.
            if (pendingEpisode >= 0) { int ep = pendingEpisode; pendingEpisode = -1; playEpisode(ep); }
        }
    }

    public final void loadDetail() {
        JSONObject query = new JSONObject();
        try { query.put("type", contentType); query.put("id", contentId); } catch (Exception ignored) {}
        // Credentials are sent only when the user is logged in. The DetailLoadCallback built with
        // code 1 receives the result.
        ApiClient.getAsync("detail", query, ApiClient.isLoggedIn(), new DetailLoadCallback(this, 1));
    }

    /**
     * Logged-out users go to LoginActivity with the same request code 41 that playback uses, so a
     * successful return reloads the detail. Logged-in users go straight to the member center.
     */
    public final void requireLogin() {
        if (!ApiClient.isLoggedIn()) {
            startActivityForResult(new Intent(this, LoginActivity.class), 41);
        } else {
            UiHelper.openMemberCenter(this);
        }
    }

    public final void renderDetail() {
        // Every earlier section is dropped first, so repeated renders never stack duplicate views.
        container.removeAllViews();
        JSONObject item = detail.optJSONObject("item");
        // Without an "item" object the body stays empty, and the intro-bar listener and the
        // favorite button state below are not updated either.
        if (item == null) return;
        JSONArray eps = detail.optJSONArray("eps");

        // detail_cover sits outside container and survives removeAllViews. Only URLs starting with
        // "http" are loaded; for any other value the flag stays false and a later render tries
        // again.
        if (!coverLoaded) {
            String headerUrl = item.optString("cover", "");
            if (headerUrl.startsWith("http")) {
                ((RequestBuilder) ((RequestBuilder) Glide.with(getApplicationContext()).load(headerUrl)
                        .override(480, 320))
                        .centerCrop())
                        .into((ImageView) findViewById(R.id.detail_cover));
                coverLoaded = true;
            }
        }

        // 封面行：封面大图 + 右侧信息
        LinearLayout top = new LinearLayout(this);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setPadding(UiHelper.dp(16), UiHelper.dp(10), UiHelper.dp(16), UiHelper.dp(6));
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(-1, -2);
        topParams.setMargins(0, UiHelper.dp(8), 0, UiHelper.dp(2));
        top.setLayoutParams(topParams);

        // 封面：白色圆角卡 + 阴影，封面本体圆角
        FrameLayout coverWrap = new FrameLayout(this);
        // The 124×166 dp white card holds a 118×160 dp image centred inside it, leaving a 3 dp rim
        // on each side above the 6 dp shadow.
        LinearLayout.LayoutParams coverWrapParams = new LinearLayout.LayoutParams(UiHelper.dp(124), UiHelper.dp(166));
        coverWrapParams.rightMargin = UiHelper.dp(13);
        coverWrap.setLayoutParams(coverWrapParams);
        coverWrap.setElevation(UiHelper.dp(6));
        GradientDrawable coverWrapBg = new GradientDrawable();
        coverWrapBg.setColor(0xFFFFFFFF);
        coverWrapBg.setCornerRadius(UiHelper.dp(18));
        coverWrap.setBackground(coverWrapBg);
        ImageView cover = new ImageView(this);
        FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(UiHelper.dp(118), UiHelper.dp(160), Gravity.CENTER);
        cover.setLayoutParams(coverParams);
        cover.setBackgroundColor(ContextCompat.getColor(this, R.color.cream2));
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Loads the same "cover" URL as the header, this time with 13 dp rounded corners and a
        // cross-fade. The cream2 colour shows while the image loads, or permanently when the URL
        // is not http.
        String coverUrl = item.optString("cover", "");
        if (coverUrl.startsWith("http")) {
            ((RequestBuilder) ((RequestBuilder) Glide.with(getApplicationContext()).load(coverUrl)
                    .transform(new RoundedCorners(UiHelper.dp(13))))
                    .placeholder(R.color.cream2))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(cover);
        }
        coverWrap.addView(cover);
        top.addView(coverWrap);

        LinearLayout right = new LinearLayout(this);
        right.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(item.optString("title", "")); titleView.setTextColor(ContextCompat.getColor(this, R.color.t_1)); titleView.setTextSize(19); titleView.setTypeface(null, Typeface.BOLD);
        right.addView(titleView);
        String status = item.optString("status", "free");
        // Example: status "coin" with coin_price 30 gives "30" plus the translated coin suffix,
        // and a missing coin_price gives 20. Any status other than "vip" or "coin" shows the free
        // label.
        String badge = "vip".equals(status) ? "VIP" : ("coin".equals(status) ? item.optInt("coin_price",20) + UiHelper.translate(" 金币") : UiHelper.translate("免费"));
        List<String> meta = new ArrayList<>();
        // Novels show only the author, other types the year and the mapped region. In both cases
        // the episode total is appended last.
        if ("novel".equals(contentType)) {
            String author = item.optString("author", "").trim();
            if (!author.isEmpty()) meta.add(author);
        } else {
            String year = item.optString("year", "").trim();
            String regRaw = item.optString("region", "").trim();
            String region = "";
            if (!regRaw.isEmpty()) {
                // A raw region equal to one of these eight keys is replaced by the translated
                // name. Any other value is shown as received.
                HashMap<String,String> regionNames = new HashMap<>();
                regionNames.put("\u062c\u06c7\u06ad\u06af\u0648", UiHelper.translate("中国"));
                regionNames.put("\u0626\u0627\u0645\u06d0\u0631\u0649\u0643\u0627", UiHelper.translate("美国"));
                regionNames.put("\u0643\u0648\u0631\u06d0\u064a\u06d5", UiHelper.translate("韩国"));
                regionNames.put("\u064a\u0627\u067e\u0648\u0646\u0649\u064a\u06d5", UiHelper.translate("日本"));
                regionNames.put("\u0626\u06d5\u0646\u06af\u0644\u0649\u064a\u06d5", UiHelper.translate("英国"));
                regionNames.put("\u062a\u0627\u064a\u0644\u0627\u0646\u062f", UiHelper.translate("泰国"));
                regionNames.put("\u06be\u0649\u0646\u062f\u0649\u0633\u062a\u0627\u0646", UiHelper.translate("印度"));
                regionNames.put("\u0641\u0649\u0631\u0627\u0646\u0633\u0649\u064a\u06d5", UiHelper.translate("法国"));
                region = regionNames.containsKey(regRaw) ? regionNames.get(regRaw) : regRaw;
            }
            if (!year.isEmpty()) meta.add(year); if (!region.isEmpty()) meta.add(region);
        }
        // Always appended; a missing total_eps shows as 0 followed by the translated suffix.
        meta.add(item.optInt("total_eps",0) + UiHelper.translate(" 集"));

        // —— 信息行：付费标签 + 元信息(灰) ——
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2); rowParams.topMargin = UiHelper.dp(8);
        row.setLayoutParams(rowParams);

        // Only status "free" gets the badge_free background. Every other status, unknown ones
        // included, gets badge_vip.
        TextView badgeView = new TextView(this); badgeView.setText(badge); badgeView.setTextSize(10.5f); badgeView.setTypeface(null, Typeface.BOLD); badgeView.setTextColor(0xFFFFFFFF); badgeView.setBackgroundResource("free".equals(status) ? R.drawable.badge_free : R.drawable.badge_vip); badgeView.setPadding(UiHelper.dp(8),UiHelper.dp(3),UiHelper.dp(8),UiHelper.dp(3)); row.addView(badgeView);

        // Joins the parts with " · ", so ["A", "12 集"] becomes "A · 12 集", and a single part gets
        // no separator.
        TextView metaView = new TextView(this); StringBuilder metaText = new StringBuilder(); for(int i=0;i<meta.size();i++){ if(i>0) metaText.append(" · "); metaText.append(meta.get(i)); }
        metaView.setText(metaText.toString()); metaView.setTextColor(ContextCompat.getColor(this, R.color.t_2)); metaView.setTextSize(12.5f); LinearLayout.LayoutParams metaParams = new LinearLayout.LayoutParams(-2,-2); metaParams.leftMargin = UiHelper.dp(8); metaView.setLayoutParams(metaParams); row.addView(metaView);
        right.addView(row);

        // 第二行：动态标签
        LinearLayout tagRow = new LinearLayout(this);
        tagRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams tagRowParams = new LinearLayout.LayoutParams(-2, -2);
        tagRowParams.topMargin = UiHelper.dp(12);
        tagRow.setLayoutParams(tagRowParams);

        if ("novel".equals(contentType)) {
            // The diamond tag depends on the top-level "gate" object in detail, not on item.
            JSONObject gate = detail.optJSONObject("gate");
            if (gate != null && gate.optBoolean("need_diamond")) {
                TextView diamondTag = createTag(R.color.diamond_pink, UiHelper.translate("💎 开通钻石会员"));
                diamondTag.setOnClickListener(new ButtonClickListener(this, 4));
                tagRow.addView(diamondTag);
            }
        } else {
            // Video types show the view-count tag only when listen_count is positive.
            int listenCount = item.optInt("listen_count", 0);
            if (listenCount > 0) {
                TextView listenTag = createTag(R.color.t_2, "🔥 " + listenCount + UiHelper.translate(" 人看过"));
                listenTag.setOnClickListener(null);  // 不可点，作纯展示
                tagRow.addView(listenTag);
            }
        }

        right.addView(tagRow);
        // Width 0 with weight 1 lets the info column fill whatever width is left beside the
        // fixed-size cover card.
        top.addView(right, new LinearLayout.LayoutParams(0, -2, 1f));
        container.addView(top);

        // —— 剧情简介（可展开）——
        {
            String intro = item.optString("intro", "").trim();
            String title = item.optString("title", "").trim();
            // The intro section is skipped when it is empty or exactly equals the title.
            if (!intro.isEmpty() && !intro.equals(title)) {
                container.addView(UiHelper.createSectionHeader(this, UiHelper.translate("剧情简介")));
                TextView introView = new TextView(this); introView.setText(intro); introView.setTextColor(ContextCompat.getColor(this, R.color.t_2)); introView.setTextSize(13.5f); introView.setLineSpacing(0,1.4f); introView.setPadding(UiHelper.dp(16),UiHelper.dp(2),UiHelper.dp(16),0); introView.setMaxLines(3);
                container.addView(introView);
                // The intro is clamped to three lines. The expand link appears only for intros
                // longer than 66 characters, a length check that does not measure the wrapped
                // lines.
                if (intro.length()>66) { TextView more = new TextView(this); more.setText(UiHelper.translate("展开全文 ▾")); more.setTextColor(ContextCompat.getColor(this, R.color.red)); more.setTextSize(13); more.setTypeface(null, Typeface.BOLD); more.setPadding(UiHelper.dp(16),UiHelper.dp(5),UiHelper.dp(16),UiHelper.dp(2)); more.setOnClickListener(new ToggleTextClickListener(introView, more, 0)); container.addView(more); }
            }
        }

        // The header count reads 0 when "eps" is missing, and in that case no list is added below
        // it.
        container.addView(UiHelper.createSectionHeader(this, UiHelper.translate("novel".equals(contentType) ? "章节" : "选集") + UiHelper.translate("（") + (eps==null?0:eps.length()) + UiHelper.translate("）")));
        // A new list holder is built for each render, because the previous one was removed with
        // the rest of the body.
        episodeList = new LinearLayout(this); episodeList.setOrientation(LinearLayout.VERTICAL);
        container.addView(episodeList);  // 选集区域
        if ("novel".equals(contentType)) {
            if (eps != null) {
                    // 章节列表：单列
            RecyclerView episodeRecycler = new RecyclerView(this, null);
            // Novels get a single-column vertical list built with adapter mode 2.
            episodeRecycler.setLayoutManager(new LinearLayoutManager(this));
            episodeRecycler.setAdapter(new EpisodeAdapter(this, eps, 2));
            episodeList.addView(episodeRecycler);
                }
        } else {
            if (eps != null) {
                // Video types get a five-column grid built with adapter mode 1.
                GridLayoutManager gridManager = new GridLayoutManager(this, 5);
                RecyclerView episodeRecycler = new RecyclerView(this, null);
                episodeRecycler.setLayoutManager(gridManager);
                episodeRecycler.setPadding(UiHelper.dp(10),0,UiHelper.dp(10),0);
                episodeRecycler.setAdapter(new EpisodeAdapter(this, eps, 1));
                episodeList.addView(episodeRecycler);
            }
        }

        // Set again on each render. The intro bar belongs to the activity layout, not to
        // container.
        findViewById(R.id.detail_intro_bar).setOnClickListener(new ButtonClickListener(this, 0));

        if (!"novel".equals(contentType)) {
            // Reuses the name gate but reads the user's "vip" object from UiHelper.userInfo. The
            // banner shows when user info isn't loaded, has no vip object, or has active set to
            // false.
            JSONObject gate = UiHelper.userInfo == null ? null : UiHelper.userInfo.optJSONObject("vip");
            if (gate == null || !gate.optBoolean("active")) {
                // —— 开通 VIP 入口 ——
                LinearLayout vipBar = new LinearLayout(this); vipBar.setOrientation(LinearLayout.HORIZONTAL); vipBar.setGravity(Gravity.CENTER_VERTICAL);
                GradientDrawable vipBarBg=new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,new int[]{0xFFF5B942,0xFFE2821F});vipBarBg.setCornerRadius(UiHelper.dp(16));vipBar.setBackground(vipBarBg);vipBar.setElevation(UiHelper.dp(3));vipBar.setPadding(UiHelper.dp(16),UiHelper.dp(13),UiHelper.dp(10),UiHelper.dp(13)); LinearLayout.LayoutParams vipBarParams = new LinearLayout.LayoutParams(-1,-2); vipBarParams.setMargins(UiHelper.dp(16),UiHelper.dp(16),UiHelper.dp(16),0); vipBar.setLayoutParams(vipBarParams);
                LinearLayout vipTexts=new LinearLayout(this); vipTexts.setOrientation(LinearLayout.VERTICAL); vipTexts.setLayoutParams(new LinearLayout.LayoutParams(0,-2,1));
                TextView vipTitle=new TextView(this); vipTitle.setText(UiHelper.translate("开通黄金会员")); vipTitle.setTextColor(0xFFFFFFFF); vipTitle.setTextSize(14.5f); vipTitle.setTypeface(null,Typeface.BOLD); vipTexts.addView(vipTitle);
                TextView vipSubtitle=new TextView(this); vipSubtitle.setText(UiHelper.translate("全站影视 · 有声书免费看")); vipSubtitle.setTextColor(0xD9FFFFFF); vipSubtitle.setTextSize(11); vipSubtitle.setPadding(0,UiHelper.dp(3),0,0); vipTexts.addView(vipSubtitle);
                vipBar.addView(vipTexts);
                TextView vipButton=new TextView(this); vipButton.setText(UiHelper.translate("立即开通") + " ›"); vipButton.setTextColor(0xFFFFFFFF); vipButton.setTextSize(12.5f); vipButton.setTypeface(null,Typeface.BOLD); vipButton.setGravity(Gravity.CENTER);
                GradientDrawable btnBg=new GradientDrawable();btnBg.setColor(0x38FFFFFF);btnBg.setStroke(UiHelper.dp(1),0x66FFFFFF);btnBg.setCornerRadius(UiHelper.dp(99));vipButton.setBackground(btnBg);vipButton.setPadding(UiHelper.dp(14),UiHelper.dp(8),UiHelper.dp(14),UiHelper.dp(8));
                // ButtonClickListener code 5 handles the tap, and bindTouchFeedback adds a pressed
                // effect to the pill button.
                vipButton.setOnClickListener(new ButtonClickListener(this, 5)); UiHelper.bindTouchFeedback(vipButton); vipBar.addView(vipButton);
                container.addView(vipBar);
            }
        }

        // === 相关推荐：影视必推；小说仅在有分类时推 ===
        if (item.optInt("category", 0) > 0 || !"novel".equals(contentType)) {
            LinearLayout recHeader = UiHelper.createSectionHeader(this, UiHelper.translate("相关推荐"));
            container.addView(recHeader);
            RecyclerView recList = new RecyclerView(this, null);
            recList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            recList.setClipToPadding(false);
            recList.setPadding(UiHelper.dp(8), 0, UiHelper.dp(8), 0);
            container.addView(recList);
            // The query uses the same type, filters by category only when it is positive, and asks
            // for the first page of 12. It is sent without credentials, and the handler receives
            // both the header and the list.
            JSONObject recQuery = new JSONObject();
            try { recQuery.put("type", contentType);
                  if (item.optInt("category", 0) > 0) recQuery.put("cat", item.optInt("category", 0));
                  recQuery.put("page", 1); recQuery.put("per", 12);
            } catch (Exception ignored) {}
            ApiClient.getAsync("home", recQuery, false, new ResponseHandler(this, recHeader, recList, 0));
        }

        // 底部收藏按钮状态
        TextView favBtn = findViewById(R.id.action_favorite);
        TextView favText = findViewById(R.id.action_fav_text);
        // Reflects the favorite field at render time. The bottom buttons live outside container,
        // so they are updated in place rather than rebuilt.
        favBtn.setText(favorite ? "★" : "☆");
        favBtn.setTextColor(ContextCompat.getColor(this, favorite ? R.color.red : R.color.t_2));
        favText.setText(UiHelper.translate(favorite ? "已收藏" : "收藏")); favText.setTextColor(ContextCompat.getColor(this, favorite ? R.color.red : R.color.t_2));
    }

    /**
     * Builds a pill-shaped tag in the given colour. The 8 dp right margin spaces out consecutive
     * tags in a row, and callers attach any click listener themselves.
     */
    public final TextView createTag(int colorResId, String text) {
        TextView tag = new TextView(this);
        tag.setText(text);
        tag.setTextSize(12.5f);
        tag.setTextColor(ContextCompat.getColor(this, colorResId));
        tag.setBackgroundResource(R.drawable.bg_tag_light);
        tag.setPadding(UiHelper.dp(12), UiHelper.dp(7), UiHelper.dp(12), UiHelper.dp(7));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = UiHelper.dp(8);
        tag.setLayoutParams(lp);
        return tag;
    }

    public final void playEpisode(int episode) {
        // Login is checked first. The requested episode is remembered so that onActivityResult can
        // replay it after a successful login.
        if (!ApiClient.isLoggedIn()) {
            pendingEpisode = episode;
            UiHelper.showToast(UiHelper.translate("请先登录后观看"));
            startActivityForResult(new Intent(this, LoginActivity.class), 41);
            return;
        }
        JSONObject query = new JSONObject();
        try { query.put("type", contentType); query.put("id", contentId); query.put("ep", episode); } catch (Exception ignored) {}
        // Always sent with credentials. PlayResponseHandler receives the episode number along with
        // this activity.
        ApiClient.getAsync("play", query, true, new PlayResponseHandler(episode, 0, this));
    }

    /**
     * Chooses between playing at once and showing a purchase or membership dialog, based on the
     * episode's JSON.
     */
    public static void showUnlockDialog(DetailActivity activity, JSONObject ep, int episode) {
        // An episode that is not locked plays immediately, whatever its status.
        if (!ep.optBoolean("locked")) { activity.playEpisode(episode); return; }
        String status = ep.optString("status", "free");
        // A locked episode still plays only when all three conditions hold: not a novel, can_trial
        // true and status "vip". A locked "coin" episode or a locked novel chapter falls into the
        // dialog.
        if ("novel".equals(activity.contentType) || !ep.optBoolean("can_trial") || !"vip".equals(status)) {
            String msg;
            if ("vip".equals(status)) {
                msg = UiHelper.translate("该集为会员专享，请先开通会员");
            } else {
                // Example: price 30 yields the translated prefix, then 30, then the web-purchase
                // suffix; a missing price shows 20.
                msg = UiHelper.translate("该内容需 ") + ep.optInt("price", 20) + UiHelper.translate(" 金币购买（网页端）");
            }
            boolean coinPurchase = !"vip".equals(status);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertTheme); builder.setMessage(msg);
            // Both dialog variants use DetailDialogClickListener code 0; only the button label
            // changes with coinPurchase. The cancel button has no listener and just dismisses the
            // dialog.
            builder.setPositiveButton(coinPurchase ? UiHelper.translate("去网页购买") : UiHelper.translate("去开通会员"), new DetailDialogClickListener(activity, 0));
            builder.setNegativeButton(UiHelper.translate("取消"), null); builder.show(); return;
        }
        // VIP会员可试看，直接播放（不弹窗）
        activity.playEpisode(episode);
    }
}
