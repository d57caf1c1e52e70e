// Stand-in for media3's package-private ExoPlayerImpl, which the app's player code constructs from
// its builder (inlined library code): builds the real ExoPlayer and forwards every Player call.
package player;

import androidx.media3.common.ForwardingPlayer;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import media.MediaItemConfig;

public final class PlaybackEngine extends ForwardingPlayer {
    /** The inlined listener list: {@code listeners.add(l)} is addListener(l). */
    public final Listeners listeners = new Listeners();

    public PlaybackEngine(PlayerBuilder builder) {
        super(build(builder));
    }

    static ExoPlayer build(PlayerBuilder b) {
        ExoPlayer.Builder real = new ExoPlayer.Builder(b.context);
        if (b.mediaSourceFactory != null) real.setMediaSourceFactory(b.mediaSourceFactory.get());
        if (b.retryConfig != null) real.setAudioAttributes(b.retryConfig.attributes(), b.handleAudioFocus);
        if (b.wakeMode != 0) real.setWakeMode(b.wakeMode);
        return real.build();
    }

    public void setMediaItem(MediaItemConfig item) {
        setMediaItem(item.toMediaItem());
    }

    public final class Listeners {
        public void add(Player.Listener listener) {
            addListener(listener);
        }
    }
}
