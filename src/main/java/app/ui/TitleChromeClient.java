/*
 * Mirrors the web page title into the activity's title_text view as the WebView reports it.
 */
package app.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.peltarel.app.R;
import com.peltarel.app.WebViewActivity;

public final class TitleChromeClient extends WebChromeClient {

    public final WebViewActivity activity;

    public TitleChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        // A null or empty title leaves the earlier text in place, so pages without a title keep
        // the previous heading.
        if (title != null && !title.isEmpty()) {
            TextView titleText = activity.findViewById(R.id.title_text);
            titleText.setText(title);
        }
    }
}
