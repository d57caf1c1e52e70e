// Stand-in for MediaStyle's API-34 outline (inlined library code in PlaybackService): the remote
// playback chip is set only when asked to show it.
package mediastyle;

import android.app.Notification;
import android.app.PendingIntent;

public final class MediaStyleApi34 {
    public static Notification.MediaStyle setRemotePlaybackInfo(Notification.MediaStyle style, CharSequence device,
            int icon, PendingIntent intent, Boolean show) {
        if (Boolean.TRUE.equals(show)) style.setRemotePlaybackInfo(device, icon, intent);
        return style;
    }
}
