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

import org.json.JSONArray;
import org.json.JSONObject;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class DetailActivity extends AppCompatActivity {
    public String contentType = "movie";
    public int contentId;
    public JSONObject detail;
    public LinearLayout container;
    public LinearLayout episodeList;
    public boolean favorite = false;
    public int lastEpisode = -1;
    public int pendingEpisode = -1;
    public boolean coverLoaded = false;

    @Override public final void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_detail);
        // A missing type falls back to "movie" and a missing id to 0.
        contentType = getIntent().getStringExtra("type");
        if (contentType == null) contentType = "movie";
        contentId = getIntent().getIntExtra("id", 0);

        container = findViewById(R.id.body_container);
        episodeList = new LinearLayout(this);
        episodeList.setOrientation(LinearLayout.VERTICAL);
        findViewById(R.id.back_btn).setOnClickListener(new ButtonClickListener(this, 1));
        findViewById(R.id.share_btn).setOnClickListener(new ButtonClickListener(this, 3));
        findViewById(R.id.fav_btn).setOnClickListener(new ButtonClickListener(this, 2));
        loadDetail();
    }

    @Override public final void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // 41 is the request code both login launches use, so only a successful return from that
        // login screen reloads the page.
        if (req == 41 && res == RESULT_OK) {
            // 登录成功：刷新详情，并续播刚才点的集
            loadDetail();
            // The pending episode is copied and reset to -1 before playing. If playEpisode finds
            // the user still logged out, it can store it again without the old value causing a
            // repeat.
            if (pendingEpisode >= 0) { int ep = pendingEpisode; pendingEpisode = -1; playEpisode(ep); }
        }
    }

    public final void loadDetail() {
        JSONObject q = new JSONObject();
        try { q.put("type", contentType); q.put("id", contentId); } catch (Exception ignored) {}
        // The detail request carries the login flag, so logged-in users get their own view of the
        // content.
        ApiClient.request("detail", q, ApiClient.isLoggedIn(), new DetailLoadCallback(this, 1));
    }

    public final void requireLogin() {
        if (!ApiClient.isLoggedIn()) {
            startActivityForResult(new Intent(this, LoginActivity.class), 41);
        } else {
            UiHelper.openMemberCenter(this);
        }
    }

    public final void renderDetail() {
        // Clearing first lets a reload redraw without duplicating sections.
        container.removeAllViews();
        JSONObject item = detail.optJSONObject("item");
        // Without an "item" object the page body stays empty.
        if (item == null) return;
        JSONArray eps = detail.optJSONArray("eps");

        // renderDetail runs again after every reload, and this flag keeps the header cover from
        // being requested more than once.
        if (!coverLoaded) {
            String cov = item.optString("cover", "");
            // Only values starting with "http" are loaded. An empty or missing cover leaves the
            // view as it is and allows a later render to retry.
            if (cov.startsWith("http")) {
                ((RequestBuilder) ((RequestBuilder) Glide.with(getApplicationContext()).load(cov)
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
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(-1, -2);
        tlp.setMargins(0, UiHelper.dp(8), 0, UiHelper.dp(2));
        top.setLayoutParams(tlp);

        // 封面：白色圆角卡 + 阴影，封面本体圆角
        FrameLayout coverWrap = new FrameLayout(this);
        LinearLayout.LayoutParams cwp = new LinearLayout.LayoutParams(UiHelper.dp(124), UiHelper.dp(166));
        cwp.rightMargin = UiHelper.dp(13);
        coverWrap.setLayoutParams(cwp);
        coverWrap.setElevation(UiHelper.dp(6));
        GradientDrawable cb = new GradientDrawable();
        cb.setColor(0xFFFFFFFF);
        cb.setCornerRadius(UiHelper.dp(18));
        coverWrap.setBackground(cb);
        ImageView cover = new ImageView(this);
        FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(UiHelper.dp(118), UiHelper.dp(160), Gravity.CENTER);
        cover.setLayoutParams(clp);
        cover.setBackgroundColor(ContextCompat.getColor(this, R.color.cream2));
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String cov2 = item.optString("cover", "");
        if (cov2.startsWith("http")) {
            ((RequestBuilder) ((RequestBuilder) Glide.with(getApplicationContext()).load(cov2)
                    .transform(new RoundedCorners(UiHelper.dp(13))))
                    .placeholder(R.color.cream2))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(cover);
        }
        coverWrap.addView(cover);
        top.addView(coverWrap);

        LinearLayout right = new LinearLayout(this);
        right.setOrientation(LinearLayout.VERTICAL);
        TextView t = new TextView(this);
        t.setText(item.optString("title", "")); t.setTextColor(ContextCompat.getColor(this, R.color.t_1)); t.setTextSize(19); t.setTypeface(null, android.graphics.Typeface.BOLD);
        right.addView(t);
        String st = item.optString("status", "free");
        // The badge is "VIP" for "vip" and the coin price for "coin" (default 20, e.g. coin_price
        // 30 gives "30 金币"). Any other status, or none, shows the free text.
        String badge = "vip".equals(st) ? "VIP" : ("coin".equals(st) ? item.optInt("coin_price",20) + UiHelper.translate(" 金币") : UiHelper.translate("免费"));
        java.util.List<String> meta = new java.util.ArrayList<>();
        if ("novel".equals(contentType)) {
            String auth = item.optString("author", "").trim();
            if (!auth.isEmpty()) meta.add(auth);
        } else {
            String year = item.optString("year", "").trim();
            String regRaw = item.optString("region", "").trim();
            String reg = "";
            if (!regRaw.isEmpty()) {
                // Known raw region strings are replaced with translated names; unknown values are
                // shown unchanged.
                java.util.HashMap<String,String> rm = new java.util.HashMap<>();
                rm.put("\u062c\u06c7\u06ad\u06af\u0648", UiHelper.translate("中国"));
                rm.put("\u0626\u0627\u0645\u06d0\u0631\u0649\u0643\u0627", UiHelper.translate("美国"));
                rm.put("\u0643\u0648\u0631\u06d0\u064a\u06d5", UiHelper.translate("韩国"));
                rm.put("\u064a\u0627\u067e\u0648\u0646\u0649\u064a\u06d5", UiHelper.translate("日本"));
                rm.put("\u0626\u06d5\u0646\u06af\u0644\u0649\u064a\u06d5", UiHelper.translate("英国"));
                rm.put("\u062a\u0627\u064a\u0644\u0627\u0646\u062f", UiHelper.translate("泰国"));
                rm.put("\u06be\u0649\u0646\u062f\u0649\u0633\u062a\u0627\u0646", UiHelper.translate("印度"));
                rm.put("\u0641\u0649\u0631\u0627\u0646\u0633\u0649\u064a\u06d5", UiHelper.translate("法国"));
                reg = rm.containsKey(regRaw) ? rm.get(regRaw) : regRaw;
            }
            // Year comes first, then region; empty parts are skipped so no stray separator
            // appears.
            if (!year.isEmpty()) meta.add(year); if (!reg.isEmpty()) meta.add(reg);
        }
        // The episode count is always appended, so meta is never empty; a missing total_eps shows
        // 0.
        meta.add(item.optInt("total_eps",0) + UiHelper.translate(" 集"));

        // —— 信息行：付费标签 + 元信息(灰) ——
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(-1, -2); rp.topMargin = UiHelper.dp(8);
        row.setLayoutParams(rp);

        // Only the exact status "free" gets the free background; every other status uses the VIP
        // background.
        TextView bd = new TextView(this); bd.setText(badge); bd.setTextSize(10.5f); bd.setTypeface(null, android.graphics.Typeface.BOLD); bd.setTextColor(0xFFFFFFFF); bd.setBackgroundResource("free".equals(st) ? R.drawable.badge_free : R.drawable.badge_vip); bd.setPadding(UiHelper.dp(8),UiHelper.dp(3),UiHelper.dp(8),UiHelper.dp(3)); row.addView(bd);

        // The parts are joined with " · ", e.g. year, region and "12 集" become "2020 · X · 12 集".
        TextView metaTv = new TextView(this); StringBuilder mb = new StringBuilder(); for(int i=0;i<meta.size();i++){ if(i>0) mb.append(" · "); mb.append(meta.get(i)); }
        metaTv.setText(mb.toString()); metaTv.setTextColor(ContextCompat.getColor(this, R.color.t_2)); metaTv.setTextSize(12.5f); LinearLayout.LayoutParams mpl = new LinearLayout.LayoutParams(-2,-2); mpl.leftMargin = UiHelper.dp(8); metaTv.setLayoutParams(mpl); row.addView(metaTv);
        right.addView(row);

        // 第二行：动态标签
        LinearLayout tagRow = new LinearLayout(this);
        tagRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams trp = new LinearLayout.LayoutParams(-2, -2);
        trp.topMargin = UiHelper.dp(12);
        tagRow.setLayoutParams(trp);

        if ("novel".equals(contentType)) {
            JSONObject gate = detail.optJSONObject("gate");
            if (gate != null && gate.optBoolean("need_diamond")) {
                TextView dTag = createTag(R.color.diamond_pink, UiHelper.translate("💎 开通钻石会员"));
                dTag.setOnClickListener(new ButtonClickListener(this, 4));
                tagRow.addView(dTag);
            }
        } else {
            int lc = item.optInt("listen_count", 0);
            if (lc > 0) {
                TextView lcTag = createTag(R.color.t_2, "🔥 " + lc + UiHelper.translate(" 人看过"));
                // The view-count tag is display only.
                lcTag.setOnClickListener(null);  // 不可点，作纯展示
                tagRow.addView(lcTag);
            }
        }

        right.addView(tagRow);
        top.addView(right, new LinearLayout.LayoutParams(0, -2, 1f));
        container.addView(top);

        // —— 剧情简介（可展开）——
        {
            String intro = item.optString("intro", "").trim();
            String ttlRaw = item.optString("title", "").trim();
            // The synopsis section is skipped when the intro is empty or just repeats the title.
            if (!intro.isEmpty() && !intro.equals(ttlRaw)) {
                container.addView(UiHelper.createSectionHeader(this, UiHelper.translate("剧情简介")));
                TextView st2 = new TextView(this); st2.setText(intro); st2.setTextColor(ContextCompat.getColor(this, R.color.t_2)); st2.setTextSize(13.5f); st2.setLineSpacing(0,1.4f); st2.setPadding(UiHelper.dp(16),UiHelper.dp(2),UiHelper.dp(16),0); st2.setMaxLines(3);
                container.addView(st2);
                // The expand toggle appears only past 66 characters; shorter intros stay within
                // the three-line limit.
                if (intro.length()>66) { TextView more = new TextView(this); more.setText(UiHelper.translate("展开全文 ▾")); more.setTextColor(ContextCompat.getColor(this, R.color.red)); more.setTextSize(13); more.setTypeface(null, android.graphics.Typeface.BOLD); more.setPadding(UiHelper.dp(16),UiHelper.dp(5),UiHelper.dp(16),UiHelper.dp(2)); more.setOnClickListener(new ToggleTextClickListener(st2, more, 0)); container.addView(more); }
            }
        }

        // The header count shows 0 when the server sends no episode array.
        container.addView(UiHelper.createSectionHeader(this, UiHelper.translate("novel".equals(contentType) ? "章节" : "选集") + UiHelper.translate("（") + (eps==null?0:eps.length()) + UiHelper.translate("）")));
        episodeList = new LinearLayout(this); episodeList.setOrientation(LinearLayout.VERTICAL);
        container.addView(episodeList);  // 选集区域
        if ("novel".equals(contentType)) {
            if (eps != null) {
                    // 章节列表：单列
            RecyclerView epRv = new RecyclerView(this, null);
            epRv.setLayoutManager(new LinearLayoutManager(this));
            epRv.setAdapter(new EpisodeAdapter(this, eps, 2));
            episodeList.addView(epRv);
                }
        } else {
            if (eps != null) {
                // Video episodes use a five-column grid with adapter mode 1. Novel chapters above
                // use a single column with mode 2.
                GridLayoutManager lmc = new GridLayoutManager(this, 5);
                RecyclerView epRv = new RecyclerView(this, null);
                epRv.setLayoutManager(lmc);
                epRv.setPadding(UiHelper.dp(10),0,UiHelper.dp(10),0);
                epRv.setAdapter(new EpisodeAdapter(this, eps, 1));
                episodeList.addView(epRv);
            }
        }

        findViewById(R.id.detail_intro_bar).setOnClickListener(new ButtonClickListener(this, 0));

        if (!"novel".equals(contentType)) {
            JSONObject gate = UiHelper.userInfo == null ? null : UiHelper.userInfo.optJSONObject("vip");
            // The VIP entry shows when user info is missing, has no "vip" object, or that object
            // is not active.
            if (gate == null || !gate.optBoolean("active")) {
                // —— 开通 VIP 入口 ——
                LinearLayout vipBar = new LinearLayout(this); vipBar.setOrientation(LinearLayout.HORIZONTAL); vipBar.setGravity(Gravity.CENTER_VERTICAL);
                android.graphics.drawable.GradientDrawable vd=new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT,new int[]{0xFFF5B942,0xFFE2821F});vd.setCornerRadius(UiHelper.dp(16));vipBar.setBackground(vd);vipBar.setElevation(UiHelper.dp(3));vipBar.setPadding(UiHelper.dp(16),UiHelper.dp(13),UiHelper.dp(10),UiHelper.dp(13)); LinearLayout.LayoutParams vbp = new LinearLayout.LayoutParams(-1,-2); vbp.setMargins(UiHelper.dp(16),UiHelper.dp(16),UiHelper.dp(16),0); vipBar.setLayoutParams(vbp);
                LinearLayout vipVl=new LinearLayout(this); vipVl.setOrientation(LinearLayout.VERTICAL); vipVl.setLayoutParams(new LinearLayout.LayoutParams(0,-2,1));
                TextView vv=new TextView(this); vv.setText(UiHelper.translate("开通黄金会员")); vv.setTextColor(0xFFFFFFFF); vv.setTextSize(14.5f); vv.setTypeface(null,android.graphics.Typeface.BOLD); vipVl.addView(vv);
                TextView vs=new TextView(this); vs.setText(UiHelper.translate("全站影视 · 有声书免费看")); vs.setTextColor(0xD9FFFFFF); vs.setTextSize(11); vs.setPadding(0,UiHelper.dp(3),0,0); vipVl.addView(vs);
                vipBar.addView(vipVl);
                TextView vb=new TextView(this); vb.setText(UiHelper.translate("立即开通") + " ›"); vb.setTextColor(0xFFFFFFFF); vb.setTextSize(12.5f); vb.setTypeface(null,android.graphics.Typeface.BOLD); vb.setGravity(Gravity.CENTER);
                android.graphics.drawable.GradientDrawable btnBg=new android.graphics.drawable.GradientDrawable();btnBg.setColor(0x38FFFFFF);btnBg.setStroke(UiHelper.dp(1),0x66FFFFFF);btnBg.setCornerRadius(UiHelper.dp(99));vb.setBackground(btnBg);vb.setPadding(UiHelper.dp(14),UiHelper.dp(8),UiHelper.dp(14),UiHelper.dp(8));
                vb.setOnClickListener(new ButtonClickListener(this, 5)); UiHelper.bindTouchFeedback(vb); vipBar.addView(vb);
                container.addView(vipBar);
            }
        }

        // === 相关推荐：影视必推；小说仅在有分类时推 ===
        if (item.optInt("category", 0) > 0 || !"novel".equals(contentType)) {
            LinearLayout recHdr = UiHelper.createSectionHeader(this, UiHelper.translate("相关推荐"));
            container.addView(recHdr);
            RecyclerView rec = new RecyclerView(this, null);
            rec.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            rec.setClipToPadding(false);
            rec.setPadding(UiHelper.dp(8), 0, UiHelper.dp(8), 0);
            container.addView(rec);
            JSONObject rq = new JSONObject();
            try { rq.put("type", contentType);
                  // "cat" is sent only for a positive category; the request asks for the first
                  // page of 12.
                  if (item.optInt("category", 0) > 0) rq.put("cat", item.optInt("category", 0));
                  rq.put("page", 1); rq.put("per", 12);
            } catch (Exception ignored) {}
            // Recommendations are fetched without login, unlike the detail request.
            ApiClient.request("home", rq, false, new ResponseHandler(this, recHdr, rec, 0));
        }

        // 底部收藏按钮状态
        TextView favBtn = findViewById(R.id.action_favorite);
        TextView favTxt = findViewById(R.id.action_fav_text);
        // Favourite state is redrawn from the field on every render, so toggling it needs a
        // re-render to show.
        favBtn.setText(favorite ? "★" : "☆");
        favBtn.setTextColor(ContextCompat.getColor(this, favorite ? R.color.red : R.color.t_2));
        favTxt.setText(UiHelper.translate(favorite ? "已收藏" : "收藏")); favTxt.setTextColor(ContextCompat.getColor(this, favorite ? R.color.red : R.color.t_2));
    }

    /**
     * A tag is a light pill with the given text colour and an 8dp gap to the right, sized to its
     * text.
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

    /**
     * When logged out, the episode is remembered and the login screen opens with code 41, so
     * onActivityResult can resume this episode.
     */
    public final void playEpisode(int episode) {
        if (!ApiClient.isLoggedIn()) {
            pendingEpisode = episode;
            UiHelper.showToast(UiHelper.translate("请先登录后观看"));
            startActivityForResult(new Intent(this, LoginActivity.class), 41);
            return;
        }
        JSONObject q = new JSONObject();
        try { q.put("type", contentType); q.put("id", contentId); q.put("ep", episode); } catch (Exception ignored) {}
        ApiClient.request("play", q, true, new PlayResponseHandler(episode, 0, this));
    }

    /**
     * Unlocked episodes play at once. A trial plays directly only for a non-novel, "vip"-status
     * episode with can_trial set. Every other locked case shows a purchase dialog.
     */
    public static void showUnlockDialog(DetailActivity a, JSONObject ep, int episode) {
        if (!ep.optBoolean("locked")) { a.playEpisode(episode); return; }
        String st = ep.optString("status", "free");
        if ("novel".equals(a.contentType) || !ep.optBoolean("can_trial") || !"vip".equals(st)) {
            String msg;
            if ("vip".equals(st)) {
                msg = UiHelper.translate("该集为会员专享，请先开通会员");
            } else {
                msg = UiHelper.translate("该内容需 ") + ep.optInt("price", 20) + UiHelper.translate(" 金币购买（网页端）");
            }
            // Any status other than "vip", including a missing one, is treated as a coin purchase.
            // Its price falls back to 20 when absent.
            boolean coinPurchase = !"vip".equals(st);
            AlertDialog.Builder builder = new AlertDialog.Builder(a, R.style.AlertTheme); builder.setMessage(msg);
            builder.setPositiveButton(coinPurchase ? UiHelper.translate("去网页购买") : UiHelper.translate("去开通会员"), new DetailDialogClickListener(a, 0));
            builder.setNegativeButton(UiHelper.translate("取消"), null); builder.show(); return;
        }
        // VIP会员可试看，直接播放（不弹窗）
        a.playEpisode(episode);
    }
}
