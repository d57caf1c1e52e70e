package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What the stand-in backend serves besides the API, all generated in code: a PCM WAV tone for each
 * episode or chapter url, solid-colour PNG placeholders, a placeholder update package, the plain pages
 * (payment gateway, app_bridge.php, pair.html, players, register.php) and the multipart reader.
 */
final class Media {
    private Media() {}

    /** /media/TYPE/ID/EP.wav: a 16-bit mono 8 kHz tone of the given length; Range requests get 206. */
    static void serveWav(HttpExchange ex, String path, int seconds) throws IOException {
        String[] parts = path.split("/");
        int id = parts.length > 3 ? parseInt(parts[3]) : 0;
        int ep = parts.length > 4 ? parseInt(parts[4].replace(".wav", "")) : 0;
        byte[] wav = wav(330 + 20 * (ep % 10) + 5 * (id % 20), seconds);
        int from = 0, to = wav.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] fe = range.substring(6).split("-", -1);
            from = fe[0].isEmpty() ? 0 : Math.min(wav.length, Integer.parseInt(fe[0]));
            if (fe.length > 1 && !fe[1].isEmpty()) to = Math.min(to, Integer.parseInt(fe[1]));
        }
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int len = Math.max(0, to - from + 1);
        if (range != null) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + wav.length);
        ex.sendResponseHeaders(range != null ? 206 : 200, len == 0 ? -1 : len);
        try (OutputStream os = ex.getResponseBody()) {
            if (len > 0) os.write(wav, from, len);
        }
    }

    static byte[] wav(int hz, int seconds) {
        int rate = 8000, n = rate * Math.max(1, seconds);
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * n).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * n);
        for (int i = 0; i < n; i++) b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 6000));
        return b.array();
    }

    /** A solid-colour PNG whose colour follows the path; the size follows its kind (banner, cover, ...). */
    static byte[] png(String path) throws IOException {
        int w = 200, h = 200;
        if (path.startsWith("/img/banner/")) { w = 720; h = 300; }
        else if (path.startsWith("/img/cover/")) { w = 300; h = 420; }
        else if (path.startsWith("/img/avatar/")) { w = 128; h = 128; }
        int[] palette = {0x3B82F6, 0x22C55E, 0xF59E0B, 0xEF4444, 0x8B5CF6, 0x14B8A6, 0xEC4899, 0x64748B};
        int rgb = palette[Math.floorMod(path.hashCode(), palette.length)];
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, o = 0; y < h; y++) {
            raw[o++] = 0;
            for (int x = 0; x < w; x++) {
                raw[o++] = (byte) (rgb >> 16);
                raw[o++] = (byte) (rgb >> 8);
                raw[o++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A placeholder update package (a zip with some stored filler, so a download shows progress). */
    static byte[] apk(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("placeholder update package " + path + " served by the stub API server\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("filler.bin"));
            zip.write(new byte[64 * 1024]);
        }
        return out.toByteArray();
    }

    /** Reads multipart/form-data: fields go into the params, files (parts with a filename) into files. */
    static void multipart(byte[] body, String contentType, ApiServer.Req r) throws Exception {
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = contentType.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4, dataEnd = Math.max(dataStart, next - 2);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null) {
                byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
                if (file != null) r.files.put(name, data);
                else r.p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 4, e = head.indexOf('"', s);
        return e < 0 ? null : head.substring(s, e);
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The plain pages; null for an unknown path. */
    static String page(ApiServer s, String path, Map<String, String> q, String base) {
        State st = s.state;
        String title, body;
        synchronized (st) {
            switch (path) {
                case "/":
                case "/index.php":
                    title = st.config.optString("site_name", "Esel");
                    body = "<p>网页版（服务端替身）</p>";
                    break;
                case "/gateway.php": {
                    State.Order o = st.order(q.getOrDefault("order_no", ""));
                    title = "支付平台";
                    body = o == null ? "<p>订单不存在</p>"
                            : "<p>订单 " + esc(o.orderNo) + "</p><p>" + esc(o.goodsName) + " ¥" + o.amount + "</p><p>状态：等待支付</p>"
                            + "<p>这是支付平台的替身页面，不会完成任何支付。</p>";
                    break;
                }
                case "/app_bridge.php": {
                    State.Account a = st.byToken(q.get("token"));
                    String to = q.getOrDefault("to", "member.php");
                    title = "Esel";
                    body = a == null ? "<p>请先登录</p>" : "<p>已登录：" + esc(a.nickname) + "</p><p><a href=\"" + esc(base + "/" + to) + "\">前往 " + esc(to) + "</a></p>";
                    break;
                }
                case "/member.php":
                    title = "会员中心";
                    body = "<p>网页会员中心（替身）</p>";
                    break;
                case "/pair.html":
                    title = "电视登录";
                    body = "<p>配对码 " + esc(q.getOrDefault("code", "")) + "</p><p>请用手机 App 的“扫一扫”确认登录。</p>";
                    break;
                case "/movie_player.php":
                case "/short_player.php": {
                    State.Item it = st.items.get(parseInt(q.getOrDefault("id", "0")));
                    title = it == null ? "Esel" : it.title;
                    body = it == null ? "<p>内容不存在</p>" : "<p>" + esc(it.title) + "</p><p>" + esc(it.intro) + "</p><p>下载 App 观看完整内容。</p>";
                    break;
                }
                case "/register.php":
                    title = "注册";
                    body = "<p>邀请码：" + esc(q.getOrDefault("invite", "")) + "</p><p>下载 App 注册即可领取奖励。</p>";
                    break;
                default:
                    return null;
            }
        }
        return "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
