// Stand-in for media3's MediaMetadata.Builder, whose fields the app's player code writes directly.
package media;

public final class MetadataConfig {
    public CharSequence title;
    public CharSequence artist;
}
