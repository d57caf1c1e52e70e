// Stands in for a TV (a DLNA media renderer) on this machine: answers SSDP M-SEARCH on loopback at
// its own UDP port with a LOCATION, serves a device description with an AVTransport service, and
// records each SOAP action it receives so a test can read what the app sent.
package renderer;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RendererStub {
    public static final String NAME = "客厅电视 (stand-in)";
    public static final String UUID = "uuid:5f9ec1b3-ed59-79bb-4530-745ea2d1ee01";

    /** AVTransport action names in the order received (SetAVTransportURI, Play, Stop ...). */
    public final List<String> actions = new CopyOnWriteArrayList<>();
    /** The SOAP bodies, in the same order. */
    public final List<String> bodies = new CopyOnWriteArrayList<>();

    private final DatagramSocket ssdp;
    private final HttpServer http;

    private RendererStub() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        ssdp = new DatagramSocket(0, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/description.xml", ex -> reply(ex, 200, description()));
        // Every action, queries such as GetPositionInfo included, gets an empty success response
        // with no out arguments; a UPnP AVTransport service returns values, or a fault for unknown
        // actions.
        http.createContext("/AVTransport/control", ex -> {
            String soapAction = ex.getRequestHeaders().getFirst("SOAPACTION");
            String action = soapAction == null ? "" : soapAction.replace("\"", "");
            actions.add(action.substring(action.indexOf('#') + 1));
            bodies.add(read(ex.getRequestBody()));
            reply(ex, 200, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:"
                    + actions.get(actions.size() - 1) + "Response xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"/></s:Body></s:Envelope>");
        });
        http.start();
        Thread t = new Thread(this::answerSearches, "renderer-ssdp");
        t.setDaemon(true);
        t.start();
    }

    public static RendererStub start() {
        try {
            return new RendererStub();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The UDP port that answers M-SEARCH on 127.0.0.1 (the app's ssdp_port setting). */
    public int ssdpPort() {
        return ssdp.getLocalPort();
    }

    public String location() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/description.xml";
    }

    public void stop() {
        ssdp.close();
        http.stop(0);
    }

    private void answerSearches() {
        byte[] buf = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                ssdp.receive(in);
                String msg = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                if (!msg.startsWith("M-SEARCH")) continue;
                String st = "upnp:rootdevice";
                // Any ST is echoed back, ssdp:all and unoffered types included, in one unicast
                // reply; a UPnP device also listens on the multicast group at port 1900 and
                // answers only types it has.
                for (String line : msg.split("\r\n")) if (line.toUpperCase().startsWith("ST:")) st = line.substring(3).trim();
                String answer = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + location()
                        + "\r\nSERVER: Linux UPnP/1.0 RendererStub/1.0\r\nST: " + st + "\r\nUSN: " + UUID
                        + (st.startsWith("uuid:") ? "" : "::" + st) + "\r\n\r\n";
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                ssdp.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (Exception e) {
                // closed or a bad packet: the loop condition decides
            }
        }
    }

    private static String description() {
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device><deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>" + NAME
                + "</friendlyName><UDN>" + UUID + "</UDN><serviceList>"
                + "<service><serviceType>urn:schemas-upnp-org:service:RenderingControl:1</serviceType><serviceId>urn:upnp-org:serviceId:RenderingControl</serviceId>"
                + "<controlURL>/RenderingControl/control</controlURL><eventSubURL>/RenderingControl/event</eventSubURL><SCPDURL>/rc.xml</SCPDURL></service>"
                + "<service><serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType><serviceId>urn:upnp-org:serviceId:AVTransport</serviceId>"
                + "<controlURL>/AVTransport/control</controlURL><eventSubURL>/AVTransport/event</eventSubURL><SCPDURL>/avt.xml</SCPDURL></service>"
                + "</serviceList></device></root>";
    }

    private static void reply(com.sun.net.httpserver.HttpExchange ex, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
