// Stand-in for NotificationCompatBuilder's API-29 outlines (inlined library code in PlaybackService).
package notifcompat;

import android.app.Notification;

public final class BuilderApi29 {
    public static Notification.Action.Builder setContextual(Notification.Action.Builder b, boolean contextual) {
        return b.setContextual(contextual);
    }

    public static Notification.Builder setAllowSystemGeneratedContextualActions(Notification.Builder b, boolean allow) {
        return b.setAllowSystemGeneratedContextualActions(allow);
    }

    /**
     * Always sets null; the library outline passes the builder's bubble metadata.
     */
    public static Notification.Builder clearBubbleMetadata(Notification.Builder b) {
        return b.setBubbleMetadata(null);
    }
}
