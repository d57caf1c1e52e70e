// Stand-in for NotificationCompatBuilder's API-26 outlines (inlined library code in PlaybackService):
// each sets NotificationCompat.Builder's default on the framework Notification.Builder.
package notifcompat;

import android.app.Notification;
import android.content.Context;

public final class BuilderApi26 {
    public static Notification.Builder newBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    /**
     * Unlike the library, which passes in the builder's own setting, this and the methods below
     * always write the default.
     */
    public static Notification.Builder setBadgeIconType(Notification.Builder b) {
        return b.setBadgeIconType(Notification.BADGE_ICON_NONE);
    }

    public static Notification.Builder setSettingsText(Notification.Builder b) {
        return b.setSettingsText(null);
    }

    public static Notification.Builder setShortcutId(Notification.Builder b) {
        return b.setShortcutId(null);
    }

    public static Notification.Builder setTimeoutAfter(Notification.Builder b) {
        return b.setTimeoutAfter(0);
    }

    public static Notification.Builder setGroupAlertBehavior(Notification.Builder b) {
        return b.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
    }
}
