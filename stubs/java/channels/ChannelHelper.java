// Stand-in for the API outlines around PlaybackService's notification channel "esel_playback".
package channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class ChannelHelper {
    public static final String ID = "esel_playback";

    public static NotificationChannel findChannel(NotificationManager nm) {
        return nm.getNotificationChannel(ID);
    }

    public static void prepare() {
    }

    public static NotificationChannel newChannel(CharSequence name) {
        return new NotificationChannel(ID, name, NotificationManager.IMPORTANCE_LOW);
    }

    public static void configure(NotificationChannel channel) {
        channel.setShowBadge(false);
    }
}
