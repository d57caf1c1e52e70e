/*
 * Shows the user's purchase records. onCreate adds a title bar, then requests user_orders with
 * login required, and the response goes to an ActionHandler built with code 5. typeLabel turns an
 * order type string into a translated label. addMessage appends a centred muted text row to the
 * list container, for example for an empty result.
 */
package com.peltarel.app;

import keyboard.content.ActionHandler;

import app.ui.ApiClient;
import app.ui.UiHelper;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

/** 购买记录。 */
public class OrdersActivity extends BaseActivity {

    public LinearLayout listContainer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        listContainer = findViewById(R.id.list_container);
        ((LinearLayout) findViewById(R.id.content_root)).addView(UiHelper.createTitleBar(this, UiHelper.translate("\uD83D\uDCCB 购买记录")));
        ApiClient.getAsync("user_orders", null, true, new ActionHandler(this, 5));
    }

    public static String typeLabel(String type) {
        // A null type becomes empty because switching on a null String throws a
        // NullPointerException. Empty and unknown types get the default label.
        if (type == null) type = "";
        switch (type) {
            case "episode":      return UiHelper.translate("\uD83C\uDFA7 章节购买");
            case "scan_pay":     return UiHelper.translate("\uD83D\uDCF7 扫码支付");
            case "online_pay":   return UiHelper.translate("\uD83D\uDCBB 在线支付");
            case "vip":          return UiHelper.translate("\uD83D\uDC51 会员");
            case "movie":        return UiHelper.translate("\uD83C\uDFAC 整片购买");
            case "text_episode": return UiHelper.translate("\uD83D\uDCC4 文字章节购买");
            default:             return UiHelper.translate("\uD83E\uDDFE 订单");
        }
    }

    public final void addMessage(String msg) {
        TextView tv = new TextView(this);
        tv.setText("📭 " + msg);
        tv.setTextSize(13.5f);
        tv.setTextColor(UiHelper.getMutedColor());
        tv.setGravity(Gravity.CENTER);
        // The 50 dp top padding pushes the message down from the top of the list. The row spans
        // the full width so the text centres.
        tv.setPadding(0, UiHelper.dp(50), 0, 0);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        listContainer.addView(tv);
    }
}
