// Stand-in for media3's MediaItem.RequestMetadata (only EMPTY is used).
package media;

public final class RequestInfo {
    public static final RequestInfo EMPTY = new RequestInfo();
}
