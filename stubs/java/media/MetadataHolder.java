// Stand-in for media3's MediaMetadata built from a MetadataConfig (inlined MediaMetadata.Builder.build()).
package media;

import androidx.media3.common.MediaMetadata;

public final class MetadataHolder {
    public final MediaMetadata metadata;

    public MetadataHolder(MetadataConfig config) {
        metadata = new MediaMetadata.Builder().setTitle(config.title).setArtist(config.artist).build();
    }
}
