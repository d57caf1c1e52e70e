package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import com.peltarel.app.SplashActivity;

import org.json.JSONObject;

/**
 * "复制并继续" of the last-crash dialog: the crash report goes to the clipboard, then start-up
 * goes on.
 */
public final class CopyErrorClickListener implements DialogInterface.OnClickListener {
    public final SplashActivity activity;
    public final String crashText;
    public final JSONObject config;
    public final boolean loggedIn;

    public CopyErrorClickListener(SplashActivity activity, String crashText, JSONObject config, boolean loggedIn) {
        this.activity = activity;
        this.crashText = crashText;
        this.config = config;
        this.loggedIn = loggedIn;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            ClipboardManager clipboard = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("crash", this.crashText));
            UiHelper.showToast(UiHelper.translate("已复制"));
        } catch (Exception ignored) {
        }
        this.activity.proceed(this.loggedIn);
    }
}
