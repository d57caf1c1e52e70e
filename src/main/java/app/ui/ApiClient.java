package app.ui;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The app's client of its backend: {@code <base>/api.php?action=NAME}. The base URL is a setting
 * (prefs key {@code base_url}); the token is kept in the same prefs.
 */
public final class ApiClient {
    public static final String DEFAULT_BASE_URL = "http://localhost:8080";
    public static SharedPreferences prefs;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    private ApiClient() {}

    public static String getBaseUrl() {
        String url = prefs == null ? null : prefs.getString("base_url", null);
        return url == null || url.isEmpty() ? DEFAULT_BASE_URL : url;
    }

    public static String getToken() {
        String token = prefs == null ? null : prefs.getString("token", "");
        return token == null ? "" : token;
    }

    public static void setToken(String token) {
        if (prefs != null) prefs.edit().putString("token", token == null ? "" : token).apply();
    }

    public static boolean isLoggedIn() {
        return getToken().length() == 32;
    }

    /** Sends the request on the executor; the reply reaches the callback on the main thread. */
    public static void getAsync(String action, JSONObject params, boolean useToken, JsonCallback callback) {
        executor.execute(new ApiRequestTask(action, params, useToken, callback, 1));
    }

    /** The same request on the calling thread; a failure gives the ok:false reply. */
    public static JSONObject request(String action, JSONObject params, boolean useToken) {
        return new ApiRequestTask(action, params, useToken, null, 1).send();
    }

    public static JSONObject readResponse(HttpURLConnection conn) throws Exception {
        int code = conn.getResponseCode();
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        if (in != null) in.close();
        return new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
    }
}
