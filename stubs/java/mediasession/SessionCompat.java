// Stand-in for androidx.media's MediaSessionCompat, whose private impl PlaybackService reaches into
// (inlined library code). The impl holds a framework MediaSession, which does the work.
package mediasession;

import android.content.Context;
import android.media.session.MediaSession;

import java.util.ArrayList;

public final class SessionCompat {
    public final SessionImpl impl;
    public final ArrayList<Object> activeListeners = new ArrayList<>();

    /** The int stands for the session tag of the inlined constructor. */
    public SessionCompat(Context context, int tag) {
        impl = new SessionImpl(new MediaSession(context, "PlaybackService"));
    }
}
