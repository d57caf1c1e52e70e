/*
 * Runs one of three jobs, picked by a mode number fixed at construction. Mode 0 passes the action,
 * params and token flag to ApiClient.request. Mode 1 makes the HTTP call itself through send. Both
 * modes wrap the reply in a CallbackRunnable and post it to ApiClient.mainHandler, so the
 * JsonCallback runs there. Any other mode, which only the SplashActivity constructor sets, shows a
 * dialog whose message is the text held in action and hands params and useToken to whichever
 * button is pressed.
 */
package app.ui;

import com.peltarel.app.R;
import com.peltarel.app.SplashActivity;

import androidx.appcompat.app.AlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;

public final class ApiRequestTask implements Runnable {
    /**
     * Picks the branch in run. The SplashActivity constructor fixes it at 2, which falls to the
     * default branch.
     */
    public final int mode;
    /**
     * Holds the JsonCallback for modes 0 and 1, or the SplashActivity for the dialog branch. run
     * casts it by mode, so a mismatched pair throws ClassCastException.
     */
    public final Object target;
    public final String action;
    public final JSONObject params;
    public final boolean useToken;

    /**
     * Dialog variant: the text passed here becomes the dialog message, and config and loggedIn go
     * to the two button listeners.
     */
    public ApiRequestTask(SplashActivity target, String crashText, JSONObject config, boolean loggedIn) {
        this.mode = 2;
        this.target = target;
        this.action = crashText;
        this.params = config;
        this.useToken = loggedIn;
    }

    public ApiRequestTask(String action, JSONObject params, boolean useToken, JsonCallback callback, int mode) {
        this.mode = mode;
        this.action = action;
        this.params = params;
        this.useToken = useToken;
        this.target = callback;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                JSONObject reply = ApiClient.request(action, params, useToken);
                JsonCallback callback = (JsonCallback) target;
                // A null callback still makes the request, but the reply is dropped.
                if (callback != null) ApiClient.mainHandler.post(new CallbackRunnable(callback, reply, 0));
                break;
            }
            case 1: {
                JsonCallback callback = (JsonCallback) target;
                JSONObject reply = send();
                if (callback != null) ApiClient.mainHandler.post(new CallbackRunnable(callback, reply, 1));
                break;
            }
            default:
                SplashActivity splash = (SplashActivity) target;
                // The launched flag limits the dialog to one showing per activity, even if this
                // task runs again.
                if (!splash.launched) {
                    splash.launched = true;
                    AlertDialog.Builder dialog = new AlertDialog.Builder(splash, R.style.AlertTheme).setTitle(UiHelper.translate("上次运行出现异常"));
                    dialog.setMessage(action);
                    dialog.setCancelable(false);
                    // Both listeners get params and useToken, but only the positive one also gets
                    // the message text. Because setCancelable(false) is set, these buttons are the
                    // only way to leave the dialog.
                    dialog.setPositiveButton(UiHelper.translate("复制并继续"), new CopyErrorClickListener(splash, action, params, useToken));
                    dialog.setNegativeButton(UiHelper.translate("直接继续"), new ContinueClickListener(splash, params, useToken));
                    dialog.show();
                }
        }
    }

    /** Runs the HTTP request on the calling thread; any failure gives an ok:false reply. */
    public JSONObject send() {
                JSONObject reply = null;
                HttpURLConnection conn = null;
                try {
                    // The action is URL-encoded as UTF-8, so spaces or ampersands in it cannot
                    // split the query string. For example, "a b" becomes "a+b".
                    StringBuilder url = new StringBuilder(ApiClient.getBaseUrl()).append("/api.php?action=").append(URLEncoder.encode(action, "UTF-8"));
                    // The token is attached only when requested and exactly 32 characters long, so
                    // an empty or shorter token is left off rather than sent.
                    if (useToken && ApiClient.getToken().length() == 32) url.append("&token=").append(ApiClient.getToken());
                    conn = (HttpURLConnection)(new URL(url.toString())).openConnection();
                    // The connect limit of 12 s and read limit of 25 s keep a stalled server from
                    // holding the thread. A timeout throws and lands in the catch below.
                    conn.setConnectTimeout(12000);
                    conn.setReadTimeout(25000);
                    conn.setRequestProperty("User-Agent", "EselApp/2.0");
                    // With null or empty params, the connection keeps HttpURLConnection's default
                    // GET and no body is written.
                    if (params != null && params.length() > 0) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        // Keys are copied into a new object, so adding the token below leaves the
                        // caller's params unchanged.
                        JSONObject body = new JSONObject();
                        Iterator<String> keys = params.keys();

                        while (keys.hasNext()) {
                            String key = keys.next();
                            body.put(key, params.opt(key));
                        }

                        // On a POST the token travels twice, once in the query string and once in
                        // the body.
                        if (useToken && ApiClient.getToken().length() == 32) body.put("token", ApiClient.getToken());

                        byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
                        OutputStream out = conn.getOutputStream();
                        out.write(data);
                        out.close();
                    }

                    reply = ApiClient.readResponse(conn);
                } catch (Exception requestError) {
                    try {
                        // The message is spliced into a JSON literal. If the translated text
                        // contained a double quote, the parse would throw and the reply would
                        // become an empty object with no ok key.
                        reply = new JSONObject("{\"ok\":false,\"msg\":\"" + UiHelper.translate("网络异常，请检查网络后重试") + "\"}");
                    } catch (Exception fallbackError) {
                        reply = new JSONObject();
                    }
                } finally {
                    // Disconnect runs after success and failure alike. Its own errors are
                    // swallowed so they cannot replace the reply.
                    if (conn != null) {
                        try {
                            conn.disconnect();
                        } catch (Exception ignored) {
                        }
                    }

                }
                return reply;
    }
}
