package com.peltarel.app;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in for the device's audio output: an AudioTrack that plays its frames in step with the
 * app's clock. (Robolectric's own shadow plays every written frame at once, so a clip would end as
 * soon as it is loaded.)
 */
@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {
    @RealObject AudioTrack track;
    private long playedMs;
    private long lastMs = SystemClock.uptimeMillis();

    private void sample() {
        long now = SystemClock.uptimeMillis();
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) playedMs += now - lastMs;
        lastMs = now;
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        sample();
        return (int) Math.min(super.getPlaybackHeadPosition(), playedMs * track.getSampleRate() / 1000);
    }

    @Implementation
    @Override
    protected void play() {
        sample();
        super.play();
    }

    @Implementation
    protected void pause() {
        sample();
        Shadow.directlyOn(track, AudioTrack.class, "pause");
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        playedMs = 0;
    }
}
