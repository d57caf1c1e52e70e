/*
 * Shows the saved accounts as rows built in code, each with a switch button and a delete button,
 * and ends the list with an add button. The account list is read from shared preferences as a JSON
 * array. Clicks go to AccountItemClickListener and ActionClickListener3, with a mode number that
 * selects the action. After each render, an asynchronous get_switch_accounts request is sent with
 * an ActionHandler.
 */
package com.peltarel.app;

import keyboard.content.ActionHandler;

import app.ui.AccountItemClickListener;
import app.ui.ActionClickListener3;
import app.ui.ApiClient;
import app.ui.UiHelper;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity {
    public static final int DEFAULT_MODE = 0;
    public LinearLayout listContainer;

    /**
     * Reads the JSON array under key "list". A missing key parses as "[]", and any read or parse
     * error also gives an empty array, so callers never get null.
     */
    public final JSONArray readAccounts() {
        try {
            SharedPreferences prefs = getSharedPreferences("esel_accounts", MODE_PRIVATE);
            return new JSONArray(prefs.getString("list", "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        listContainer = findViewById(R.id.form_layout);
        LinearLayout titleBar = findViewById(R.id.title_bar);
        // The title bar is filled before renderAccounts, which clears and fills only the list
        // container.
        titleBar.addView(UiHelper.createTitleBar(this, UiHelper.translate("👥 账号管理")));
        renderAccounts();
    }

    public final void renderAccounts() {
        // The container is cleared first, so each call rebuilds the whole list without duplicates.
        listContainer.removeAllViews();
        JSONObject userInfo = UiHelper.userInfo;
        // With no user info the current uid is the empty string. An account whose qq is also empty
        // then matches it and is shown as current.
        String currentUid = userInfo != null ? userInfo.optString("uid", "") : "";
        TextView hint = new TextView(this);
        hint.setText(UiHelper.translate("这里可以保存多个账号，一键切换登录，无需重新输入密码。"));
        hint.setTextSize(11.5f);
        hint.setTextColor(0xFF64748B);
        hint.setPadding(UiHelper.dp(4), UiHelper.dp(4), UiHelper.dp(4), UiHelper.dp(10));
        listContainer.addView(hint);
        JSONArray accounts = readAccounts();
        for (int index = 0; index < accounts.length(); index++) {
            JSONObject account = accounts.optJSONObject(index);
            // Entries that are not JSON objects are skipped, and their index is not reused.
            if (account == null) {
                continue;
            }
            String accountQq = account.optString("qq", "");
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundResource(2131230811);
            row.setPadding(UiHelper.dp(14), UiHelper.dp(12), UiHelper.dp(14), UiHelper.dp(12));
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(-1, -2);
            rowLp.bottomMargin = UiHelper.dp(8);
            row.setLayoutParams(rowLp);
            LinearLayout info = new LinearLayout(this);
            info.setOrientation(LinearLayout.VERTICAL);
            // A width of 0 with weight 1 makes the text column take the space left beside the two
            // buttons.
            info.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
            TextView qqText = new TextView(this);
            qqText.setText(accountQq + (accountQq.equals(currentUid) ? UiHelper.translate("（当前）") : ""));
            qqText.setTextSize(13.5f);
            qqText.setTypeface(null, Typeface.BOLD);
            qqText.setTextColor(accountQq.equals(currentUid) ? 0xFFD98A18 : UiHelper.getPrimaryTextColor());
            info.addView(qqText);
            row.addView(info);
            TextView switchBtn = new TextView(this);
            switchBtn.setText(UiHelper.translate("切换"));
            switchBtn.setTextSize(13f);
            switchBtn.setTypeface(null, Typeface.BOLD);
            switchBtn.setTextColor(0xFF22C55E);
            switchBtn.setPadding(UiHelper.dp(10), 0, UiHelper.dp(6), 0);
            // The switch listener gets this account's object with mode 0.
            switchBtn.setOnClickListener(new AccountItemClickListener(this, accountQq, account, DEFAULT_MODE));
            row.addView(switchBtn);
            TextView deleteBtn = new TextView(this);
            deleteBtn.setText("🗑");
            deleteBtn.setTextSize(14f);
            deleteBtn.setPadding(UiHelper.dp(8), 0, 0, 0);
            // The delete listener gets the whole array with mode 1.
            deleteBtn.setOnClickListener(new AccountItemClickListener(this, accountQq, accounts, 1));
            row.addView(deleteBtn);
            listContainer.addView(row);
        }
        TextView addBtn = new TextView(this);
        addBtn.setText(UiHelper.translate("➕ 添加账号"));
        addBtn.setTextSize(14f);
        addBtn.setTypeface(null, Typeface.BOLD);
        addBtn.setBackgroundResource(2131230878);
        addBtn.setTextColor(0xFFD98A18);
        addBtn.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams addBtnLp = new LinearLayout.LayoutParams(-1, UiHelper.dp(46));
        addBtnLp.topMargin = UiHelper.dp(10);
        addBtn.setLayoutParams(addBtnLp);
        addBtn.setOnClickListener(new ActionClickListener3(this, DEFAULT_MODE));
        listContainer.addView(addBtn);
        // The request is sent again on every render, with mode 1 given to the handler.
        ApiClient.getAsync("get_switch_accounts", null, true, new ActionHandler(this, 1));
    }
}
