// Stand-in for MediaStyle's API-21 outlines (inlined library code in PlaybackService): hands on to
// the framework Notification.MediaStyle.
package mediastyle;

import android.app.Notification;
import android.media.session.MediaSession;

public final class MediaStyleApi21 {
    public static Notification.MediaStyle newMediaStyle() {
        return new Notification.MediaStyle();
    }

    public static Notification.MediaStyle fillMediaStyle(Notification.MediaStyle style, int[] actions,
            MediaSession.Token token) {
        if (actions != null) style.setShowActionsInCompactView(actions);
        if (token != null) style.setMediaSession(token);
        return style;
    }

    public static void setStyle(Notification.Builder builder, Notification.MediaStyle style) {
        builder.setStyle(style);
    }
}
