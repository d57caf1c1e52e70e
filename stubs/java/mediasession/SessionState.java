// Stand-in for androidx.media's PlaybackStateCompat as PlaybackService builds it through its
// package-private constructor (inlined library code); stateFwk is the framework PlaybackState.
package mediasession;

import android.media.session.PlaybackState;
import android.os.Bundle;

import java.util.List;

public final class SessionState {
    public final int state;
    public final long position;
    public final long bufferedPosition;
    public final float speed;
    public final long actions;
    public final int errorCode;
    public final CharSequence errorMessage;
    public final long updateTime;
    public final List<CustomAction> customActions;
    public final long activeItemId;
    public final Bundle extras;
    public PlaybackState stateFwk;

    public SessionState(int state, long position, long bufferedPosition, float speed, long actions, int errorCode,
            CharSequence errorMessage, long updateTime, List<CustomAction> customActions, long activeItemId,
            Bundle extras) {
        this.state = state;
        this.position = position;
        this.bufferedPosition = bufferedPosition;
        this.speed = speed;
        this.actions = actions;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.updateTime = updateTime;
        // Keeps the caller's list; PlaybackStateCompat copies it into a new ArrayList.
        this.customActions = customActions;
        this.activeItemId = activeItemId;
        this.extras = extras;
    }

    /**
     * Fields are public and writable here; the library's CustomAction sets them once through its
     * builder.
     */
    public static final class CustomAction {
        public String action;
        public CharSequence name;
        public int icon;
        public Bundle extras;
    }
}
