// Stand-in for NotificationCompatBuilder's API-24 outlines (inlined library code in PlaybackService).
package notifcompat;

import android.app.Notification;

public final class BuilderApi24 {
    public static Notification.Action.Builder setAllowGeneratedReplies(Notification.Action.Builder b, boolean allow) {
        return b.setAllowGeneratedReplies(allow);
    }

    public static Notification.Builder clearRemoteInputHistory(Notification.Builder b) {
        return b.setRemoteInputHistory((CharSequence[]) null);
    }
}
