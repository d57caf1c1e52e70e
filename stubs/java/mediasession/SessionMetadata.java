// Stand-in for androidx.media's MediaMetadataCompat as PlaybackService builds it from a bundle
// (inlined library code); metadataFwk is the framework MediaMetadata made from the parcel.
package mediasession;

import android.media.MediaMetadata;
import android.os.Bundle;
import android.os.Parcel;

import androidx.collection.ArrayMap;

public final class SessionMetadata {
    /** Key types as MediaMetadataCompat.METADATA_KEYS_TYPE has them: 0 is a long. */
    public static final ArrayMap<String, Integer> KEY_TYPES = new ArrayMap<>();
    static {
        KEY_TYPES.put("android.media.metadata.DURATION", 0);
    }

    public final Bundle bundle;
    public MediaMetadata metadataFwk;

    public SessionMetadata(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(bundle);
    }
}
