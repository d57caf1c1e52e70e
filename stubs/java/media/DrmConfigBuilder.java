// Stand-in for media3's MediaItem.DrmConfiguration.Builder fields read by the inlined MediaItem build.
package media;

import android.net.Uri;

import java.util.UUID;

public final class DrmConfigBuilder {
    public UUID scheme;
    public Uri licenseUri;
}
