// Stand-in for media3's MediaItem.LiveConfiguration.Builder (the app keeps its defaults).
package media;

public final class LiveSettingsBuilder {
}
