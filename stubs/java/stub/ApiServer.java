/*
 * Routes each request by path. /api.php goes to api(), which merges query parameters with a JSON,
 * form or multipart body into a Req, picks the registered Action by the query's action, looks up
 * the caller from the token and runs the action while holding the State's lock. Other prefixes go
 * to Media for generated files and pages, and any exception becomes a 500 JSON failure. Only
 * action is taken from the query alone, and token comes from the query when present, else from the
 * body; for other keys a body value overwrites a query value.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend (not the real service): {@code <base>/api.php?action=NAME}, GET or a
 * POST with a JSON body, the 32-character token in the query and/or the body; replies are JSON with
 * {@code ok} and {@code msg}. Every action works on the in-memory {@link State} seeded from
 * /stub/seed.json. It also serves generated media (/media/...wav), placeholder images (/img/...png),
 * the update download and plain pages (gateway, app_bridge.php, pair.html, players, register.php).
 * The payment gateway never marks an order paid. Run standalone: {@code java stub.ApiServer [port]}.
 */
public final class ApiServer {
    /** One server action. */
    public interface Action {
        JSONObject run(Req r) throws Exception;
    }

    /** One API request: its params (query and JSON body, or multipart fields), the caller and the base URL. */
    public static final class Req {
        public final JSONObject p = new JSONObject();
        public final Map<String, byte[]> files = new HashMap<>();
        public String action, token, base;
        public State.Account user;

        public String str(String k) { return p.optString(k, "").trim(); }

        public int num(String k) { return p.optInt(k, 0); }
    }

    public final State state;
    final Map<String, Action> actions = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-api");
        t.setDaemon(true);
        return t;
    });

    private ApiServer(int port) throws Exception {
        state = new State();
        CatalogActions.register(this);
        UserActions.register(this);
        MoneyActions.register(this);
        SubmitActions.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** A valid token for a seeded account, as login would give. */
    public String tokenFor(String qq) {
        State.Account a = state.accounts.get(qq);
        if (a == null) throw new IllegalArgumentException("no account " + qq);
        return state.issueToken(a);
    }

    public static void main(String[] args) throws Exception {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub API server at " + s.baseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null ? baseUrl() : "http://" + host;
            if (path.equals("/api.php")) {
                send(ex, 200, "application/json; charset=utf-8", api(ex, q, base).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/")) {
                Media.serveWav(ex, path, state.config.optInt("media_seconds", 2));
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", Media.png(path));
            } else if (path.startsWith("/download/")) {
                send(ex, 200, "application/vnd.android.package-archive", Media.apk(path));
            } else {
                String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (!form.isEmpty() && !form.startsWith("{")) q.putAll(query(form));
                String page = Media.page(this, path, q, base);
                if (page == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", fail("服务器错误").toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JSONObject api(HttpExchange ex, Map<String, String> q, String base) throws Exception {
        Req r = new Req();
        r.base = base;
        for (Map.Entry<String, String> e : q.entrySet()) r.p.put(e.getKey(), e.getValue());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Media.multipart(body, type, r);
        } else if (body.length > 0) {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.startsWith("{")) {
                JSONObject o = new JSONObject(s);
                for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String k = it.next();
                    r.p.put(k, o.get(k));
                }
            } else {
                for (Map.Entry<String, String> e : query(s).entrySet()) r.p.put(e.getKey(), e.getValue());
            }
        }
        r.action = q.getOrDefault("action", "");
        r.token = q.containsKey("token") ? q.get("token") : r.p.optString("token", "");
        Action a = actions.get(r.action);
        if (a == null) return fail("未知操作：" + r.action);
        synchronized (state) {
            r.user = state.byToken(r.token);
            return a.run(r);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- JSON helpers ----

    static JSONObject ok(String msg) throws Exception {
        return new JSONObject().put("ok", true).put("msg", msg);
    }

    static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("ok", false).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject needLogin() throws Exception {
        return fail("请先登录").put("need_login", true);
    }

    /** page, per -> page, per, has_more, total, items (per defaults to 20, at most 100). */
    static JSONObject page(Req r, List<JSONObject> all) throws Exception {
        int page = Math.max(1, r.num("page"));
        int per = r.num("per") <= 0 ? 20 : Math.min(100, r.num("per"));
        int from = Math.min(all.size(), (page - 1) * per), to = Math.min(all.size(), from + per);
        JSONArray items = new JSONArray();
        for (JSONObject o : all.subList(from, to)) items.put(o);
        return ok("").put("page", page).put("per", per).put("total", all.size()).put("has_more", to < all.size()).put("items", items);
    }

    static JSONArray array(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject o : list) a.put(o);
        return a;
    }

    /** An absolute URL for a path that the seed gives relative to the server. */
    static String abs(Req r, String url) {
        return url.startsWith("/") ? r.base + url : url;
    }
}
