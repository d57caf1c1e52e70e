// Stand-in for the settings of media3's DefaultHttpDataSource.Factory, which the app's player code
// writes field by field (inlined library code). Hands on to DefaultHttpDataSource.Factory.
package http;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;

import java.util.Collections;
import java.util.Map;

public final class HttpConfig implements DataSource.Factory {
    public int connectTimeoutMs = DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS;
    public int readTimeoutMs = DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS;
    public String userAgent;
    public boolean allowCrossProtocolRedirects;
    public Map<String, String> defaultRequestProperties = Collections.emptyMap();

    /** The int is the inlined constructor's unused marker. */
    public HttpConfig(int unused) {}

    public void setDefaultRequestProperties(Map<String, String> headers) {
        defaultRequestProperties = headers;
    }

    @Override
    public DataSource createDataSource() {
        return new DefaultHttpDataSource.Factory()
                .setConnectTimeoutMs(connectTimeoutMs)
                .setReadTimeoutMs(readTimeoutMs)
                .setUserAgent(userAgent)
                .setAllowCrossProtocolRedirects(allowCrossProtocolRedirects)
                .setDefaultRequestProperties(defaultRequestProperties)
                .createDataSource();
    }
}
