/*
 * Builds a profile screen entirely in code and rebuilds it on create and on every resume.
 * refreshContent either requests "me" through ApiClient with a MineResponseHandler, when ApiClient
 * reports a login, or calls buildUi directly. buildUi clears and refills two containers: the top
 * app bar frame and the scrolling content. The top bar gets a header with avatar, name, VIP badge,
 * theme toggle and sign button. The content gets a stats card, a VIP card, a continue-watching
 * list loaded by a second async request, and menu cards. Helper builders return detached views for
 * buildUi to attach, and two static methods walk a file tree to size or delete it.
 */
package com.peltarel.app;

import app.ui.ApiClient;
import app.ui.ConfirmDialogListener;
import app.ui.ContentAdapter;
import app.ui.LoginGateClickListener;
import app.ui.MineClickListener;
import app.ui.MineMenuRunnable;
import app.ui.MineResponseHandler;
import app.ui.ResultHandler;
import app.ui.ThemeToggleListener;
import app.ui.UiHelper;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import base.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class MineActivity extends BaseActivity {
    /**
     * Mode value passed as the int argument to MineResponseHandler and to the login-prompt
     * MineClickListener. The other click listeners in buildUi get 1 (activate), 2 (sign) and 3
     * (logout).
     */
    public static final int DEFAULT_FLAG = 0;
    /**
     * Assigned in onCreate before the first refreshContent; buildUi clears and refills it, so
     * buildUi must not run before this is set.
     */
    public LinearLayout scrollContentLayout;
    /**
     * Points at the value TextView of the history stat item; it is replaced on every buildUi and
     * set to "0" there when logged out.
     */
    public TextView historyCountTextView;
    /**
     * A new adapter is created and attached to a new RecyclerView on every buildUi, so a reference
     * held from an earlier build no longer drives a visible list.
     */
    public ContentAdapter historyAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        
        // Sets the shared static page title before the bottom tabs are created.
        UiHelper.pageTitle = UiHelper.translate("我的");
        scrollContentLayout = findViewById(R.id.scrollContentLayout);
        
        LinearLayout bottomNavContainer = findViewById(R.id.bottom_tab_container);
        // Tab index 4 is the same index onKeyDown passes to UiHelper.focusTab, so the menu key and
        // D-pad fallback land on this screen's tab.
        View tabs = UiHelper.createBottomTabs(this, 4);
        bottomNavContainer.addView(tabs);
        
        // onResume also calls refreshContent, so a fresh start refreshes twice. buildUi clears
        // both containers first, so only one copy of the views remains.
        refreshContent();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed only when focusTab reports success; otherwise it falls through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (UiHelper.focusTab(findViewById(R.id.bottom_tab_container), 4)) {
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                View nextFocus = currentFocus.focusSearch(View.FOCUS_DOWN);
                // focusSearch returning null or the same view means no focusable view lies below
                // the current one.
                if (nextFocus == null || nextFocus == currentFocus) {
                    // Nothing below the focused view: move focus to the bottom tabs
                    UiHelper.focusTab(findViewById(R.id.bottom_tab_container), 4);
                    return true;
                }
            }
        }
        // All other keys, and DOWN presses that can still move inside the page, get the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshContent();
    }

    public final void refreshContent() {
        // When logged in, the UI is built by whatever MineResponseHandler does with the "me"
        // response. When logged out, buildUi runs at once with whatever UiHelper.userInfo holds.
        if (ApiClient.isLoggedIn()) {
            ApiClient.getAsync("me", null, true, new MineResponseHandler(this, DEFAULT_FLAG));
        } else {
            buildUi();
        }
    }

    public final void buildUi() {
        // Clearing first keeps repeated calls from onCreate and onResume from stacking duplicate
        // cards.
        scrollContentLayout.removeAllViews();
        JSONObject user = UiHelper.userInfo;

        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.setBackgroundResource(R.drawable.mine_header_background);
        headerLayout.setPadding(UiHelper.dp(20), UiHelper.dp(40), UiHelper.dp(14), UiHelper.dp(48));

        FrameLayout avatarLayout = new FrameLayout(this);
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(UiHelper.dp(62), UiHelper.dp(62));
        avatarParams.rightMargin = UiHelper.dp(14);
        avatarLayout.setLayoutParams(avatarParams);

        // A missing user or a missing avatar gives "", which fails the "http" prefix test and
        // falls to the letter avatar.
        String avatarUrl = user == null ? "" : user.optString("avatar", "");
        if (avatarUrl.startsWith("http")) {
            ImageView avatarView = new ImageView(this);
            avatarView.setBackgroundResource(R.drawable.search_pill_background);
            avatarView.setPadding(UiHelper.dp(2), UiHelper.dp(2), UiHelper.dp(2), UiHelper.dp(2));
            avatarView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            
            // Glide is given the application context, so the image request follows the application
            // lifecycle rather than this activity's.
            Glide.with(getApplicationContext()).load(avatarUrl)
                    .centerCrop()
                    .placeholder(R.drawable.mine_icon_background).into(avatarView);
            avatarLayout.addView(avatarView);
        } else {
            TextView avatarView = new TextView(this);
            // The letter avatar shows the first character of the nickname upper-cased ("anna"
            // gives "A"). A missing user or an empty nickname shows "?".
            String name = user == null ? "?" : UiHelper.getNickname();
            avatarView.setText(name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase());
            avatarView.setGravity(Gravity.CENTER);
            avatarView.setTextColor(0xFFF0A93C);
            avatarView.setTextSize(20);
            avatarView.setTypeface(null, Typeface.BOLD);
            avatarView.setBackgroundResource(R.drawable.search_pill_background);
            avatarView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            avatarLayout.addView(avatarView);
        }
        headerLayout.addView(avatarLayout);

        LinearLayout infoLayout = new LinearLayout(this);
        infoLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout nameLayout = new LinearLayout(this);
        nameLayout.setOrientation(LinearLayout.HORIZONTAL);
        nameLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView nameTextView = new TextView(this);
        // When logged out the name line doubles as the login entry, using click mode DEFAULT_FLAG.
        if (user == null) {
            nameTextView.setText(UiHelper.translate("未登录，点击登录"));
            nameTextView.setOnClickListener(new MineClickListener(this, DEFAULT_FLAG));
        } else {
            nameTextView.setText(UiHelper.getNickname());
        }
        nameTextView.setTextColor(Color.WHITE);
        nameTextView.setTextSize(19);
        nameTextView.setTypeface(null, Typeface.BOLD);
        nameLayout.addView(nameTextView);

        if (user != null) {
            JSONObject vip = user.optJSONObject("vip");
            // The badge appears only when the vip object exists and its "active" flag is true; a
            // missing flag reads as false.
            if (vip != null && vip.optBoolean("active")) {
                LinearLayout vipLayout = new LinearLayout(this);
                vipLayout.setOrientation(LinearLayout.HORIZONTAL);
                vipLayout.setGravity(Gravity.CENTER_VERTICAL);

                GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{-15797, -883456});
                background.setCornerRadius(UiHelper.dp(99));
                vipLayout.setBackground(background);

                LinearLayout.LayoutParams vipParams = new LinearLayout.LayoutParams(-2, -2);
                vipParams.leftMargin = UiHelper.dp(8);
                vipLayout.setLayoutParams(vipParams);
                vipLayout.setPadding(UiHelper.dp(8), UiHelper.dp(3), UiHelper.dp(9), UiHelper.dp(3));

                ImageView vipIconView = new ImageView(this);
                vipIconView.setImageResource(R.drawable.mine_icon_crown);
                vipIconView.setColorFilter(Color.WHITE);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(UiHelper.dp(11), UiHelper.dp(11));
                iconParams.rightMargin = UiHelper.dp(3);
                vipIconView.setLayoutParams(iconParams);
                vipLayout.addView(vipIconView);

                // -1 marks "unknown". Any later value below 0 hides the remaining-days suffix on
                // the badge.
                long remainingDays = -1L;
                try {
                    String expireStr = vip.optString("expire", "");
                    // Only the date before any "T" is parsed. An empty or malformed expiry throws,
                    // the catch swallows it, and remainingDays stays -1.
                    String datePart = expireStr.split("T")[0];
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    Date expireDate = sdf.parse(datePart);
                    if (expireDate != null) {
                        // The expiry is midnight of that date in the device's default time zone.
                        // Integer division truncates toward zero. 2.5 days ahead gives 2, plus 1
                        // shows 3. 0.5 days past gives 0 and shows 1. 1.5 days past shows 0. 2.5
                        // days past gives -1 and hides the suffix.
                        long diffDays = (expireDate.getTime() - System.currentTimeMillis()) / 86400000L;
                        remainingDays = diffDays + 1L;
                    }
                } catch (Exception ignored) {}

                TextView vipTextView = new TextView(this);
                // The suffix is appended only for a day count of 0 or more; otherwise only the VIP
                // title from UiHelper is shown.
                vipTextView.setText(UiHelper.getVipTitle(user) + (remainingDays >= 0 ? " · " + UiHelper.translate("剩 ") + remainingDays + UiHelper.translate(" 天") : ""));
                vipTextView.setTextColor(Color.WHITE);
                vipTextView.setTextSize(10);
                vipTextView.setTypeface(null, Typeface.BOLD);
                vipLayout.addView(vipTextView);

                nameLayout.addView(vipLayout);
            }
        }
        infoLayout.addView(nameLayout);

        TextView uidTextView = new TextView(this);
        // Same active test as the badge, recomputed here because this line also runs for users
        // without a vip object.
        boolean isVipActive = user != null && user.optJSONObject("vip") != null && user.optJSONObject("vip").optBoolean("active");
        uidTextView.setText(user == null ? UiHelper.translate("登录后同步观看进度与收藏") :
                "UID " + user.optString("uid", "") + " · " + (isVipActive ? UiHelper.translate("影视会员") : UiHelper.translate("普通用户")));
        uidTextView.setTextColor(0xDEFFFFFF);
        uidTextView.setTextSize(12);
        uidTextView.setPadding(0, UiHelper.dp(4), 0, 0);
        infoLayout.addView(uidTextView);

        // Zero width with weight 1 gives the info column all leftover width, which pushes the
        // theme toggle and sign button to the right edge.
        headerLayout.addView(infoLayout, new LinearLayout.LayoutParams(0, -2, 1.0f));

        FrameLayout themeToggleLayout = new FrameLayout(this);
        GradientDrawable themeBackground = new GradientDrawable();
        themeBackground.setColor(0x33FFFFFF);
        themeBackground.setCornerRadius(UiHelper.dp(99));
        themeToggleLayout.setBackground(themeBackground);

        LinearLayout.LayoutParams themeParams = new LinearLayout.LayoutParams(UiHelper.dp(34), UiHelper.dp(34));
        themeParams.rightMargin = UiHelper.dp(8);
        themeToggleLayout.setLayoutParams(themeParams);

        ImageView themeIconView = new ImageView(this);
        // The icon is picked from the theme active at build time; it changes only when buildUi
        // runs again.
        themeIconView.setImageResource(UiHelper.isDarkTheme() ? R.drawable.ic_tab_mine : R.drawable.ic_tab_home);
        themeIconView.setColorFilter(Color.WHITE);
        themeIconView.setLayoutParams(new FrameLayout.LayoutParams(UiHelper.dp(17), UiHelper.dp(17), Gravity.CENTER));
        themeToggleLayout.addView(themeIconView);

        themeToggleLayout.setOnClickListener(new ThemeToggleListener(0));
        themeToggleLayout.setContentDescription(UiHelper.translate("白天/夜间模式切换"));
        // Made focusable so D-pad users can reach the toggle.
        UiHelper.makeFocusable(themeToggleLayout);
        headerLayout.addView(themeToggleLayout);

        SimpleDateFormat todaySdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String todayStr = todaySdf.format(new Date());
        // Reads the activity-private preferences. Signed-in state means the stored "sign_day"
        // string equals today's yyyy-MM-dd string exactly; a missing value ("") never matches.
        // This method only reads the key.
        String lastSignDay = getPreferences(MODE_PRIVATE).getString("sign_day", "");
        boolean isSignedToday = todayStr.equals(lastSignDay);

        LinearLayout signButtonLayout = new LinearLayout(this);
        signButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        signButtonLayout.setGravity(Gravity.CENTER_VERTICAL);

        // Signed-in state uses the translucent white pair; otherwise the same gradient pair as the
        // VIP badge.
        GradientDrawable signBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                isSignedToday ? new int[]{0x40FFFFFF, 0x2EFFFFFF} : new int[]{-15797, -883456});
        signBackground.setCornerRadius(UiHelper.dp(17));
        signButtonLayout.setBackground(signBackground);

        signButtonLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, UiHelper.dp(34)));
        signButtonLayout.setPadding(UiHelper.dp(13), 0, UiHelper.dp(13), 0);

        ImageView plusIconView = new ImageView(this);
        plusIconView.setImageResource(R.drawable.mine_icon_plus);
        plusIconView.setColorFilter(Color.WHITE);
        plusIconView.setAlpha(isSignedToday ? 0.8f : 1.0f);
        LinearLayout.LayoutParams plusIconParams = new LinearLayout.LayoutParams(UiHelper.dp(15), UiHelper.dp(15));
        plusIconParams.rightMargin = UiHelper.dp(5);
        plusIconView.setLayoutParams(plusIconParams);
        signButtonLayout.addView(plusIconView);

        TextView signTextView = new TextView(this);
        signTextView.setText(UiHelper.translate(isSignedToday ? "已签到" : "签到"));
        signTextView.setTextColor(Color.WHITE);
        signTextView.setTextSize(13);
        signTextView.setTypeface(null, Typeface.BOLD);
        signTextView.setAlpha(isSignedToday ? 0.9f : 1.0f);
        signButtonLayout.addView(signTextView);

        signButtonLayout.setOnClickListener(new MineClickListener(this, 2));
        headerLayout.addView(signButtonLayout);

        FrameLayout headerFrame = (FrameLayout) findViewById(R.id.topAppBarLayout);
        // The top bar frame is cleared for the same reason as the scroll content, so only one
        // header exists after each rebuild.
        headerFrame.removeAllViews();
        headerFrame.addView(headerLayout);

        LinearLayout statsCardLayout = new LinearLayout(this);
        statsCardLayout.setOrientation(LinearLayout.HORIZONTAL);
        statsCardLayout.setBackgroundResource(R.drawable.bg_card);
        statsCardLayout.setElevation(UiHelper.dp(4));
        statsCardLayout.setGravity(Gravity.CENTER_VERTICAL);
        statsCardLayout.setPadding(0, UiHelper.dp(13), 0, UiHelper.dp(13));

        // Missing user or missing "coins" shows 0.
        long coins = user == null ? 0L : user.optLong("coins", 0L);
        JSONObject vipObj = user == null ? null : user.optJSONObject("vip");
        String vipStatusText;
        // Same expiry arithmetic as the badge. If the date can't be parsed or the count is
        // negative, the stat shows the generic active text instead of a day count.
        if (vipObj != null && vipObj.optBoolean("active")) {
            String expireStr = vipObj.optString("expire", "");
            long remainingDays = -1L;
            try {
                String datePart = expireStr.split("T")[0];
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                Date expireDate = sdf.parse(datePart);
                if (expireDate != null) {
                    remainingDays = (expireDate.getTime() - System.currentTimeMillis()) / 86400000L + 1L;
                }
            } catch (Exception ignored) {}
            vipStatusText = remainingDays >= 0 ? UiHelper.translate("剩 ") + remainingDays + UiHelper.translate(" 天") : UiHelper.translate("生效中");
        } else {
            // "--" is reserved for logged out; a known user without an active VIP gets the
            // not-activated label.
            vipStatusText = user == null ? "--" : UiHelper.translate("未开通");
        }

        statsCardLayout.addView(createStatItem(String.valueOf(coins), UiHelper.translate("我的金币")));
        statsCardLayout.addView(createDivider());
        statsCardLayout.addView(createStatItem(vipStatusText, UiHelper.translate("影视会员")));
        statsCardLayout.addView(createDivider());
        LinearLayout historyStatItem = createStatItem("--", UiHelper.translate("观看历史"));
        statsCardLayout.addView(historyStatItem);
        // Child 0 is the value TextView because createStatItem adds the value before the label.
        historyCountTextView = (TextView) historyStatItem.getChildAt(0);
        
        scrollContentLayout.addView(statsCardLayout);

        JSONObject currentUser = UiHelper.userInfo;
        JSONObject vipInfo = currentUser == null ? null : currentUser.optJSONObject("vip");
        boolean vipActive = vipInfo != null && vipInfo.optBoolean("active");
        String vipLevel = vipInfo == null ? "" : vipInfo.optString("level", "");
        // The tier counts only while VIP is active, so an expired diamond or gold user falls back
        // to the default name, blue color and flame icon.
        boolean isDiamond = vipActive && "diamond".equals(vipLevel);
        boolean isGold = vipActive && "gold".equals(vipLevel);

        String vipLevelName = isDiamond ? UiHelper.translate("钻石会员") : isGold ? UiHelper.translate("黄金会员") : UiHelper.translate("影视会员");
        int themeColor = isDiamond ? 0xFF7C5CFF : isGold ? 0xFFF2A93B : 0xFF297CFF;
        // Only gold uses the crown; diamond and the default both use the flame icon.
        int iconRes = isGold ? R.drawable.mine_icon_crown : R.drawable.mine_icon_flame;

        LinearLayout vipCardLayout = new LinearLayout(this);
        vipCardLayout.setOrientation(LinearLayout.HORIZONTAL);
        vipCardLayout.setGravity(Gravity.CENTER_VERTICAL);
        vipCardLayout.setBackgroundResource(R.drawable.bg_card);
        vipCardLayout.setElevation(UiHelper.dp(3));
        vipCardLayout.setPadding(UiHelper.dp(16), UiHelper.dp(13), UiHelper.dp(10), UiHelper.dp(13));

        FrameLayout iconLayout = new FrameLayout(this);
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(UiHelper.dp(38), UiHelper.dp(38));
        iconLayoutParams.rightMargin = UiHelper.dp(11);
        iconLayout.setLayoutParams(iconLayoutParams);

        GradientDrawable iconBackground = new GradientDrawable();
        iconBackground.setColor(themeColor);
        iconBackground.setCornerRadius(UiHelper.dp(11));
        iconLayout.setBackground(iconBackground);

        ImageView vipIconView = new ImageView(this);
        vipIconView.setImageResource(iconRes);
        vipIconView.setColorFilter(Color.WHITE);
        vipIconView.setLayoutParams(new FrameLayout.LayoutParams(UiHelper.dp(20), UiHelper.dp(20), Gravity.CENTER));
        iconLayout.addView(vipIconView);
        vipCardLayout.addView(iconLayout);

        LinearLayout vipInfoLayout = new LinearLayout(this);
        vipInfoLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        infoParams.leftMargin = UiHelper.dp(11);
        vipInfoLayout.setLayoutParams(infoParams);

        TextView vipLevelText = new TextView(this);
        vipLevelText.setText(vipLevelName);
        vipLevelText.setTextColor(0xFF1A1A1A);
        vipLevelText.setTextSize(15.5f);
        vipLevelText.setTypeface(null, Typeface.BOLD);
        vipInfoLayout.addView(vipLevelText);

        TextView vipExpireText = new TextView(this);
        String expireText = "";
        if (vipInfo != null) {
            String expireStr = vipInfo.optString("expire", "");
            // The expiry text is built only for an active VIP with a non-empty expiry; otherwise
            // it stays "" and the validity suffix is dropped.
            if (vipActive && !expireStr.isEmpty()) {
                expireText = expireStr.split("T")[0];
                String[] parts = expireText.split("-");
                // A date with exactly three dash-separated parts is rewritten with year, month and
                // day markers. Any other shape is shown as the raw date part.
                if (parts.length == 3) {
                    expireText = parts[0] + UiHelper.translate("年") + parts[1] + UiHelper.translate("月") + parts[2] + UiHelper.translate("日");
                }
            }
        }
        vipExpireText.setText(vipActive ? UiHelper.translate("会员权益生效中") + (expireText.isEmpty() ? "" : (UiHelper.translate(" · 有效期至 ") + expireText)) : UiHelper.translate("激活码开通·尊享全部影视内容"));
        vipExpireText.setTextColor(0xFF8C8C8C);
        vipExpireText.setTextSize(11.5f);
        vipExpireText.setPadding(0, UiHelper.dp(2), 0, 0);
        vipInfoLayout.addView(vipExpireText);
        vipCardLayout.addView(vipInfoLayout);

        TextView vipActivateButton = new TextView(this);
        vipActivateButton.setText(UiHelper.translate(vipActive ? "激活码续费" : "激活码开通"));
        vipActivateButton.setTextColor(Color.WHITE);
        vipActivateButton.setTextSize(12.5f);
        vipActivateButton.setTypeface(null, Typeface.BOLD);
        vipActivateButton.setGravity(Gravity.CENTER);
        vipActivateButton.setBackgroundResource(R.drawable.vip_badge_background);
        vipActivateButton.setPadding(UiHelper.dp(15), UiHelper.dp(8), UiHelper.dp(15), UiHelper.dp(8));
        // Activate button uses click mode 1, whether VIP is active (renew wording) or not.
        vipActivateButton.setOnClickListener(new MineClickListener(this, 1));
        vipCardLayout.addView(vipActivateButton);

        LinearLayout.LayoutParams vipCardParams = new LinearLayout.LayoutParams(-1, -2);
        vipCardParams.topMargin = UiHelper.dp(14);
        vipCardLayout.setLayoutParams(vipCardParams);
        scrollContentLayout.addView(vipCardLayout);

        LinearLayout continueWatchLayout = new LinearLayout(this);
        continueWatchLayout.setOrientation(LinearLayout.HORIZONTAL);
        continueWatchLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams continueParams = new LinearLayout.LayoutParams(-1, -2);
        continueParams.topMargin = UiHelper.dp(18);
        continueParams.bottomMargin = UiHelper.dp(10);
        continueWatchLayout.setLayoutParams(continueParams);

        TextView continueTitle = new TextView(this);
        continueTitle.setText(UiHelper.translate("继续观看"));
        continueTitle.setTextColor(UiHelper.getPrimaryTextColor());
        continueTitle.setTextSize(17);
        continueTitle.setTypeface(null, Typeface.BOLD);
        continueWatchLayout.addView(continueTitle);

        LinearLayout continuePosterSection = new LinearLayout(this);
        continuePosterSection.setOrientation(LinearLayout.VERTICAL);
        continuePosterSection.addView(continueWatchLayout);

        RecyclerView continueWatchRecyclerView = new RecyclerView(this);
        // Horizontal, non-reversed layout. Clip-to-padding off lets items scroll under the
        // padding, and over-scroll glow is disabled.
        continueWatchRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        continueWatchRecyclerView.setClipToPadding(false);
        continueWatchRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        historyAdapter = new ContentAdapter(this);
        continueWatchRecyclerView.setAdapter(historyAdapter);
        continuePosterSection.addView(continueWatchRecyclerView);

        TextView emptyHistoryText = new TextView(this);
        emptyHistoryText.setText(UiHelper.translate("暂无观看记录，去首页挑一部影片吧"));
        emptyHistoryText.setTextColor(UiHelper.getMutedColor());
        emptyHistoryText.setTextSize(12.5f);
        emptyHistoryText.setPadding(UiHelper.dp(2), 0, 0, UiHelper.dp(4));
        // The empty-history text is added after the list and stays in the layout. When logged in
        // it is handed to ResultHandler, which gets control of it from there.
        continuePosterSection.addView(emptyHistoryText);
        scrollContentLayout.addView(continuePosterSection);

        // Logged out skips the network call, shows the login hint in the empty text, and sets the
        // history stat to 0.
        if (!ApiClient.isLoggedIn()) {
            emptyHistoryText.setVisibility(View.VISIBLE);
            emptyHistoryText.setText(UiHelper.translate("登录后可同步继续观看"));
            if (historyCountTextView != null) {
                historyCountTextView.setText("0");
            }
        } else {
            // The history request passes ResultHandler mode 1 plus the empty-text view. The count
            // field and adapter it may fill were created just above in this same build.
            ApiClient.getAsync("continue_list", null, true, new ResultHandler(this, 1, emptyHistoryText));
        }

        // Each MineMenuRunnable code (0 to 11) appears once across all menu cards, so codes map
        // one-to-one to entries. The boolean is the login requirement passed to
        // LoginGateClickListener.
        LinearLayout[] myMenuItems = {
            createMenuItem(UiHelper.translate("打开网页版"), R.drawable.mine_icon_compass, 0xFF0EA5E9, false, new MineMenuRunnable(this, 8)),
            createMenuItem(UiHelper.translate("我的收藏"), R.drawable.mine_icon_star, 0xFFFF7A9E, true, new MineMenuRunnable(this, 9)),
            createMenuItem(UiHelper.translate("排行榜"), R.drawable.mine_icon_ranking, 0xFFFFA726, true, new MineMenuRunnable(this, 10)),
            createMenuItem(UiHelper.translate("激活码开通会员"), R.drawable.mine_icon_vip, 0xFF4C8DFF, true, new MineMenuRunnable(this, 11)),
            createMenuItem(UiHelper.translate("账户设置"), R.drawable.mine_icon_settings, 0xFF14B8C4, true, new MineMenuRunnable(this, 0)),
            createMenuItem(UiHelper.translate("清理缓存"), R.drawable.mine_icon_refresh, 0xFFF97316, true, new MineMenuRunnable(this, 1)),
            createMenuItem(UiHelper.translate("检查更新"), R.drawable.mine_icon_refresh, 0xFF34C77B, true, new MineMenuRunnable(this, 2))
        };
        // Outside TV devices a scan entry is inserted as the second item
        if (!UiHelper.isTvDevice(this)) {
            // The new array is one longer. Slot 0 keeps the web entry, slot 1 gets the scan entry,
            // and the loop shifts old items 1..6 into slots 2..7.
            LinearLayout[] expandedMenuItems = new LinearLayout[8];
            expandedMenuItems[0] = myMenuItems[0];
            // The scan entry requires no login, like the web entry.
            expandedMenuItems[1] = createMenuItem(UiHelper.translate("扫一扫 · 登录电视"), R.drawable.ic_tab_scan, 0xFF06B6D4, false, new MineMenuRunnable(this, 3));
            for (int i = 1; i < 7; i++) {
                expandedMenuItems[i + 1] = myMenuItems[i];
            }
            myMenuItems = expandedMenuItems;
        }
        // The first card gets a 16dp top margin; the two later cards use 14dp.
        scrollContentLayout.addView(createCard(myMenuItems, UiHelper.dp(16)));

        LinearLayout[] inviteMenuItems = {
            createMenuItem(UiHelper.translate("邀请好友"), R.drawable.mine_icon_invite, 0xFF9B6CFF, true, new MineMenuRunnable(this, 4)),
            createMenuItem(UiHelper.translate("代理中心"), R.drawable.mine_icon_agent, 0xFFFFA726, true, new MineMenuRunnable(this, 5))
        };
        scrollContentLayout.addView(createCard(inviteMenuItems, UiHelper.dp(14)));

        LinearLayout[] supportMenuItems = {
            createMenuItem(UiHelper.translate("账号管理"), R.drawable.mine_icon_lock, 0xFF4C8DFF, true, new MineMenuRunnable(this, 6)),
            createMenuItem(UiHelper.translate("帮助中心 / 客服"), R.drawable.mine_icon_shield, 0xFF14B8C4, true, new MineMenuRunnable(this, 7))
        };
        scrollContentLayout.addView(createCard(supportMenuItems, UiHelper.dp(14)));

        // Logout (click mode 3) is added only when userInfo is present, not merely when ApiClient
        // reports a login.
        if (user != null) {
            TextView logoutButton = new TextView(this);
            logoutButton.setText(UiHelper.translate("退出登录"));
            logoutButton.setGravity(Gravity.CENTER);
            logoutButton.setTextColor(Color.parseColor("#F54747"));
            logoutButton.setTextSize(14);
            logoutButton.setBackgroundResource(R.drawable.mine_button_background);
            LinearLayout.LayoutParams logoutParams = new LinearLayout.LayoutParams(-1, UiHelper.dp(48));
            logoutParams.topMargin = UiHelper.dp(13);
            logoutButton.setLayoutParams(logoutParams);
            logoutButton.setOnClickListener(new MineClickListener(this, 3));
            scrollContentLayout.addView(logoutButton);
        }
    }

    /**
     * Returns a weighted column (width 0, weight 1). Stat items added side by side therefore share
     * the row equally, with value first and label second.
     */
    public final LinearLayout createStatItem(String value, String label) {
        LinearLayout statLayout = new LinearLayout(this);
        statLayout.setOrientation(LinearLayout.VERTICAL);
        statLayout.setGravity(Gravity.CENTER);
        statLayout.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));

        TextView valueTextView = new TextView(this);
        valueTextView.setText(value);
        valueTextView.setTextSize(17);
        valueTextView.setTypeface(null, Typeface.BOLD);
        valueTextView.setTextColor(UiHelper.getPrimaryTextColor());
        statLayout.addView(valueTextView);

        TextView labelTextView = new TextView(this);
        labelTextView.setText(label);
        labelTextView.setTextSize(11);
        labelTextView.setTextColor(UiHelper.getMutedColor());
        labelTextView.setPadding(0, UiHelper.dp(3), 0, 0);
        statLayout.addView(labelTextView);

        return statLayout;
    }

    public final View createDivider() {
        View dividerView = new View(this);
        // Divider color follows the theme read at build time, like the other theme-dependent
        // colors.
        dividerView.setBackgroundColor(UiHelper.isDarkTheme() ? 0xFF2A2F3A : 0xFFE3E9F2);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(UiHelper.dp(1), UiHelper.dp(26));
        dividerParams.topMargin = UiHelper.dp(6);
        dividerParams.bottomMargin = UiHelper.dp(6);
        dividerView.setLayoutParams(dividerParams);
        return dividerView;
    }

    /**
     * Builds one fixed-height menu row: tinted icon tile, title taking the remaining width, and a
     * trailing arrow. The click goes through LoginGateClickListener with the requireLogin flag and
     * action.
     */
    public final LinearLayout createMenuItem(String title, int iconRes, int iconColor, boolean requireLogin, Runnable action) {
        LinearLayout menuLayout = new LinearLayout(this);
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        menuLayout.setGravity(Gravity.CENTER_VERTICAL);
        menuLayout.setPadding(UiHelper.dp(14), 0, UiHelper.dp(14), 0);
        menuLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, UiHelper.dp(54)));

        FrameLayout iconLayout = new FrameLayout(this);
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(UiHelper.dp(32), UiHelper.dp(32));
        iconLayoutParams.rightMargin = UiHelper.dp(12);
        iconLayout.setLayoutParams(iconLayoutParams);

        GradientDrawable iconBackground = new GradientDrawable();
        // Keeps the icon's RGB and replaces its alpha with 0x1E (30 of 255) for a faint tile. For
        // example 0xFF0EA5E9 becomes 0x1E0EA5E9.
        iconBackground.setColor((iconColor & 0xFFFFFF) | 0x1e000000);
        iconBackground.setCornerRadius(UiHelper.dp(10));
        iconLayout.setBackground(iconBackground);

        ImageView iconView = new ImageView(this);
        iconView.setImageResource(iconRes);
        iconView.setColorFilter(iconColor);
        iconView.setLayoutParams(new FrameLayout.LayoutParams(UiHelper.dp(17), UiHelper.dp(17), Gravity.CENTER));
        iconLayout.addView(iconView);
        menuLayout.addView(iconLayout);

        TextView titleTextView = new TextView(this);
        titleTextView.setText(title);
        titleTextView.setTextColor(UiHelper.getPrimaryTextColor());
        titleTextView.setTextSize(14.5f);
        menuLayout.addView(titleTextView, new LinearLayout.LayoutParams(0, -2, 1.0f));

        ImageView arrowIconView = new ImageView(this);
        arrowIconView.setImageResource(R.drawable.mine_icon_arrow);
        arrowIconView.setColorFilter(UiHelper.isDarkTheme() ? 0xFF566074 : 0xFFC3CBD6);
        arrowIconView.setLayoutParams(new LinearLayout.LayoutParams(UiHelper.dp(16), UiHelper.dp(16)));
        menuLayout.addView(arrowIconView);

        menuLayout.setOnClickListener(new LoginGateClickListener(requireLogin, action));
        return menuLayout;
    }

    /**
     * Adds the rows in array order. A view can have only one parent, so the rows must not already
     * be attached; Android's addView throws otherwise.
     */
    public final LinearLayout createCard(LinearLayout[] items, int topMargin) {
        LinearLayout cardLayout = new LinearLayout(this);
        cardLayout.setOrientation(LinearLayout.VERTICAL);
        cardLayout.setBackgroundResource(R.drawable.bg_card);
        cardLayout.setElevation(UiHelper.dp(2));

        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
        cardParams.topMargin = topMargin;
        cardLayout.setLayoutParams(cardParams);

        for (LinearLayout item : items) {
            cardLayout.addView(item);
        }
        return cardLayout;
    }

    /**
     * Shows a one-field key dialog. The positive button passes the EditText to
     * ConfirmDialogListener with mode 0, which reads the input when pressed. The negative button
     * has no listener, so it only dismisses.
     */
    public final void showActivationDialog() {
        LinearLayout dialogLayout = new LinearLayout(this);
        dialogLayout.setPadding(UiHelper.dp(20), UiHelper.dp(10), UiHelper.dp(20), 0);

        EditText keyEditText = new EditText(this);
        keyEditText.setHint(UiHelper.translate("请输入卡密"));
        keyEditText.setTextColor(UiHelper.getPrimaryTextColor());
        keyEditText.setHintTextColor(UiHelper.getMutedColor());
        dialogLayout.addView(keyEditText);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertTheme)
                .setTitle(UiHelper.translate("🎫 激活码开通会员"))
                .setView(dialogLayout);
        builder.setPositiveButton(UiHelper.translate("激活"), new ConfirmDialogListener(this, keyEditText, 0));
        builder.setNegativeButton(UiHelper.translate("取消"), null);
        builder.show();
    }

    /**
     * Recursive total of file lengths under a path. A null or missing path gives 0, a plain file
     * gives its length, and a directory gives the sum of its children.
     */
    public static long computeSize(File file) {
        if (file == null || !file.exists()) {
            return 0L;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0L;
        // listFiles returns null for an unreadable directory, so such a directory adds 0 instead
        // of throwing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += computeSize(child);
            }
        }
        return total;
    }

    /**
     * Deletes depth-first because File.delete refuses non-empty directories. A null or missing
     * path returns without doing anything.
     */
    public static void deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // The boolean result of delete is not used, so the method reports nothing about entries it
        // could not remove.
        file.delete();
    }
}
