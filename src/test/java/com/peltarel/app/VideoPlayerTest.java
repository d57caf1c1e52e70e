/*
 * play() opens a title's detail page, taps an episode and starts VideoPlayerActivity from the
 * intent that page sent, returning once media3 reports STATE_READY. Every player goes through
 * start(), which keeps its controller so the @After method can take it through pause, stop and
 * destroy. run() alternates 20 ms of looper time with 20 ms of real sleep under a 15 s wall-clock
 * limit, keeping the app clock close to real time for audio under the PacedAudioTrack shadow.
 * waitUntil is used instead where only the stub server's state is awaited. The tests read the
 * activity's fields directly: player, pendingPlay, control views and flags.
 */
package com.peltarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.State;

/** The video player on the stub's WAV episodes — start, controls, episodes, progress, trial, recovery. */
@Config(shadows = PacedAudioTrack.class)
public class VideoPlayerTest extends AppTest {
    /**
     * JUnit makes a new instance for each test, so this is null unless the test started a player.
     */
    ActivityController<VideoPlayerActivity> controller;

    @After
    public void closePlayer() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Taps the episode on the title's detail page and starts the player the app asked for, until READY. */
    VideoPlayerActivity play(String type, int id, int ep) {
        DetailActivity d = DetailTest.open(type, id);
        DetailTest.episode(d, ep).performClick();
        VideoPlayerActivity a = start(DetailTest.nextStarted(d));
        // player stays null until the activity creates it, hence the check before
        // getPlaybackState.
        run(() -> a.player != null && a.player.getPlaybackState() == Player.STATE_READY);
        return a;
    }

    VideoPlayerActivity start(Intent intent) {
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        return controller.get();
    }

    /** Advances the app's clock in 20 ms steps, as fast as the audio plays, until the condition holds. */
    static void run(BooleanSupplier condition) {
        // The condition is checked before any step, so one that already holds costs no time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // For example, the 4 s control hide awaited below takes about 200 rounds.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void resumesFromTheSavedPositionAndPlays() throws Exception {
        login("10002");
        // Stores progress for movie 3 before the player starts; the checks below expect the resume
        // at or past 1 s.
        DetailTest.save("movie", 3, 0, 1, 0);
        VideoPlayerActivity a = play("movie", 3, 0);
        assertEquals("胡杨传奇", a.titleText.getText().toString());
        run(() -> !a.resumeSeekPending); // the resume seek is issued once playing
        long from = a.player.getCurrentPosition();
        assertTrue(from >= 1000); // the saved 1 s
        run(() -> a.player.isPlaying() && a.player.getCurrentPosition() >= from + 500);
        run(() -> a.durationText.getText().length() > 0); // the 500 ms refresh shows the times
        // The progress bar's max of 3000 ms below shows each episode lasts 3 s, hence
        // formatDuration(3).
        assertEquals(app.ui.UiHelper.formatDuration(3), a.durationText.getText().toString());
    }

    @Test
    public void centreButtonShownWhilePausedResumes() {
        login("10002");
        VideoPlayerActivity a = play("movie", 1, 0);
        a.playPauseButton.performClick(); // play/pause
        assertFalse(a.player.isPlaying());
        run(() -> !a.controlsVisible); // the controls hide after 4 s
        assertEquals(View.VISIBLE, a.centerPlayButton.getVisibility());
        a.centerPlayButton.performClick();
        run(() -> a.player.isPlaying());
        assertEquals(View.GONE, a.centerPlayButton.getVisibility());
    }

    @Test
    public void keysAndSeekBarSeekWithinTheEpisode() {
        login("10002");
        VideoPlayerActivity a = play("movie", 1, 1);
        // Starting near 0, +15 s would pass the end, so the seek clamps to 3000 − 500 = 2500 ms;
        // the 100 ms tolerance covers play while the key is handled.
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(2500, a.player.getCurrentPosition(), 100); // +15 s, held 0.5 s before the 3 s end
        // The max is the duration in milliseconds, set by a refresh.
        run(() -> a.progressBar.getMax() == 3000);
        shadowOf(a.progressBar).getOnSeekBarChangeListener().onStartTrackingTouch(a.progressBar);
        a.progressBar.setProgress(600);
        // 600 ms is longer than the 500 ms refresh, so a tick runs while tracking and must leave
        // the finger's 600 in place; the release then seeks there.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // a refresh tick passes under the finger
        assertEquals(600, a.progressBar.getProgress());
        shadowOf(a.progressBar).getOnSeekBarChangeListener().onStopTrackingTouch(a.progressBar);
        assertEquals(600, a.player.getCurrentPosition(), 100);
    }

    @Test
    public void nextButtonAndEpisodePanelSwitchEpisodes() {
        login("10002");
        VideoPlayerActivity a = play("movie", 6, 0);
        a.nextButton.performClick();
        // ep counts from 0, so ep 1 matches the toast's 第2集 and a URL ending in /6/1.wav.
        run(() -> a.pendingPlay.ep == 1 && a.player.getPlaybackState() == Player.STATE_READY);
        assertTrue(a.pendingPlay.urls[0].endsWith("/media/movie/6/1.wav"));
        assertEquals("第2集", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.episode_button).performClick();
        assertEquals(View.VISIBLE, a.episodePanel.getVisibility());
        // The RecyclerView binds row 2 only after layout, so the test waits until its holder
        // exists.
        run(() -> a.episodeList.findViewHolderForAdapterPosition(2) != null);
        a.episodeList.findViewHolderForAdapterPosition(2).itemView.performClick();
        run(() -> a.pendingPlay.ep == 2 && a.player.getPlaybackState() == Player.STATE_READY);
        assertEquals(View.GONE, a.episodePanel.getVisibility());
    }

    @Test
    public void lockedRowsOfferMembershipOrPlayTheTrial() {
        login("10002");
        VideoPlayerActivity a = play("movie", 2, 0);
        a.findViewById(R.id.episode_button).performClick();
        run(() -> a.episodeList.findViewHolderForAdapterPosition(2) != null);
        a.episodeList.findViewHolderForAdapterPosition(2).itemView.performClick(); // locked, no trial
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(DetailTest.shows(offer.getWindow().getDecorView(), "该集为会员专享内容，开通会员后可观看全部剧集。"));
        offer.dismiss();
        a.episodeList.findViewHolderForAdapterPosition(1).itemView.performClick(); // locked, trial allowed
        // A trial play is marked by pendingPlay.trial being set.
        run(() -> a.pendingPlay.ep == 1 && a.pendingPlay.trial != null && a.player.getPlaybackState() == Player.STATE_READY);
    }

    @Test
    public void pauseSavesProgressOnTheServer() {
        login("10002");
        VideoPlayerActivity a = play("movie", 18, 1);
        // Pausing after at least 1.2 s leaves position 1 on the server, so the position is saved
        // in whole seconds.
        run(() -> a.player.getCurrentPosition() >= 1200);
        controller.pause();
        // The save reaches the server asynchronously, so the test polls its state.
        waitUntil(() -> server.state.progressOf("10002", "movie", 18) != null);
        State.Progress p = server.state.progressOf("10002", "movie", 18);
        assertEquals(1, p.ep);
        assertEquals(1, p.position);
        assertEquals(3.0, p.duration, 0.1);
        assertFalse(p.finished);
    }

    @Test
    public void trialEndShowsTheOverlayThatLeadsToMembership() {
        login("10002");
        VideoPlayerActivity a = play("movie", 2, 1); // trial episode, 2 s allowed
        run(() -> a.trialEnded);
        assertFalse(a.player.isPlaying());
        assertEquals(View.VISIBLE, a.trialOverlay.getVisibility());
        assertEquals("免费试看 1 分钟已用完，开通会员后可观看完整影片", a.trialMessage.getText().toString());
        // With the overlay shown, a click on the left_double_tap view starts MemberActivity.
        a.findViewById(R.id.left_double_tap).performClick();
        assertEquals(MemberActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void errorTriesTheNextUrlThenVideoRefresh() {
        login("10002");
        // start() gets a bare intent, so the episode to play comes from the static
        // PendingPlay.pending set here.
        PendingPlay p = new PendingPlay();
        p.id = 3;
        p.title = "胡杨传奇";
        // Both /gone/ URLs fail; the player then fetches a fresh address once, leaving one URL,
        // /media/movie/3/0.wav?line=r.
        p.urls = new String[] {server.baseUrl() + "/gone/1.wav", server.baseUrl() + "/gone/2.wav"};
        PendingPlay.pending = p;
        VideoPlayerActivity a = start(new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class));
        run(() -> a.pendingPlay.urls.length == 1 && a.player.getPlaybackState() == Player.STATE_READY);
        assertTrue(a.pendingPlay.urls[0].contains("/media/movie/3/0.wav?line=r"));
        assertTrue(a.urlRefreshTried); // the refresh is tried once
        assertTrue(ShadowToast.showedToast("已自动更新失效地址，正在重试…"));
    }

    @Test
    public void headphonesUnpluggedPause() {
        login("10002");
        VideoPlayerActivity a = play("movie", 1, 0);
        assertTrue(a.player.isPlaying());
        // idleMainLooper delivers the broadcast to receivers on the main thread before the check.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        ShadowLooper.idleMainLooper();
        assertFalse(a.player.isPlaying());
    }
}
