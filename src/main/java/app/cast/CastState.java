package app.cast;

import app.ui.NamedItem;

/** The DLNA device the video player is casting to; null when not casting. */
public final class CastState {
    public static NamedItem current;
}
