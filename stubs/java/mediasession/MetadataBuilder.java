// Stand-in for androidx.media's MediaMetadataCompat.Builder, whose bundle PlaybackService reads
// directly (inlined library code).
package mediasession;

import android.graphics.Bitmap;
import android.os.Bundle;

public final class MetadataBuilder {
    public final Bundle bundle = new Bundle();

    /** The int is the merged builder's kind; unused. */
    public MetadataBuilder(int kind) {
    }

    public MetadataBuilder putString(String key, String value) {
        bundle.putCharSequence(key, value);
        return this;
    }

    public MetadataBuilder putBitmap(String key, Bitmap value) {
        bundle.putParcelable(key, value);
        return this;
    }
}
