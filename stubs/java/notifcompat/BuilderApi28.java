// Stand-in for NotificationCompatBuilder's API-28 outline (inlined library code in PlaybackService).
package notifcompat;

import android.app.Notification;

public final class BuilderApi28 {
    public static Notification.Action.Builder setSemanticAction(Notification.Action.Builder b, int action) {
        return b.setSemanticAction(action);
    }
}
