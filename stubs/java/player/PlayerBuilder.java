// Stand-in for media3's ExoPlayer.Builder, whose package-private fields the app's player code
// writes directly (inlined library code). build() hands the settings on to ExoPlayer.Builder.
package player;

import android.content.Context;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;

import com.google.common.base.Supplier;

import androidx.media3.common.AudioAttributes;

public final class PlayerBuilder {
    public final Context context;
    public boolean buildCalled;
    public Supplier<MediaSource.Factory> mediaSourceFactorySupplier;
    public AudioAttributes audioAttributes;
    public boolean handleAudioFocus;
    public int wakeMode;

    public PlayerBuilder(Context context) {
        this.context = context;
    }

    /** The inlined build() ends in new ExoPlayerImpl(builder): builds the real ExoPlayer from these settings. */
    public ExoPlayer build() {
        ExoPlayer.Builder real = new ExoPlayer.Builder(context);
        if (mediaSourceFactorySupplier != null) real.setMediaSourceFactory(mediaSourceFactorySupplier.get());
        if (audioAttributes != null) real.setAudioAttributes(audioAttributes, handleAudioFocus);
        if (wakeMode != 0) real.setWakeMode(wakeMode);
        return real.build();
    }
}
