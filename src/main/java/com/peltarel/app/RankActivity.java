/*
 * Shows a ranking list under a title bar with a row of three equal-width pill tabs: hot, new and
 * fav. selectTab stores the chosen key, rebuilds the tabs so the selected one is highlighted, and
 * requests rank with that key. The response goes to an ActionHandler built with code 8. Each tab's
 * click listener carries its own key.
 */
package com.peltarel.app;

import keyboard.content.ActionHandler;

import app.ui.ActionClickListener;
import app.ui.ApiClient;
import app.ui.UiHelper;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import org.json.JSONObject;

import androidx.core.content.ContextCompat;

/**
 * 排行榜
 *  · 顶部横向切换胶囊：热播榜 / 新片榜 / 收藏榜
 */
public class RankActivity extends BaseActivity {
    public LinearLayout listContainer, tabRow;
    /**
     * makeTab compares against this to pick the highlight, so it must be set before the tabs are
     * rebuilt.
     */
    public String currentTab = "hot";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        listContainer = findViewById(R.id.list_container);
        LinearLayout contentRoot = findViewById(R.id.content_root);
        contentRoot.addView(UiHelper.createTitleBar(this, UiHelper.translate("🏆 排行榜")));

        // 顶部分类切换
        tabRow = new LinearLayout(this); tabRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiHelper.dp(40));
        rowParams.setMargins(UiHelper.dp(14), UiHelper.dp(4), UiHelper.dp(14), 0); tabRow.setLayoutParams(rowParams);
        contentRoot.addView(tabRow);

        // This runs only after tabRow exists, because selectTab clears and refills it.
        selectTab("hot");
    }

    public final TextView makeTab(String name, String tab) {
        TextView tabView = new TextView(this); tabView.setText(name); tabView.setGravity(Gravity.CENTER); tabView.setTextSize(13); tabView.setTypeface(null, Typeface.BOLD);
        tabView.setBackgroundResource(tab.equals(currentTab) ? R.drawable.shape_pill_pink : R.drawable.shape_pill_dark);
        tabView.setTextColor(ContextCompat.getColor(this, tab.equals(currentTab) ? R.color.black : R.color.muted_text));
        // A zero width with weight 1 shares the row width equally among the three tabs. The 6 dp
        // right margin spaces them apart.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, UiHelper.dp(38), 1f); lp.rightMargin = UiHelper.dp(6); tabView.setLayoutParams(lp);
        tabView.setOnClickListener(new ActionClickListener(this, 8, tab));
        return tabView;
    }

    public final void selectTab(String tab) {
        // The tab is set before rebuilding, so the new selection is highlighted. Choosing the same
        // tab again still rebuilds the row and sends a new request.
        currentTab = tab;
        tabRow.removeAllViews();
        tabRow.addView(makeTab(UiHelper.translate("🔥 热播榜"), "hot"));
        tabRow.addView(makeTab(UiHelper.translate("🆕 新片榜"), "new"));
        tabRow.addView(makeTab(UiHelper.translate("❤️ 收藏榜"), "fav"));
        JSONObject params = new JSONObject(); try { params.put("tab", currentTab); } catch (Exception ignored) {}
        ApiClient.getAsync("rank", params, false, new ActionHandler(this, 8));
    }

}
