/*
 * Builds the agent centre screen in code. A status card depends on whether UiHelper.userInfo has
 * role "agent", and a card below it lists five menu items. Each item runs an AgentNavigationTask
 * built with this activity and a number from 0 to 4, in the order shown. The panel is rebuilt on
 * create and on each resume once it has content.
 */
package com.peltarel.app;

import app.ui.AgentNavigationTask;
import app.ui.RunnableClickListener;
import app.ui.UiHelper;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import org.json.JSONObject;

public class AgentActivity extends BaseActivity {
    public static final int DEFAULT_MODE = 0;
    public LinearLayout container;

    /**
     * Returns an unattached text row. The action runs through a RunnableClickListener in mode 0
     * when the row is tapped.
     */
    public final TextView createMenuItem(String text, Runnable action) {
        TextView item = new TextView(this);
        item.setText(text);
        item.setTextSize(14f);
        item.setTextColor(UiHelper.getPrimaryTextColor());
        item.setPadding(UiHelper.dp(14), UiHelper.dp(13), UiHelper.dp(14), UiHelper.dp(13));
        item.setOnClickListener(new RunnableClickListener(action, DEFAULT_MODE));
        return item;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        container = findViewById(R.id.form_layout);
        LinearLayout titleBar = findViewById(R.id.title_bar);
        titleBar.addView(UiHelper.createTitleBar(this, UiHelper.translate("👑 代理中心")));
        renderPanel();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The container is filled in onCreate before the first resume, so this check passes on
        // every resume that follows and re-reads the role each time.
        if (container.getChildCount() > 0) {
            renderPanel();
        }
    }

    public final void renderPanel() {
        container.removeAllViews();
        JSONObject userInfo = UiHelper.userInfo;
        // Only the exact value "agent" counts. A missing user or role shows the non-agent status.
        boolean isAgent = userInfo != null && "agent".equals(userInfo.optString("role", ""));
        LinearLayout statusCard = new LinearLayout(this);
        statusCard.setOrientation(LinearLayout.VERTICAL);
        statusCard.setBackgroundResource(2131230811);
        statusCard.setPadding(UiHelper.dp(16), UiHelper.dp(18), UiHelper.dp(16), UiHelper.dp(18));
        TextView statusTitle = new TextView(this);
        statusTitle.setText(UiHelper.translate(isAgent ? "✅ 你是正式代理" : "🔒 你还不是代理"));
        statusTitle.setTextSize(16f);
        statusTitle.setTypeface(null, Typeface.BOLD);
        statusTitle.setTextColor(isAgent ? 0xFF22C55E : UiHelper.getMutedColor());
        statusCard.addView(statusTitle);
        TextView statusDesc = new TextView(this);
        // The description also switches on isAgent, and both texts go through translate.
        statusDesc.setText(isAgent ? UiHelper.translate("你投稿的电影免审核直接上架，销售收入自动进入你的金币账户") : UiHelper.translate("如需成为代理请联系站长：更高邀请分成、投稿免审上架等特权"));
        statusDesc.setTextSize(12.5f);
        statusDesc.setTextColor(UiHelper.getMutedColor());
        statusDesc.setLineSpacing(0f, 1.4f);
        LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(-2, -2);
        descLp.topMargin = UiHelper.dp(8);
        statusDesc.setLayoutParams(descLp);
        statusCard.addView(statusDesc);
        container.addView(statusCard);
        LinearLayout menuCard = new LinearLayout(this);
        menuCard.setOrientation(LinearLayout.VERTICAL);
        menuCard.setBackgroundResource(2131230811);
        // A width of -1 makes the menu card match the parent's width, and the top margin separates
        // it from the status card.
        LinearLayout.LayoutParams menuLp = new LinearLayout.LayoutParams(-1, -2);
        menuLp.topMargin = UiHelper.dp(12);
        menuCard.setLayoutParams(menuLp);
        menuCard.addView(createMenuItem(UiHelper.translate("🎬 投稿电影（代理免审直接上架）"), new AgentNavigationTask(this, 0)));
        menuCard.addView(createMenuItem(UiHelper.translate("📖 投稿有声书"), new AgentNavigationTask(this, 1)));
        menuCard.addView(createMenuItem(UiHelper.translate("💰 查看我的收益"), new AgentNavigationTask(this, 2)));
        menuCard.addView(createMenuItem(UiHelper.translate("🎁 邀请返利"), new AgentNavigationTask(this, 3)));
        menuCard.addView(createMenuItem(UiHelper.translate("📁 我的投稿"), new AgentNavigationTask(this, 4)));
        container.addView(menuCard);
    }
}
