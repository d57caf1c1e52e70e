// Stand-in for androidx.core's NotificationCompat.Builder fields, which PlaybackService writes and
// reads directly (inlined library code) before handing them on to Notification.Builder.
package notifcompat;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;

import mediastyle.MediaStyle;

public final class NotificationBuilderData {
    public ArrayList<NotificationAction> actions;
    public ArrayList persons;
    public ArrayList invisibleActions;
    public ArrayList people;
    public boolean showWhen;
    public int visibility;
    public boolean allowSystemGeneratedContextualActions;
    public Notification notification;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public Bitmap largeIcon;
    public int progressMax;
    public int progress;
    public boolean progressIndeterminate;
    public MediaStyle style;
    public Bundle extras;
}
