package app.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every navigation inside this WebView by loading it here and consuming it.
 */
public final class UrlOverrideClient extends WebViewClient {
    public final int mode;

    public UrlOverrideClient(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

}
