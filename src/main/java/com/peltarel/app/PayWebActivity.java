/*
 * Shows a payment gateway in a WebView by POSTing the intent's params as a urlencoded form to
 * gateway_url, with the order number shown above. A PeriodicTask is posted 4 seconds after start
 * on a main-looper handler, and onDestroy removes it before destroying the WebView.
 * showSuccessDialog refreshes the me profile and shows a dialog that can only be closed with its
 * button.
 */
package com.peltarel.app;

import app.tasks.ReplyToastCallback;

import tasks.PeriodicTask;

import app.ui.ActionClickListener3;
import app.ui.ApiClient;
import app.ui.DialogClickListener;
import app.ui.UiHelper;
import app.ui.UrlOverrideClient;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import base.BaseActivity;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 在线支付 WebView 容器：以 urlencoded 表单 POST 打开支付网关。
 */
public class PayWebActivity extends BaseActivity {
    public WebView webView;
    public String gatewayUrl = "", orderNo = "";
    public JSONObject params;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final PeriodicTask checkTask = new PeriodicTask(this, 3);
    public boolean finished = false;
    public int pollCount = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_web);
        gatewayUrl = getIntent().getStringExtra("gateway_url");
        orderNo = getIntent().getStringExtra("order_no");
        // A missing or malformed params extra becomes an empty object, which gives an empty form
        // body.
        try { params = new JSONObject(getIntent().getStringExtra("params")); } catch (Exception e) { params = new JSONObject(); }

        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true); settings.setTextZoom(100);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setWebViewClient(new UrlOverrideClient(0));
        findViewById(R.id.btn_back).setOnClickListener(new ActionClickListener3(this, 4));
        ((TextView) findViewById(R.id.order_no)).setText(UiHelper.translate("订单号：") + orderNo);

        // 表单 POST 渲染
        StringBuilder formBody = new StringBuilder(); boolean first = true;
        // Pairs follow the key order of the JSON object. Example: {"a":"1 2","b":"x"} becomes
        // a=1+2&b=x, because URLEncoder writes spaces as plus signs.
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) { String key = keys.next(); if (!first) formBody.append('&'); first = false;
            try { formBody.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(params.optString(key), "UTF-8")); } catch (Exception ignored) {} }
        // The encoded body is plain ASCII, so the byte conversion does not change it. No request
        // is made when the URL is empty.
        if (!gatewayUrl.isEmpty()) webView.postUrl(gatewayUrl, formBody.toString().getBytes());

        handler.postDelayed(checkTask, 4000);
    }

    @Override
    public final void onDestroy() { handler.removeCallbacks(checkTask); if (webView != null) { webView.destroy(); webView = null; } super.onDestroy(); }

    public final void showSuccessDialog() {
        ApiClient.getAsync("me", null, true, new ReplyToastCallback(3));
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertTheme)
            .setTitle(UiHelper.translate("✅ 支付成功"));
        String message = UiHelper.translate("会员/金币已自动到账，祝你观看愉快！");
        builder.setMessage(message);
        // Back presses and outside taps cannot close the dialog, so the positive button's listener
        // is the only way out.
        builder.setCancelable(false);
        builder.setPositiveButton(UiHelper.translate("完成"), new DialogClickListener(this, 4));
        builder.show();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the gateway's page history. The activity's own back handling
        // runs only when there is no page to return to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) { webView.goBack(); return true; }
        return super.onKeyDown(keyCode, event);
    }

}
