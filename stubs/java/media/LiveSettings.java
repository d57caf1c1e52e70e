// Stand-in for media3's MediaItem.LiveConfiguration built from its Builder (the app keeps its defaults).
package media;

import androidx.media3.common.MediaItem;

public final class LiveSettings {
    public LiveSettings(MediaItem.LiveConfiguration.Builder builder) {}
}
