/*
 * Shows a web page in a full-screen WebView. The "url" extra is loaded directly when given;
 * otherwise a bridge page URL is built from ApiClient's base URL and token, with the "to" extra as
 * the target. Settings, cookie acceptance and both clients are applied before the load. The back
 * key walks the page history first, and the view is destroyed with the activity.
 */
package com.peltarel.app;

import app.ui.ApiClient;
import app.ui.TitleChromeClient;
import app.ui.UrlOverrideClient;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and set to null in onDestroy, which is why onKeyDown checks for null.
     */
    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = findViewById(R.id.webView);

        // 优先使用 url 参数直接加载；否则用 to 参数通过 bridge 页加载
        String url = getIntent().getStringExtra("url");
        if (url == null || url.isEmpty()) {
            String to = getIntent().getStringExtra("to");
            // A missing or empty "to" falls back to member.php, giving base +
            // "/app_bridge.php?token=" + token + "&to=member.php".
            if (to == null || to.isEmpty()) to = "member.php";
            url = ApiClient.getBaseUrl() + "/app_bridge.php?token="
                    + ApiClient.getToken() + "&to=" + to;
        }

        // WebView 设置
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);     // 本地存储
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(true);   // 自适应页面宽度
        // Together with overview mode, the page is laid out at its own viewport width and then
        // zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setTextZoom(100);                // 文字缩放固定 100%
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 默认缓存模式
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // 允许 http/https 混合

        // 接受 Cookie（含第三方 Cookie）
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookie acceptance is set per WebView, so it takes this view instance.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // Both clients are set before loadUrl, so the first load already goes through them.
        webView.setWebViewClient(new UrlOverrideClient(1));

        webView.setWebChromeClient(new TitleChromeClient(this));

        webView.loadUrl(url);
    }

    @Override
    public final void onDestroy() {
        if (webView != null) {
            // Cleared after destroy so a late key event does not touch a destroyed view.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    // 硬件返回键：优先网页返回，否则交给默认处理
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press. When there is no history, the default handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
