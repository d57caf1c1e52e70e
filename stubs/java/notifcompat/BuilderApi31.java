// Stand-in for NotificationCompatBuilder's API-31 outline (inlined library code in PlaybackService).
package notifcompat;

import android.app.Notification;

public final class BuilderApi31 {
    public static Notification.Action.Builder setAuthenticationRequired(Notification.Action.Builder b, boolean required) {
        return b.setAuthenticationRequired(required);
    }
}
