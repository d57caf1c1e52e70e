// Stand-in for MediaSessionCompat.MediaSessionImplApi21 (inlined library code in PlaybackService):
// its framework session, token, lock, extra controller callbacks, state and metadata.
package mediasession;

import android.media.session.MediaSession;
import android.os.Handler;
import android.os.RemoteCallbackList;

import java.util.concurrent.atomic.AtomicReference;

public final class SessionImpl {
    public final MediaSession sessionFwk;
    public final MediaSession.Token token;
    public final Object lock = new Object();
    public final RemoteCallbackList<ControllerCallback> extraControllerCallbacks = new RemoteCallbackList<>();
    public final ExtraBinder extraBinder = new ExtraBinder();
    public SessionState playbackState;
    public SessionMetadata metadata;

    public SessionImpl(MediaSession sessionFwk) {
        this.sessionFwk = sessionFwk;
        this.token = sessionFwk.getSessionToken();
        extraBinder.session.set(this);
    }

    /**
     * Only forwards to the framework session; the library's setCallback also keeps the callback
     * and links it to this impl.
     */
    public void setCallback(MediaSession.Callback callback, Handler handler) {
        sessionFwk.setCallback(callback, handler);
    }

    public static final class ExtraBinder {
        public final AtomicReference<SessionImpl> session = new AtomicReference<>();
    }
}
