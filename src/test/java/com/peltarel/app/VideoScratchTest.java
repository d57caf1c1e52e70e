package com.peltarel.app;

import android.os.SystemClock;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.TimeUnit;

@org.robolectric.annotation.Config(shadows = PacedAudioTrack.class)
public class VideoScratchTest extends AppTest {
    @Test
    public void scratch() throws Exception {
        login("10002");
        VideoPlayerTest t = new VideoPlayerTest();
        DetailActivity d = DetailTest.open("movie", 1);
        DetailTest.episode(d, 0).performClick();
        VideoPlayerActivity a = t.start(DetailTest.nextStarted(d));
        for (int i = 0; i < 150; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
            if (i % 10 == 0) System.out.println("t=" + SystemClock.elapsedRealtime() + " state=" + (a.player == null ? -1 : a.player.getPlaybackState())
                + " playing=" + (a.player != null && a.player.isPlaying()) + " pos=" + (a.player == null ? -1 : a.player.getCurrentPosition())
                + " pwr=" + (a.player != null && a.player.getPlayWhenReady()) + " err=" + (a.player == null ? null : a.player.getPlayerError()));
        }
    }
}
