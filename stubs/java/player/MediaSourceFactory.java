// Stand-in for the supplier lambda inside media3's ExoPlayer.Builder.setMediaSourceFactory.
package player;

import androidx.media3.exoplayer.source.MediaSource;

import com.google.common.base.Supplier;

public final class MediaSourceFactory implements Supplier<MediaSource.Factory> {
    public final MediaSource.Factory factory;

    public MediaSourceFactory(MediaSource.Factory factory, int unused) {
        this.factory = factory;
    }

    @Override
    public MediaSource.Factory get() {
        return factory;
    }
}
