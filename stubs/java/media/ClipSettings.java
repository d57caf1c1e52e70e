// Stand-in for media3's MediaItem.ClippingConfiguration (the app keeps its defaults).
package media;

public final class ClipSettings {
    public ClipSettings(ClipSettingsBuilder builder) {}
}
