// Stand-in for media3's ExoPlayer.Builder, whose package-private fields the app's player code
// writes directly (inlined library code). PlaybackEngine hands the settings on to ExoPlayer.Builder.
package player;

import android.content.Context;

import androidx.media3.exoplayer.source.MediaSource;

import com.google.common.base.Supplier;

import media.RetryConfig;

public final class PlayerBuilder {
    public final Context context;
    public boolean built;
    public Supplier<MediaSource.Factory> mediaSourceFactory;
    public RetryConfig retryConfig;
    public boolean handleAudioFocus;
    public int wakeMode;

    public PlayerBuilder(Context context) {
        this.context = context;
    }
}
