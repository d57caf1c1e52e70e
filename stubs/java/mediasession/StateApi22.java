// Stand-in for PlaybackStateCompat.Api22Impl (inlined library code in PlaybackService).
package mediasession;

import android.media.session.PlaybackState;
import android.os.Bundle;

public final class StateApi22 {
    public static void setExtras(PlaybackState.Builder b, Bundle extras) {
        b.setExtras(extras);
    }
}
