package app.ui;

import dlna.DlnaUtil;

/**
 * Casts one episode: resolves its url against the API base, sends SetAVTransportURI then Play to
 * the device's AVTransport control url, and reports to the callback on the main thread. kind 0 is
 * the only kind.
 */
public final class DlnaCastTask implements Runnable {
    public final String title;
    public final String rawUrl;
    public final NamedItem device;
    public final ResultCallback callback;
    public final int kind;

    public DlnaCastTask(String title, String rawUrl, NamedItem device, ResultCallback callback, int kind) {
        this.title = title;
        this.rawUrl = rawUrl;
        this.device = device;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        boolean ok = false;
        try {
            String url = rawUrl.startsWith("http") ? rawUrl
                    : ApiClient.getBaseUrl() + (rawUrl.startsWith("/") ? "" : "/") + rawUrl;
            String meta = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"0\" parentID=\"-1\" restricted=\"1\"><dc:title>"
                    + escape(title) + "</dc:title><upnp:class>object.item.videoItem</upnp:class><res>" + escape(url)
                    + "</res></item></DIDL-Lite>";
            String setUri = envelope("SetAVTransportURI", "<InstanceID>0</InstanceID><CurrentURI>" + escape(url)
                    + "</CurrentURI><CurrentURIMetaData>" + escape(meta) + "</CurrentURIMetaData>");
            ok = DlnaUtil.sendSoapAction(device.value, "SetAVTransportURI", setUri)
                    && DlnaUtil.sendSoapAction(device.value, "Play",
                            envelope("Play", "<InstanceID>0</InstanceID><Speed>1</Speed>"));
        } catch (Exception ignored) {
        }
        ApiClient.mainHandler.post(new NoticeTask(callback, ok,
                ok ? UiHelper.translate("已投屏") : UiHelper.translate("投屏异常，请重试")));
    }

    private static String envelope(String action, String args) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:"
                + action + " xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">" + args + "</u:" + action
                + "></s:Body></s:Envelope>";
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
