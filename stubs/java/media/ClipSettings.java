// Stand-in for media3's MediaItem.ClippingProperties, whose constructor is private (the app keeps its defaults).
package media;

import androidx.media3.common.MediaItem;

public final class ClipSettings {
    public ClipSettings(MediaItem.ClippingConfiguration.Builder builder) {}
}
