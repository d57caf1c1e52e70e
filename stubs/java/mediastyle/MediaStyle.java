// Stand-in for androidx.media's NotificationCompat.MediaStyle, whose fields PlaybackService writes
// directly (inlined library code); MediaStyleApi21 hands them on to Notification.MediaStyle.
package mediastyle;

import notifcompat.NotificationBuilderData;

public final class MediaStyle {
    public Object actionsToShowInCompact;
    public Object token;
    public NotificationBuilderData builder;

    /** The int is the merged style's kind; unused. */
    public MediaStyle(int kind) {
    }

    public void setBuilder(NotificationBuilderData builder) {
        if (this.builder != builder) {
            this.builder = builder;
            if (builder != null) builder.style = this;
        }
    }
}
