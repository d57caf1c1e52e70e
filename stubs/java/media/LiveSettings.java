// Stand-in for media3's MediaItem.LiveConfiguration (the app keeps its defaults).
package media;

public final class LiveSettings {
    public LiveSettings(LiveSettingsBuilder builder) {}
}
