package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every http(s) navigation inside this WebView by loading it here and consuming it; other
 * schemes go to the app that handles them.
 */
public final class UrlOverrideClient extends WebViewClient {
    public final int mode;

    public UrlOverrideClient(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith("http")) {
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception ignored) {
            }
            return true;
        }
        view.loadUrl(url);
        return true;
    }

}
