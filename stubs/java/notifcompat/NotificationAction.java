// Stand-in for androidx.core's NotificationCompat.Action, whose fields PlaybackService reads
// directly (inlined library code).
package notifcompat;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

public final class NotificationAction {
    public IconCompat icon;
    public final int iconRes;
    public final CharSequence title;
    public final PendingIntent actionIntent;
    public Bundle extras = new Bundle();
    public boolean allowGeneratedReplies = true;
    public boolean showsUserInterface = true;

    /**
     * icon stays null here; the library builds an IconCompat from a nonzero iconRes.
     */
    public NotificationAction(int iconRes, CharSequence title, PendingIntent actionIntent) {
        this.iconRes = iconRes;
        this.title = title;
        this.actionIntent = actionIntent;
    }
}
