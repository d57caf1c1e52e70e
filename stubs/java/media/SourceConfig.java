// Stand-in for media3's MediaItem.LocalConfiguration, made by the inlined MediaItem build.
package media;

import android.net.Uri;

import java.util.List;

public final class SourceConfig {
    public final Uri uri;
    public final String mimeType;
    public final DrmConfig drm;
    public final String customCacheKey;
    public final Object tag;

    /**
     * streamKeys, subtitles and imageDurationMs are dropped here; media3 stores all three.
     */
    public SourceConfig(Uri uri, String mimeType, DrmConfig drm, List streamKeys, String customCacheKey,
            List subtitles, Object tag, long imageDurationMs) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.drm = drm;
        this.customCacheKey = customCacheKey;
        this.tag = tag;
    }
}
