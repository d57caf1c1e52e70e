/*
 * Builds the membership page inside formLayout: a hero card with VIP status and coin balance, a
 * tab row switching between VIP and coin plans, a horizontal row of plan cards with buy buttons,
 * notices and a two-entry menu. onCreate only sets up the title bar and bottom tabs, then requests
 * pay_plans and, when logged in, the user profile, each answered by a PayCallback given this
 * activity. rebuildPlans redraws everything below the hero card from planVip, planCoin, payInfo
 * and coinMode, while renderHeroCard refreshes a child tagged "hero" at index 0 in place or
 * inserts a new card there. The hero card is read from UiHelper.userInfo rather than from a field
 * of this class.
 */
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
    public static final int DEFAULT_TAB;
    public LinearLayout formLayout;
    /**
     * Plan lists shown by rebuildPlans: coinMode picks planCoin, otherwise planVip. Both start
     * empty, so a rebuild before any data arrives shows the empty notice.
     */
    public JSONArray planVip = new JSONArray();
    public JSONArray planCoin = new JSONArray();
    /**
     * Starts as an empty object, whose missing ready flag reads as false.
     */
    public JSONObject payInfo = new JSONObject();
    public JSONObject qrCodes = new JSONObject();
    /**
     * Picks which plan list rebuildPlans shows and which of the two tabs is highlighted.
     */
    public boolean coinMode = false;
    public String selectedType = "vip";
    public String planName = "";
    public String planLevel = "";
    public int planDays = 0;
    public int planCoins = 0;
    public int planPrice = 0;

    static {
        DEFAULT_TAB = 0;
    }

    /**
     * Menu row with no background or layout params of its own; it sits inside the menu container's
     * background, and clicks run task through RunnableClickListener.
     */
    public final TextView createMenuItem(String text, Runnable task) {
        TextView item = new TextView(this);
        item.setText(text);
        item.setTextSize(14);
        item.setTextColor(UiHelper.getPrimaryTextColor());
        item.setPadding(UiHelper.dp(14), UiHelper.dp(13), UiHelper.dp(14), UiHelper.dp(13));
        item.setOnClickListener(new RunnableClickListener(task, 3));
        return item;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        UiHelper.pageTitle = UiHelper.translate("会员");
        formLayout = findViewById(R.id.form_layout);
        ((LinearLayout) findViewById(R.id.title_bar)).addView(UiHelper.createTitleBar(this, UiHelper.translate("👑 会员中心")));
        ((LinearLayout) findViewById(R.id.bottom_tab_container)).addView(UiHelper.createBottomTabs(this, 3));
        // The third argument follows the login state here, while the me request passes true and is
        // made only when logged in.
        ApiClient.getAsync("pay_plans", null, ApiClient.isLoggedIn(), new PayCallback(this, 0));
        if (ApiClient.isLoggedIn()) {
            ApiClient.getAsync("me", null, true, new PayCallback(this, 2));
        }
    }

    /**
     * Full-width item with a 6 dp top gap and its own background, unlike createMenuItem.
     */
    public final TextView createButton(String text, Runnable task) {
        TextView btn = new TextView(this);
        btn.setText(text);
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
        // Child 0 is taken before clearing so an existing hero card survives the rebuild; with no
        // children, renderHeroCard builds one first.
        View heroCard = formLayout.getChildCount() > 0 ? formLayout.getChildAt(0) : null;
        formLayout.removeAllViews();
        if (heroCard != null) {
            formLayout.addView(heroCard);
        } else {
            renderHeroCard();
        }
        LinearLayout tabRow = new LinearLayout(this);
        // 0 is horizontal orientation; the row is 42 dp tall with a 12 dp top gap.
        tabRow.setOrientation(0);
        LinearLayout.LayoutParams tabRowParams = new LinearLayout.LayoutParams(-1, UiHelper.dp(42));
        tabRowParams.topMargin = UiHelper.dp(12);
        tabRow.setLayoutParams(tabRowParams);
        TextView tabVip = createTab(UiHelper.translate("💎 会员套餐"), !coinMode);
        TextView tabCoin = createTab(UiHelper.translate("🪙 金币套餐"), coinMode);
        // The VIP tab's listener is built with 0 and the coin tab's with 1.
        tabVip.setOnClickListener(new MemberClickListener(this, 0));
        tabCoin.setOnClickListener(new MemberClickListener(this, 1));
        tabRow.addView(tabVip);
        TextView gap = new TextView(this);
        // A zero-width spacer with weight 0.06 sits between two weight-1 tabs: each tab takes
        // 1/2.06 of the row, about 48.5%, and the gap about 3%.
        gap.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 0.06f));
        tabRow.addView(gap);
        tabRow.addView(tabCoin);
        formLayout.addView(tabRow);
        HorizontalScrollView scroller = new HorizontalScrollView(this);
        scroller.setHorizontalScrollBarEnabled(false);
        LinearLayout cards = new LinearLayout(this);
        // Cards lie side by side and the HorizontalScrollView scrolls them when they overflow the
        // screen width.
        cards.setOrientation(0);
        cards.setPadding(UiHelper.dp(2), UiHelper.dp(10), UiHelper.dp(2), UiHelper.dp(4));
        // Switching coinMode and calling rebuildPlans again swaps the cards shown.
        JSONArray plans = coinMode ? planCoin : planVip;
        if (plans != null) {
            for (int i = 0; i < plans.length(); i++) {
                JSONObject plan = plans.optJSONObject(i);
                // A non-object entry is skipped without a card.
                if (plan == null) continue;
                LinearLayout card = new LinearLayout(this);
                // 1 is vertical orientation, and gravity 1 centres children horizontally.
                card.setOrientation(1);
                card.setGravity(1);
                card.setBackgroundResource(2131230811);
                // Each card is a fixed 148 dp wide with 6 dp side margins.
                LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(UiHelper.dp(148), -2);
                clp.setMargins(UiHelper.dp(6), UiHelper.dp(8), UiHelper.dp(6), UiHelper.dp(4));
                card.setLayoutParams(clp);
                int padding = UiHelper.dp(14);
                card.setPadding(padding, UiHelper.dp(16), padding, UiHelper.dp(16));
                // A missing name falls back to a translated default; this name is also passed to
                // the buy listener.
                String planName = plan.optString("name", UiHelper.translate("套餐"));
                TextView nameText = new TextView(this);
                nameText.setText(planName);
                nameText.setTextSize(14.5f);
                nameText.setTypeface(null, Typeface.BOLD);
                nameText.setTextColor(UiHelper.getPrimaryTextColor());
                card.addView(nameText);
                String description = plan.optString("desc", "");
                if (!description.isEmpty()) {
                    TextView descText = new TextView(this);
                    descText.setText(description);
                    descText.setTextSize(11.5f);
                    descText.setTextColor(UiHelper.getMutedColor());
                    // Gravity 17 is CENTER.
                    descText.setGravity(17);
                    LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(-1, -2);
                    dlp.topMargin = UiHelper.dp(4);
                    descText.setLayoutParams(dlp);
                    card.addView(descText);
                }
                TextView price = new TextView(this);
                // The price is read as a double, so 30 shows as ¥30.0 and a missing price as ¥0.0.
                price.setText("¥" + plan.optDouble("price", 0.0));
                price.setTextSize(23);
                price.setTypeface(null, Typeface.BOLD);
                price.setTextColor(0xFFD989E8);
                LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(-2, -2);
                plp.topMargin = UiHelper.dp(10);
                price.setLayoutParams(plp);
                card.addView(price);
                String hot = plan.optString("hot", "");
                // A plan counts as hot when optBoolean is true or the hot text is anything other
                // than empty, "0" or "false"; hot "1" or "yes" shows the badge, hot 0 does not.
                if (plan.optBoolean("hot") || (!"0".equals(hot) && !hot.isEmpty() && !"false".equals(hot))) {
                    TextView hotBadge = new TextView(this);
                    hotBadge.setText(UiHelper.translate("🔥 热销"));
                    hotBadge.setTextSize(10);
                    hotBadge.setTextColor(0xFFF43F5E);
                    LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(-2, -2);
                    hlp.topMargin = UiHelper.dp(2);
                    hotBadge.setLayoutParams(hlp);
                    card.addView(hotBadge);
                }
                TextView buyButton = new TextView(this);
                buyButton.setText(UiHelper.translate("立即购买"));
                buyButton.setTextSize(12.5f);
                buyButton.setTypeface(null, Typeface.BOLD);
                buyButton.setBackgroundResource(2131230879);
                buyButton.setTextColor(0xFF0E1013);
                buyButton.setGravity(17);
                LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(-1, UiHelper.dp(34));
                blp.topMargin = UiHelper.dp(12);
                buyButton.setLayoutParams(blp);
                // The listener gets the plan name, the whole plan object and mode 2.
                buyButton.setOnClickListener(new AccountItemClickListener(this, planName, plan, 2));
                card.addView(buyButton);
                cards.addView(card);
            }
        }
        scroller.addView(cards);
        formLayout.addView(scroller);
        // The empty notice appears only when the selected list has no entries; a list holding only
        // non-object entries produces no cards and no notice.
        if (plans == null || plans.length() == 0) {
            TextView empty = new TextView(this);
            empty.setText(UiHelper.translate("暂无套餐，请联系站长添加"));
            empty.setTextColor(UiHelper.getMutedColor());
            empty.setTextSize(13);
            empty.setGravity(17);
            empty.setPadding(0, UiHelper.dp(20), 0, UiHelper.dp(20));
            formLayout.addView(empty);
        }
        // A missing "ready" reads as false, so the warning shows unless the config sets ready to
        // true. A null payInfo skips the warning.
        if (payInfo != null && !payInfo.optBoolean("ready")) {
            TextView warn = new TextView(this);
            warn.setText(UiHelper.translate("⚠️ 在线支付暂未开通，请使用扫码转账或联系客服"));
            warn.setTextSize(12);
            warn.setTextColor(0xFFF59E0B);
            warn.setPadding(UiHelper.dp(14), UiHelper.dp(10), UiHelper.dp(14), 0);
            formLayout.addView(warn);
        }
        // The menu sits last, and its two rows run MemberActionTask built with 0 and 1.
        LinearLayout menu = new LinearLayout(this);
        menu.setOrientation(1);
        menu.setBackgroundResource(2131230811);
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(-1, -2);
        mlp.topMargin = UiHelper.dp(14);
        menu.setLayoutParams(mlp);
        menu.addView(createMenuItem(UiHelper.translate("📋 购买记录"), new MemberActionTask(this, 0)));
        menu.addView(createMenuItem(UiHelper.translate("🎫 卡密激活"), new MemberActionTask(this, 1)));
        formLayout.addView(menu);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same focus handling as the home screen, but 3 is passed to focusTab.
        if (keyCode == KeyEvent.KEYCODE_MENU && UiHelper.focusTab(findViewById(R.id.bottom_tab_container), 3)) return true;
        // Same logic as the home screen: when no view lies below the focused one, focus moves to
        // the bottom tabs.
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
     * Width 0 with weight 1 lets the two tabs split the row. selected picks the highlighted background
     * and text colour.
     */
    public final TextView createTab(String text, boolean selected) {
        TextView tab = new TextView(this);
        tab.setText(text);
        tab.setGravity(17);
        tab.setTextSize(13.5f);
        tab.setTypeface(null, Typeface.BOLD);
        tab.setBackgroundResource(selected ? 2131230879 : 2131230878);
        tab.setTextColor(ContextCompat.getColor(this, selected ? 2131099733 : 2131099729));
        // Height 42 dp matches the tab row built in rebuildPlans.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, UiHelper.dp(42), 1);
        tab.setLayoutParams(lp);
        return tab;
    }

    /** 顶部会员卡片，已存在时原地刷新 */
    public final void renderHeroCard() {
        // When userInfo is null, vip is null, coins read as 0 and the not-a-member text is shown.
        JSONObject me = UiHelper.userInfo;
        JSONObject vip = me == null ? null : me.optJSONObject("vip");
        LinearLayout box;
        // Reuse needs child 0 to exist and carry the tag "hero"; otherwise a new card is inserted
        // at index 0 and existing children shift down.
        if (formLayout.getChildCount() > 0 && formLayout.getChildAt(0).getTag() != null && "hero".equals(formLayout.getChildAt(0).getTag().toString())) {
            box = (LinearLayout) formLayout.getChildAt(0);
            box.removeAllViews();
        } else {
            box = new LinearLayout(this);
            box.setTag("hero");
            box.setOrientation(1);
            box.setBackgroundResource(2131230811);
            box.setPadding(UiHelper.dp(16), UiHelper.dp(16), UiHelper.dp(16), UiHelper.dp(16));
            formLayout.addView(box, 0);
        }
        // vv is true only when the vip object exists and its active flag is true.
        boolean vv = vip != null && vip.optBoolean("active");
        TextView titleText = new TextView(this);
        titleText.setText(vv ? "💎 " + UiHelper.getVipTitle(me) : UiHelper.translate("👑 尚未开通会员"));
        titleText.setTextSize(16);
        titleText.setTypeface(null, Typeface.BOLD);
        titleText.setTextColor(0xFFD989E8);
        box.addView(titleText);
        TextView detailText = new TextView(this);
        String expire = vip == null ? "" : vip.optString("expire", "");
        // Example: an active VIP with 120 coins shows the expiry label, the expire string, then 🪙
        // 120 and the coin label; without an active VIP only the coin count and a perks line show.
        long coins = me == null ? 0 : me.optLong("coins", 0);
        detailText.setText(vv ? (UiHelper.translate("到期：") + expire + "    🪙 " + coins + UiHelper.translate(" 金币")) : ("🪙 " + coins + UiHelper.translate(" 金币  ·  VIP 电影和有声书全部免费看")));
        detailText.setTextSize(12.5f);
        detailText.setTextColor(UiHelper.getMutedColor());
        LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(-2, -2);
        detailParams.topMargin = UiHelper.dp(6);
        detailText.setLayoutParams(detailParams);
        box.addView(detailText);
    }
}
