// Stand-in for media3's MediaItem as the inlined MediaItem.Builder.build() constructs it; hands on
// to MediaItem.Builder.
package media;

import androidx.media3.common.MediaItem;

public final class MediaItemConfig {
    public final String mediaId;
    public final SourceConfig source;
    public final MetadataHolder metadata;

    /**
     * Ignores the clip, live and request arguments, so toMediaItem leaves their defaults; a real
     * media3 MediaItem keeps all three.
     */
    public MediaItemConfig(String mediaId, ClipSettings clip, SourceConfig source, LiveSettings live,
            MetadataHolder metadata, MediaItem.RequestMetadata request) {
        this.mediaId = mediaId;
        this.source = source;
        this.metadata = metadata;
    }

    public MediaItem toMediaItem() {
        MediaItem.Builder b = new MediaItem.Builder().setMediaId(mediaId).setMediaMetadata(metadata.metadata);
        if (source != null) {
            b.setUri(source.uri).setMimeType(source.mimeType).setCustomCacheKey(source.customCacheKey).setTag(source.tag);
            if (source.drm != null && source.drm.scheme != null) {
                b.setDrmConfiguration(new MediaItem.DrmConfiguration.Builder(source.drm.scheme)
                        .setLicenseUri(source.drm.licenseUri).build());
            }
        }
        return b.build();
    }
}
