// Stand-in for media3's MediaItem.DrmConfiguration.
package media;

import android.net.Uri;

import java.util.UUID;

/**
 * Keeps only scheme and licenseUri; media3's DrmConfiguration also holds headers and session
 * settings.
 */
public final class DrmConfig {
    public final UUID scheme;
    public final Uri licenseUri;

    public DrmConfig(DrmConfigBuilder builder) {
        scheme = builder.scheme;
        licenseUri = builder.licenseUri;
    }
}
