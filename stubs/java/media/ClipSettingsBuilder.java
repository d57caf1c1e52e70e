// Stand-in for media3's MediaItem.ClippingConfiguration.Builder (the app keeps its defaults).
package media;

public final class ClipSettingsBuilder {
}
