// Stand-in for PlaybackStateCompat.Api21Impl (inlined library code in PlaybackService): hands on to
// the framework PlaybackState builders.
package mediasession;

import android.media.session.PlaybackState;
import android.os.Bundle;

public final class StateApi21 {
    public static PlaybackState.Builder newBuilder() {
        return new PlaybackState.Builder();
    }

    public static void setState(PlaybackState.Builder b, int state, long position, float speed, long updateTime) {
        b.setState(state, position, speed, updateTime);
    }

    public static void setBufferedPosition(PlaybackState.Builder b, long position) {
        b.setBufferedPosition(position);
    }

    public static void setActions(PlaybackState.Builder b, long actions) {
        b.setActions(actions);
    }

    public static void setErrorMessage(PlaybackState.Builder b, CharSequence message) {
        b.setErrorMessage(message);
    }

    public static PlaybackState.CustomAction.Builder newCustomAction(String action, CharSequence name, int icon) {
        return new PlaybackState.CustomAction.Builder(action, name, icon);
    }

    public static void setExtras(PlaybackState.CustomAction.Builder b, Bundle extras) {
        b.setExtras(extras);
    }

    public static PlaybackState.CustomAction build(PlaybackState.CustomAction.Builder b) {
        return b.build();
    }

    public static void addCustomAction(PlaybackState.Builder b, PlaybackState.CustomAction action) {
        b.addCustomAction(action);
    }

    public static void setActiveQueueItemId(PlaybackState.Builder b, long id) {
        b.setActiveQueueItemId(id);
    }

    public static PlaybackState build(PlaybackState.Builder b) {
        return b.build();
    }
}
