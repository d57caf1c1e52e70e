package com.peltarel.app;

import app.ui.UiHelper;
import app.ui.AccountItemClickListener;
import app.ui.RunnableClickListener;
import app.ui.PayCallback;
import app.ui.ApiClient;
import app.ui.MemberClickListener;
import app.ui.MemberActionTask;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;

/** 会员中心 */
public class MemberActivity extends BaseActivity {
    /**
     * Set to 0 in the static initializer and never changed in this class.
     */
    public static final int DEFAULT_TAB;
    public LinearLayout meBox;
    public JSONArray planVip = new JSONArray();
    public JSONArray planCoin = new JSONArray();
    public JSONObject payInfo = new JSONObject();
    public JSONObject extraInfo = new JSONObject();
    /**
     * Picks which plan list rebuildPlans shows and which of the two tabs is highlighted.
     */
    public boolean coinMode = false;
    public String selectedType = "vip";
    public String pendingOrder = "";
    public String pendingCode = "";
    public int retryCount = 0;
    public int offsetX = 0;
    public int lastIndex = 0;

    static {
        DEFAULT_TAB = 0;
    }

    /**
     * Menu row button with no layout params of its own; a click runs task.
     */
    public final TextView mBtn(String t, Runnable task) {
        TextView b = new TextView(this);
        b.setText(t);
        b.setTextSize(14);
        b.setTextColor(UiHelper.getPrimaryTextColor());
        b.setPadding(UiHelper.dp(14), UiHelper.dp(13), UiHelper.dp(14), UiHelper.dp(13));
        b.setOnClickListener(new RunnableClickListener(task, 3));
        return b;
    }

    @Override
    public final void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_member);
        UiHelper.pageTitle = UiHelper.translate("会员");
        meBox = findViewById(R.id.form_layout);
        ((LinearLayout) findViewById(R.id.title_bar)).addView(UiHelper.createTitleBar(this, UiHelper.translate("👑 会员中心")));
        ((LinearLayout) findViewById(R.id.bottom_tab_container)).addView(UiHelper.createBottomTabs(this, 3));
        // Plans are requested for everyone, with the login flag following the current state. The
        // profile is requested only when logged in.
        ApiClient.call("pay_plans", null, ApiClient.isLoggedIn(), new PayCallback(this, 0));
        if (ApiClient.isLoggedIn()) {
            ApiClient.call("me", null, true, new PayCallback(this, 2));
        }
    }

    /**
     * Full-width item with a 6 dp top gap and its own background, unlike mBtn.
     */
    public final TextView createButton(String t, Runnable task) {
        TextView btn = new TextView(this);
        btn.setText(t);
        btn.setTextSize(13.5f);
        btn.setTextColor(UiHelper.getPrimaryTextColor());
        btn.setBackgroundResource(2131230878);
        btn.setPadding(UiHelper.dp(14), UiHelper.dp(12), UiHelper.dp(14), UiHelper.dp(12));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.topMargin = UiHelper.dp(6);
        btn.setLayoutParams(lp);
        btn.setOnClickListener(new RunnableClickListener(task, 2));
        return btn;
    }

    /** 重建整页：保留顶部会员卡片，其余重新生成 */
    public final void rebuildPlans() {
        View tab = meBox.getChildCount() > 0 ? meBox.getChildAt(0) : null;
        meBox.removeAllViews();
        if (tab != null) {
            meBox.addView(tab);
        } else {
            renderHeroCard();
        }
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(0);
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(-1, UiHelper.dp(42));
        rlp.topMargin = UiHelper.dp(12);
        row.setLayoutParams(rlp);
        TextView tabVip = titem(UiHelper.translate("💎 会员套餐"), !coinMode);
        TextView tabCoin = titem(UiHelper.translate("🪙 金币套餐"), coinMode);
        tabVip.setOnClickListener(new MemberClickListener(this, 0));
        tabCoin.setOnClickListener(new MemberClickListener(this, 1));
        row.addView(tabVip);
        TextView gap = new TextView(this);
        // With tab weights 1 and 1 and a gap weight of 0.06, each tab gets about 48.5% of the row
        // and the gap about 2.9%.
        gap.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 0.06f));
        row.addView(gap);
        row.addView(tabCoin);
        meBox.addView(row);
        HorizontalScrollView sv = new HorizontalScrollView(this);
        sv.setHorizontalScrollBarEnabled(false);
        LinearLayout cards = new LinearLayout(this);
        cards.setOrientation(0);
        cards.setPadding(UiHelper.dp(2), UiHelper.dp(10), UiHelper.dp(2), UiHelper.dp(4));
        // Switching coinMode and calling rebuildPlans again swaps the cards shown.
        JSONArray plans = coinMode ? planCoin : planVip;
        if (plans != null) {
            for (int i = 0; i < plans.length(); i++) {
                JSONObject p = plans.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (p == null) continue;
                LinearLayout card = new LinearLayout(this);
                card.setOrientation(1);
                card.setGravity(1);
                card.setBackgroundResource(2131230811);
                // Cards have a fixed width of 148 dp, and the horizontal scroller holds any number
                // of them.
                LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(UiHelper.dp(148), -2);
                clp.setMargins(UiHelper.dp(6), UiHelper.dp(8), UiHelper.dp(6), UiHelper.dp(4));
                card.setLayoutParams(clp);
                int pd = UiHelper.dp(14);
                card.setPadding(pd, UiHelper.dp(16), pd, UiHelper.dp(16));
                String pn = p.optString("name", UiHelper.translate("套餐"));
                TextView t2 = new TextView(this);
                t2.setText(pn);
                t2.setTextSize(14.5f);
                t2.setTypeface(null, Typeface.BOLD);
                t2.setTextColor(UiHelper.getPrimaryTextColor());
                card.addView(t2);
                String pd2 = p.optString("desc", "");
                if (!pd2.isEmpty()) {
                    TextView d = new TextView(this);
                    d.setText(pd2);
                    d.setTextSize(11.5f);
                    d.setTextColor(UiHelper.getMutedColor());
                    d.setGravity(17);
                    LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(-1, -2);
                    dlp.topMargin = UiHelper.dp(4);
                    d.setLayoutParams(dlp);
                    card.addView(d);
                }
                TextView price = new TextView(this);
                // The price is printed as a double, so 30 shows as "¥30.0" and a missing price as
                // "¥0.0".
                price.setText("¥" + p.optDouble("price", 0.0));
                price.setTextSize(23);
                price.setTypeface(null, Typeface.BOLD);
                price.setTextColor(0xFFD989E8);
                LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(-2, -2);
                plp.topMargin = UiHelper.dp(10);
                price.setLayoutParams(plp);
                card.addView(price);
                String hot = p.optString("hot", "");
                // The badge shows for boolean true or any string other than "0", "" and "false".
                // For example, 1 shows it and 0 hides it.
                if (p.optBoolean("hot") || (!"0".equals(hot) && !hot.isEmpty() && !"false".equals(hot))) {
                    TextView hotS = new TextView(this);
                    hotS.setText(UiHelper.translate("🔥 热销"));
                    hotS.setTextSize(10);
                    hotS.setTextColor(0xFFF43F5E);
                    LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(-2, -2);
                    hlp.topMargin = UiHelper.dp(2);
                    hotS.setLayoutParams(hlp);
                    card.addView(hotS);
                }
                TextView buy = new TextView(this);
                buy.setText(UiHelper.translate("立即购买"));
                buy.setTextSize(12.5f);
                buy.setTypeface(null, Typeface.BOLD);
                buy.setBackgroundResource(2131230879);
                buy.setTextColor(0xFF0E1013);
                buy.setGravity(17);
                LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(-1, UiHelper.dp(34));
                blp.topMargin = UiHelper.dp(12);
                buy.setLayoutParams(blp);
                // The click handler receives the plan name and the whole plan object.
                buy.setOnClickListener(new AccountItemClickListener(this, pn, p, 2));
                card.addView(buy);
                cards.addView(card);
            }
        }
        sv.addView(cards);
        meBox.addView(sv);
        // The empty note is placed after the empty scroller, and a null list counts as empty.
        if (plans == null || plans.length() == 0) {
            TextView empty = new TextView(this);
            empty.setText(UiHelper.translate("暂无套餐，请联系站长添加"));
            empty.setTextColor(UiHelper.getMutedColor());
            empty.setTextSize(13);
            empty.setGravity(17);
            empty.setPadding(0, UiHelper.dp(20), 0, UiHelper.dp(20));
            meBox.addView(empty);
        }
        // A missing "ready" reads as false, so the warning shows unless the config sets ready to
        // true. A null payInfo skips the warning.
        if (payInfo != null && !payInfo.optBoolean("ready")) {
            TextView warn = new TextView(this);
            warn.setText(UiHelper.translate("⚠️ 在线支付暂未开通，请使用扫码转账或联系客服"));
            warn.setTextSize(12);
            warn.setTextColor(0xFFF59E0B);
            warn.setPadding(UiHelper.dp(14), UiHelper.dp(10), UiHelper.dp(14), 0);
            meBox.addView(warn);
        }
        LinearLayout menu = new LinearLayout(this);
        menu.setOrientation(1);
        menu.setBackgroundResource(2131230811);
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(-1, -2);
        mlp.topMargin = UiHelper.dp(14);
        menu.setLayoutParams(mlp);
        // Purchase history and card-key activation always appear, whatever plans exist.
        menu.addView(mBtn(UiHelper.translate("📋 购买记录"), new MemberActionTask(this, 0)));
        menu.addView(mBtn(UiHelper.translate("🎫 卡密激活"), new MemberActionTask(this, 1)));
        meBox.addView(menu);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same focus handling as the home screen, but 3 is passed to focusTab.
        if (keyCode == KeyEvent.KEYCODE_MENU && UiHelper.focusTab(findViewById(R.id.bottom_tab_container), 3)) return true;
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            View v = getCurrentFocus();
            if (v != null) {
                View next = v.focusSearch(View.FOCUS_DOWN);
                // 已到最底部时把焦点交给底部导航条
                if (next == null || next == v) {
                    UiHelper.focusTab(findViewById(R.id.bottom_tab_container), 3);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Width 0 with weight 1 lets the two tabs split the row. on picks the highlighted background
     * and text colour.
     */
    public final TextView titem(String t, boolean on) {
        TextView b = new TextView(this);
        b.setText(t);
        b.setGravity(17);
        b.setTextSize(13.5f);
        b.setTypeface(null, Typeface.BOLD);
        b.setBackgroundResource(on ? 2131230879 : 2131230878);
        b.setTextColor(ContextCompat.getColor(this, on ? 2131099733 : 2131099729));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, UiHelper.dp(42), 1);
        b.setLayoutParams(lp);
        return b;
    }

    /** 顶部会员卡片，已存在时原地刷新 */
    public final void renderHeroCard() {
        // With no user info, the card shows a non-member with 0 coins.
        JSONObject me = UiHelper.userInfo;
        JSONObject vip = me == null ? null : me.optJSONObject("vip");
        LinearLayout box;
        if (meBox.getChildCount() > 0 && meBox.getChildAt(0).getTag() != null && "hero".equals(meBox.getChildAt(0).getTag().toString())) {
            box = (LinearLayout) meBox.getChildAt(0);
            box.removeAllViews();
        } else {
            box = new LinearLayout(this);
            box.setTag("hero");
            box.setOrientation(1);
            box.setBackgroundResource(2131230811);
            box.setPadding(UiHelper.dp(16), UiHelper.dp(16), UiHelper.dp(16), UiHelper.dp(16));
            meBox.addView(box, 0);
        }
        // Membership counts only when vip.active is true; a missing vip object means not a member.
        boolean vv = vip != null && vip.optBoolean("active");
        TextView t1 = new TextView(this);
        t1.setText(vv ? "💎 " + UiHelper.getVipTitle(me) : UiHelper.translate("👑 尚未开通会员"));
        t1.setTextSize(16);
        t1.setTypeface(null, Typeface.BOLD);
        t1.setTextColor(0xFFD989E8);
        box.addView(t1);
        TextView t2 = new TextView(this);
        // A missing expiry field is shown as an empty string.
        String expire = vip == null ? "" : vip.optString("expire", "");
        long coins = me == null ? 0 : me.optLong("coins", 0);
        // Members see expiry and coins; others see coins and the free-viewing note.
        t2.setText(vv ? (UiHelper.translate("到期：") + expire + "    🪙 " + coins + UiHelper.translate(" 金币")) : ("🪙 " + coins + UiHelper.translate(" 金币  ·  VIP 电影和有声书全部免费看")));
        t2.setTextSize(12.5f);
        t2.setTextColor(UiHelper.getMutedColor());
        LinearLayout.LayoutParams t2lp = new LinearLayout.LayoutParams(-2, -2);
        t2lp.topMargin = UiHelper.dp(6);
        t2.setLayoutParams(t2lp);
        box.addView(t2);
    }
}
