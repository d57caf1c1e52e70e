// Stand-in for NotificationCompatBuilder's API-23 outline (inlined library code in PlaybackService):
// hands on to the framework Notification.Action.Builder.
package notifcompat;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.drawable.Icon;

public final class BuilderApi23 {
    public static Notification.Action.Builder newActionBuilder(Icon icon, CharSequence title, PendingIntent intent) {
        return new Notification.Action.Builder(icon, title, intent);
    }
}
