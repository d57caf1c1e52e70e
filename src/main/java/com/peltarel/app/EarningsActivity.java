/*
 * Builds the earnings screen. onCreate adds a title bar, clears the form container and starts two
 * authenticated requests, "my_earnings" and "my_invite_info", whose results go to
 * EarningsResultHandler with codes 0 and 1. It then appends a card with the withdrawal and
 * withdrawal-history entries. addStatCard appends a label, value and subtitle card to the same
 * container, so any card added after onCreate returns sits below that menu.
 */
package com.peltarel.app;

import app.ui.ApiClient;
import app.ui.UiHelper;
import app.ui.OpenWithdrawRunnable;
import app.ui.EarningsResultHandler;
import app.ui.RunnableClickListener;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

public class EarningsActivity extends BaseActivity {
    public LinearLayout container;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);

        container = findViewById(R.id.form_layout);
        ((LinearLayout) findViewById(R.id.title_bar)).addView(UiHelper.createTitleBar(this, UiHelper.translate("💰 我的收益")));

        container.removeAllViews();

        // Both requests carry no query and always send credentials. The handler code tells the two
        // results apart.
        ApiClient.getAsync("my_earnings", null, true, new EarningsResultHandler(this, 0));
        ApiClient.getAsync("my_invite_info", null, true, new EarningsResultHandler(this, 1));

        // —— 菜单 —— 
        LinearLayout menu = new LinearLayout(this); menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundResource(R.drawable.bg_card);
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(-1, -2); mlp.topMargin = UiHelper.dp(14); menu.setLayoutParams(mlp);
        // Each entry runs its Runnable through RunnableClickListener. OpenWithdrawRunnable code 0
        // backs the withdrawal entry, code 1 the history entry.
        menu.addView(createMenuItem(UiHelper.translate("🏦 金币提现"), new OpenWithdrawRunnable(this, 0)));
        menu.addView(createMenuItem(UiHelper.translate("📋 提现记录"), new OpenWithdrawRunnable(this, 1)));
        LinearLayout.LayoutParams mml = new LinearLayout.LayoutParams(-1, -2); mml.topMargin = UiHelper.dp(14);
        menu.setLayoutParams(mml);
        container.addView(menu);

    }

    /**
     * Returns a row not yet attached to any parent; the caller adds it to the menu.
     */
    public final TextView createMenuItem(String text, Runnable onClick) {
        TextView item = new TextView(this); item.setText(text); item.setTextSize(14);
        item.setTextColor(UiHelper.getPrimaryTextColor()); item.setPadding(UiHelper.dp(14), UiHelper.dp(13), UiHelper.dp(14), UiHelper.dp(13));
        item.setOnClickListener(new RunnableClickListener(onClick, 1)); return item;
    }

    /**
     * Appends to the end of container, after anything already there. The value is shown bold at 24
     * sp in green, with a 4 dp gap above the card.
     */
    public final void addStatCard(String label, String value, String subtitle) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.bg_card);
        card.setPadding(UiHelper.dp(16), UiHelper.dp(16), UiHelper.dp(16), UiHelper.dp(16));
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(-1, -2);
        clp.topMargin = UiHelper.dp(4);
        card.setLayoutParams(clp);

        TextView labelTv = new TextView(this);
        labelTv.setText(label);
        labelTv.setTextSize(13);
        labelTv.setTextColor(UiHelper.getMutedColor());
        card.addView(labelTv);

        TextView valueTv = new TextView(this);
        valueTv.setText(value);
        valueTv.setTextSize(24);
        valueTv.setTypeface(null, android.graphics.Typeface.BOLD);
        valueTv.setTextColor(0xFF22C55E);
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(-2, -2);
        vlp.topMargin = UiHelper.dp(6);
        valueTv.setLayoutParams(vlp);
        card.addView(valueTv);

        TextView subTv = new TextView(this);
        subTv.setText(subtitle);
        subTv.setTextSize(11.5f);
        subTv.setTextColor(0xFF64748B);
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(-2, -2);
        slp.topMargin = UiHelper.dp(6);
        subTv.setLayoutParams(slp);
        card.addView(subTv);

        container.addView(card);
    }

}
