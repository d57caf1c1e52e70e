// Stand-in for ServiceCompat.startForeground as PlaybackService uses it on API 29+: notification
// 4001, type media playback.
package compat;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public final class ForegroundNotifier {
    public static void startMediaForeground(Service service, Notification notification) {
        service.startForeground(4001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }
}
