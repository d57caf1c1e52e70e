/*
 * Decides whether a server host name is accepted during the TLS handshake. It hands the check to
 * HttpsURLConnection's default hostname verifier, so it accepts exactly the names that verifier
 * accepts. Both modes return the same answer.
 */
package app.ui;

import android.content.Context;

import java.util.concurrent.ExecutorService;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class ServerHostnameVerifier implements HostnameVerifier {
    public final int mode;

    public ServerHostnameVerifier(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        switch (this.mode) {
            case 0: {
                ExecutorService executor = ApiClient.executor;
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
            default: {
                Context context = UiHelper.appContext;
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        }
    }
}
