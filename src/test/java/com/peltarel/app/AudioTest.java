/*
 * Exercises AudioPlayerActivity and PlaybackService under Robolectric, with PacedAudioTrack
 * shadowing audio output and the server from AppTest supplying the WAV chapters. Each test builds
 * a PendingPlay from the server's play and detail replies. It then either opens the screen and
 * reads the intents it starts, or starts the service with a PLAY intent and steps the main looper
 * until the player reports playing. PlaybackService's static fields are cleared before each test.
 * Every service built here is destroyed afterwards, and its worker threads are joined so that one
 * test's saved progress cannot land during the next test.
 */
package com.peltarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ApiClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import stub.State;

/** The audiobook screen and PlaybackService against the stub server's WAV chapters. */
@Config(shadows = PacedAudioTrack.class)
public class AudioTest extends AppTest {
    /**
     * Robolectric's record of the services and activities the app starts; getNextStartedService
     * consumes that queue one intent at a time.
     */
    private ShadowApplication app;
    /**
     * Every controller made through service(), so that stopServices can destroy each one even when
     * a test fails midway.
     */
    private final List<ServiceController<PlaybackService>> services = new ArrayList<>();

    @Before
    public void reset() {
        app = shadowOf(RuntimeEnvironment.getApplication());
        // Both fields are static, so without this a service or activity from an earlier test in
        // the same JVM would still be reachable.
        PlaybackService.instance = null;
        PlaybackService.currentActivity = null;
        // Account 10001 is the default here; lockedChapterIsSkippedWithToast switches to 10002
        // before it builds its service.
        login("10001");
    }

    @After
    public void stopServices() throws InterruptedException {
        // Destroying releases each player and stops the service's ticks before the thread join
        // below.
        for (ServiceController<PlaybackService> c : services) c.destroy();
        // The service's progress saves and chapter switches run on their own threads: let them
        // reach the server before the next test sets its own progress.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("esel-")) t.join(30000);
    }

    /**
     * Creates the service without starting it; the caller sends the first intent through
     * withIntent(...).startCommand.
     */
    private ServiceController<PlaybackService> service() {
        ServiceController<PlaybackService> c = Robolectric.buildService(PlaybackService.class).create();
        services.add(c);
        return c;
    }

    /** What PlayResponseHandler stores for a novel chapter before it opens the screen. */
    private static PendingPlay pending(int id, int ep) throws Exception {
        // The play reply supplies the chapter URLs, title, artist and chapter title, and the
        // detail reply supplies the eps array that the screen's chapter list is built from.
        JSONObject play = ApiClient.request("play", new JSONObject().put("type", "novel").put("id", id).put("ep", ep), true);
        JSONObject detail = ApiClient.request("detail", new JSONObject().put("type", "novel").put("id", id), true);
        PendingPlay p = new PendingPlay();
        p.type = "novel";
        p.id = id;
        p.ep = ep;
        // Only the first two URLs are kept; playIntent later joins them with "\n" into a single
        // string extra.
        p.urls = new String[]{play.getJSONArray("urls").getString(0), play.getJSONArray("urls").getString(1)};
        p.title = play.optString("title");
        p.artist = play.optString("artist");
        p.epTitle = play.optString("ep_title");
        p.eps = detail.getJSONArray("eps");
        return p;
    }

    /**
     * Mirrors the extras the screen puts on its PLAY intent: position in milliseconds, rate 1.0,
     * an empty cover, eps as JSON text and the URLs joined by newlines.
     */
    private static Intent playIntent(PendingPlay p, long positionMs) {
        return new Intent(RuntimeEnvironment.getApplication(), PlaybackService.class).setAction("com.peltarel.app.PLAY")
                .putExtra("id", p.id).putExtra("ep", p.ep).putExtra("rate", 1.0f).putExtra("position", positionMs)
                .putExtra("title", p.title).putExtra("artist", p.artist).putExtra("cover", "")
                .putExtra("eps", p.eps.toString()).putExtra("urls", String.join("\n", p.urls));
    }

    /**
     * For example, command("PAUSE") yields the action "com.peltarel.app.PAUSE" aimed at
     * PlaybackService.
     */
    private static Intent command(String action) {
        return new Intent(RuntimeEnvironment.getApplication(), PlaybackService.class).setAction("com.peltarel.app." + action);
    }

    /** Starts the service with the intent and waits until the player is READY. */
    private static PlaybackService playing(ServiceController<PlaybackService> c, Intent intent) {
        // Flags 0 and start id 1; later commands in a test use start id 2.
        c.withIntent(intent).startCommand(0, 1);
        PlaybackService svc = c.get();
        // ExoPlayer's clock is the main looper's: let it run in 20 ms steps until READY and playing.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Both the service's own playing flag and the player's state must hold, so a service
            // that merely reached READY while paused keeps the wait going.
            return svc.playing && svc.player.isPlaying();
        });
        return svc;
    }

    /**
     * Drains the queue of started-service intents, in order, until getNextStartedService returns
     * null; tests also call it to discard intents that came before the step under test.
     */
    private List<Intent> startedServices() {
        List<Intent> out = new ArrayList<>();
        for (Intent i; (i = app.getNextStartedService()) != null; ) out.add(i);
        return out;
    }

    @Test
    public void screenStartsServiceWithResumePointInMs() throws Exception {
        // Position 2 is sent in seconds; the screen must turn it into the 2000 ms checked below (2
        // × 1000).
        ApiClient.request("progress_save", new JSONObject().put("type", "novel").put("id", 101).put("ep", 1)
                .put("position", 2).put("duration", 3.0).put("playing", true).put("finished", false), true);
        // The screen reads this static hand-off in place of intent extras, so it must be set
        // before the activity is built.
        PendingPlay.pending = pending(101, 1);
        AudioPlayerActivity a = Robolectric.buildActivity(AudioPlayerActivity.class).setup().get();
        assertEquals(PendingPlay.pending.title, ((TextView) a.findViewById(R.id.title_view)).getText().toString());
        assertEquals("共 4 集", ((TextView) a.findViewById(R.id.episode_list_title)).getText().toString());
        // The screen starts the service only after it has fetched the resume point, so the PLAY
        // intent arrives asynchronously.
        waitUntil(() -> app.peekNextStartedService() != null);
        Intent play = app.getNextStartedService();
        assertEquals("com.peltarel.app.PLAY", play.getAction());
        assertEquals(2000L, play.getLongExtra("position", -1));
        assertEquals(1, play.getIntExtra("ep", -1));
        assertEquals(String.join("\n", PendingPlay.pending.urls), play.getStringExtra("urls"));
    }

    @Test
    public void transportControlsSendServiceIntents() throws Exception {
        // Chapter 0 of item 101, with no saved progress set up by this test.
        PendingPlay.pending = pending(101, 0);
        AudioPlayerActivity a = Robolectric.buildActivity(AudioPlayerActivity.class).setup().get();
        waitUntil(() -> app.peekNextStartedService() != null);
        // Discards the automatic PLAY so that only the intents caused by the clicks below are
        // counted.
        startedServices();
        // The assertions below pair each click with the action at the same index, so
        // sleep_timer_btn yields PREV, next_btn NEXT, prev_btn SEEK_BY -15, back_btn SEEK_BY +15,
        // play_pause_button RESUME, speed_view RATE and loop_mode_view MODE.
        for (int id : new int[]{R.id.sleep_timer_btn, R.id.next_btn, R.id.prev_btn, R.id.back_btn,
                R.id.play_pause_button, R.id.speed_view, R.id.loop_mode_view}) {
            a.findViewById(id).performClick();
        }
        SeekBar bar = a.findViewById(R.id.seek_bar);
        // With max 3000 and progress 1500, the SEEK intent carries 1500, so the bar's progress is
        // sent as the position unchanged.
        bar.setMax(3000);
        bar.setProgress(1500);
        // The listener is called directly because no drag takes place; onStopTrackingTouch is
        // where the screen sends SEEK.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        a.findViewById(R.id.seek_backward_btn).performClick(); // the chapter list opens
        RecyclerView list = a.findViewById(R.id.episode_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The seek_forward_btn label switches to "收起 ▴" while the list is open.
        assertEquals("收起 ▴", ((TextView) a.findViewById(R.id.seek_forward_btn)).getText().toString());
        // An exact measure and layout makes the RecyclerView bind its rows; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Tapping row 2 sends JUMP with target 2, the last of the nine expected intents.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        List<Intent> sent = startedServices();
        String[] actions = {"PREV", "NEXT", "SEEK_BY", "SEEK_BY", "RESUME", "RATE", "MODE", "SEEK", "JUMP"};
        // The count is checked first, so an extra or missing intent fails here rather than as a
        // confusing mismatch at one index.
        assertEquals(actions.length, sent.size());
        for (int i = 0; i < actions.length; i++) assertEquals("com.peltarel.app." + actions[i], sent.get(i).getAction());
        assertEquals(-15L, sent.get(2).getLongExtra("delta", 0));
        assertEquals(15L, sent.get(3).getLongExtra("delta", 0));
        // One tap on speed_view moves the rate from 1.0 to 1.25, and the label shows the same
        // value.
        assertEquals(1.25f, sent.get(5).getFloatExtra("rate", 0), 0);
        assertEquals("倍速 1.25×", ((TextView) a.findViewById(R.id.speed_view)).getText().toString());
        assertTrue(sent.get(6).getBooleanExtra("repeatOne", false));
        assertEquals(1500L, sent.get(7).getLongExtra("position", 0));
        assertEquals(2, sent.get(8).getIntExtra("target", -1));

        // exit_btn starts a chooser whose wrapped ACTION_SEND text is the title, a space, then the
        // base URL.
        a.findViewById(R.id.exit_btn).performClick();
        Intent chooser = app.getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(PendingPlay.pending.title + " " + ApiClient.getBaseUrl(), share.getStringExtra(Intent.EXTRA_TEXT));
        // speed_up_btn closes the screen.
        a.findViewById(R.id.speed_up_btn).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void servicePlaysWavThenSwitchesChapterThroughPlay() throws Exception {
        ServiceController<PlaybackService> c = service();
        PendingPlay p = pending(101, 0);
        PlaybackService svc = playing(c, playIntent(p, 0));
        // The duration is checked as a lower bound rather than as an exact length.
        assertTrue(svc.player.getDuration() >= 2900);
        Notification n = shadowOf(svc).getLastForegroundNotification();
        // While playing, the middle of the three notification actions reads "暂停"; the outer two
        // are "上一集" and "下一集".
        assertEquals(3, n.actions.length);
        assertEquals("上一集", n.actions[0].title.toString());
        assertEquals("暂停", n.actions[1].title.toString());
        assertEquals("下一集", n.actions[2].title.toString());
        assertEquals(p.title, n.extras.getString(Notification.EXTRA_TITLE));

        // Drains the PLAY sent by this test so that the next intent seen is the service's reaction
        // to NEXT.
        startedServices();
        // NEXT does not switch the chapter itself: the service sends a fresh PLAY for ep 1, whose
        // URLs contain "/1.wav", and the test feeds that intent back in through playing().
        c.withIntent(command("NEXT")).startCommand(0, 2);
        waitUntil(() -> app.peekNextStartedService() != null);
        Intent next = app.getNextStartedService();
        assertEquals("com.peltarel.app.PLAY", next.getAction());
        assertEquals(1, next.getIntExtra("ep", -1));
        assertTrue(next.getStringExtra("urls").contains("/1.wav"));
        playing(c, next);
        // episodeIndex changes only once the forwarded PLAY has been handled.
        assertEquals(1, svc.episodeIndex);
    }

    @Test
    public void lockedChapterIsSkippedWithToast() throws Exception {
        // For account 10002, the toast shows that the chapter after 0 of item 102 is withheld, so
        // NEXT must start nothing and keep episodeIndex at 0.
        login("10002");
        ServiceController<PlaybackService> c = service();
        c.withIntent(playIntent(pending(102, 0), 0)).startCommand(0, 1);
        startedServices();
        c.withIntent(command("NEXT")).startCommand(0, 2);
        // Runs the posted work so the toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("后面的章节需要会员，请先开通", ShadowToast.getTextOfLatestToast());
        assertNull(app.getNextStartedService());
        assertEquals(0, c.get().episodeIndex);
    }

    @Test
    public void pauseSavesProgressOnTheServer() throws Exception {
        ServiceController<PlaybackService> c = service();
        PlaybackService svc = playing(c, playIntent(pending(101, 2), 0));
        c.withIntent(command("PAUSE")).startCommand(0, 2);
        // PAUSE clears playWhenReady at once, while the progress save reaches the server from
        // another thread, hence the polling below.
        assertFalse(svc.player.getPlayWhenReady());
        waitUntil(() -> {
            // progressOf returns null until the first save for this account and item arrives.
            State.Progress p = server.state.progressOf("10001", "novel", 101);
            return p != null && p.ep == 2;
        });
    }

    @Test
    public void sleepTimerStopsPlayback() throws Exception {
        ServiceController<PlaybackService> c = service();
        PlaybackService svc = playing(c, playIntent(pending(101, 0), 0));
        c.withIntent(command("SLEEP").putExtra("minutes", 15)).startCommand(0, 2);
        // Fifteen minutes from the command, checked against 14 minutes so the time the test itself
        // takes cannot fail it.
        assertTrue(svc.sleepDeadline > System.currentTimeMillis() + 14 * 60000L);
        // Moving the deadline into the past avoids advancing the looper clock a full 15 minutes.
        svc.sleepDeadline = System.currentTimeMillis() - 1; // the 15 minutes have passed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // one tick
        assertFalse(svc.player.getPlayWhenReady());
        // Once the timer fires, the deadline is reset to 0, which marks the timer as off.
        assertEquals(0, svc.sleepDeadline);
    }

    @Test
    public void headphonesUnpluggedPause() throws Exception {
        ServiceController<PlaybackService> c = service();
        PlaybackService svc = playing(c, playIntent(pending(101, 0), 0));
        // The broadcast reaches the service's receiver only as the main looper runs, so the pause
        // is awaited rather than asserted at once.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        waitUntil(() -> !svc.player.getPlayWhenReady());
    }

    @Test
    public void restartWithoutIntentRestoresSession() throws Exception {
        ServiceController<PlaybackService> first = service();
        // The first service receives chapter 3 at 5000 ms, and the looper is never idled for it.
        first.withIntent(playIntent(pending(101, 3), 5000)).startCommand(0, 1);
        PlaybackService svc = service().get();
        // As the system restarts a sticky service; no idle follows, in which the player (once READY) takes the start point.
        svc.onStartCommand(null, 0, 1);
        assertEquals(101, svc.collectionId);
        assertEquals(3, svc.episodeIndex);
        // The restored position is 2000, not the 5000 that the first PLAY intent carried.
        assertEquals(2000, svc.position);
        assertNotNull(svc.player);
    }
}
