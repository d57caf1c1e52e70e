package dlna;

import app.ui.NamedItem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** SSDP replies, UPnP device descriptions and AVTransport SOAP calls for the cast search. */
public final class DlnaUtil {
    /** LOCATION of each device seen in an SSDP reply, by its USN. */
    public static final ConcurrentHashMap<String, String> locations = new ConcurrentHashMap<>();

    /** The device part of the reply's USN (uuid:…, before "::"); its LOCATION is kept for parseDevice. */
    public static String parseUsn(String response) {
        String usn = header(response, "USN");
        String location = header(response, "LOCATION");
        if (usn == null || location == null) return null;
        int end = usn.indexOf("::");
        if (end > 0) usn = usn.substring(0, end);
        locations.put(usn, location);
        return usn;
    }

    /** Reads the device description: label is the friendly name, value the AVTransport control URL. */
    public static NamedItem parseDevice(String usn) {
        String location = locations.get(usn);
        if (location == null) return null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(location).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            String xml = read(conn.getInputStream());
            conn.disconnect();
            NamedItem device = new NamedItem();
            device.key = usn;
            device.label = tag(xml, "friendlyName");
            if (device.label == null) device.label = new URL(location).getHost();
            Matcher service = Pattern.compile("<service>(.*?)</service>", Pattern.DOTALL).matcher(xml);
            while (service.find()) {
                String serviceXml = service.group(1);
                String type = tag(serviceXml, "serviceType");
                String control = tag(serviceXml, "controlURL");
                if (type != null && type.contains("AVTransport") && control != null) {
                    String base = tag(xml, "URLBase");
                    device.value = new URL(new URL(base != null ? base : location), control).toString();
                }
            }
            return device;
        } catch (Exception e) {
            return null;
        }
    }

    /** POSTs a SOAP AVTransport action; true when the device answers 200. */
    public static boolean sendSoapAction(String controlUrl, String action, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(controlUrl).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        conn.setRequestProperty("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#" + action + "\"");
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes(StandardCharsets.UTF_8));
        out.close();
        int code = conn.getResponseCode();
        conn.disconnect();
        return code == HttpURLConnection.HTTP_OK;
    }

    private static String header(String response, String name) {
        for (String line : response.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private static String tag(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + ">\\s*(.*?)\\s*</" + name + ">", Pattern.DOTALL).matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
