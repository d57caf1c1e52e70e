/*
 * Tests DetailActivity's loading, resume marker, play hand-off and its gates for login, membership
 * and locked episodes, along with favourite and share. open() starts the page with type and id
 * extras and waits until detail has loaded. episode() finds a row of the episode RecyclerView
 * after a short idle, and shows() searches a view tree for exact text. The gates are set up
 * through the token: empty, unknown to the server, or a seeded account, with save() writing
 * progress straight to the server beforehand.
 */
package com.peltarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ApiClient;
import app.ui.EpisodeAdapter;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The detail page — load, resume marker, play, login/member gates, favourite, share, locked episodes. */
public class DetailTest extends AppTest {

    static DetailActivity open(String type, int id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("type", type).putExtra("id", id);
        // setup() runs the activity through create, start and resume, which is what starts the
        // detail request.
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
        waitUntil(() -> a.detail != null);
        return a;
    }

    /** The view of episode i in the page's episode grid or chapter list, after a layout pass. */
    static View episode(DetailActivity a, int i) {
        // The 50 ms idle lets the RecyclerView bind its rows; without it
        // findViewHolderForAdapterPosition returns null.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView rv = (RecyclerView) a.episodeList.getChildAt(0);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Depth-first; it matches only the whole text of a TextView, and Button counts because it
     * extends TextView.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    static Intent nextStarted(Activity a) {
        // Waits for any started activity, then consumes it.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static void save(String type, int id, int ep, long position, long trialAdd) throws Exception {
        // position and trial_add are sent as given.
        ApiClient.request("progress_save", new JSONObject().put("type", type).put("id", id).put("ep", ep)
                .put("position", position).put("trial_add", trialAdd), true);
    }

    @Test
    public void loadsPageEpisodesAndRelated() {
        // An empty token leaves the page logged out.
        ApiClient.setToken("");
        DetailActivity a = open("movie", 6);
        assertTrue(shows(a.container, "葡萄人家"));
        assertEquals(3, ((RecyclerView) a.episodeList.getChildAt(0)).getAdapter().getItemCount());
        // The related list is the container's last child; its adapter is set only after a second
        // reply arrives.
        RecyclerView related = (RecyclerView) a.container.getChildAt(a.container.getChildCount() - 1);
        waitUntil(() -> related.getAdapter() != null);
        EpisodeAdapter adapter = (EpisodeAdapter) related.getAdapter();
        // Between 1 and 10 related items, every one from category 1 and none of them item 6
        // itself.
        assertTrue(adapter.getItemCount() > 0 && adapter.getItemCount() <= 10);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            assertEquals(1, adapter.episodes.optJSONObject(i).optInt("category"));
            assertTrue(adapter.episodes.optJSONObject(i).optInt("id") != 6);
        }
    }

    @Test
    public void progressMarksTheEpisodeToContinue() throws Exception {
        login("10002");
        save("novel", 103, 2, 5, 0);
        DetailActivity a = open("novel", 103);
        // lastEpisode comes from the saved progress at ep 2, and row 2 then shows the continue
        // marker.
        waitUntil(() -> a.lastEpisode == 2);
        assertEquals("▶ 继续播放", ((TextView) episode(a, 2).findViewById(R.id.item_subtitle)).getText().toString());
    }

    @Test
    public void playOpensThePlayerWithThePendingPlay() {
        login("10002");
        DetailActivity a = open("movie", 8);
        // detail_intro_bar starts playback and stores PendingPlay.pending before opening the
        // player.
        a.findViewById(R.id.detail_intro_bar).performClick();
        Intent next = nextStarted(a);
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        PendingPlay p = PendingPlay.pending;
        assertEquals(8, p.id);
        assertEquals("绿洲往事", p.title);
        assertEquals(2, p.urls.length);
        // The first URL ends in /media/movie/8/ followed by the episode number and ".wav".
        assertTrue(p.urls[0].endsWith("/media/movie/8/" + p.ep + ".wav"));
        assertEquals(2, p.eps.length());
    }

    @Test
    public void needLoginOpensLoginThenPlaysTheEpisode() {
        ApiClient.setToken("0123456789abcdef0123456789abcdef"); // expired: the server knows no such token
        DetailActivity a = open("movie", 2);
        episode(a, 1).performClick(); // the trial episode
        // nextStarted only waits for the start here; the login request is read from the for-result
        // record below.
        nextStarted(a);
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Request code 41, which the page checks when the result comes back.
        assertEquals(41, login.requestCode);
        assertFalse(ApiClient.isLoggedIn());

        login("10001"); // gold member
        // A RESULT_OK reply to request 41 resumes the play of episode 1 that the login
        // interrupted.
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(VideoPlayerActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertEquals(1, PendingPlay.pending.ep);
    }

    @Test
    public void trialDoneOpensTheMembershipDialog() throws Exception {
        login("10002");
        save("short", 202, 2, 2, 2); // the whole 2 s trial is used
        DetailActivity a = open("short", 202);
        episode(a, 2).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the trial-ended message, and its positive button leads to
        // MemberActivity.
        assertTrue(shows(d.getWindow().getDecorView(), "试看已结束，开通会员观看完整内容"));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MemberActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void favouriteTogglesAndNeedsLogin() {
        ApiClient.setToken("");
        DetailActivity out = open("movie", 11);
        // Logged out, the favourite button shows this toast instead of sending a request.
        out.findViewById(R.id.fav_btn).performClick();
        assertEquals("请先登录后再收藏", ShadowToast.getTextOfLatestToast());

        login("10002");
        DetailActivity a = open("movie", 11);
        // The starting state is captured because the toggle may go either way, depending on what
        // the server holds.
        boolean before = a.favorite;
        a.findViewById(R.id.fav_btn).performClick();
        waitUntil(() -> a.favorite != before);
        assertEquals(a.favorite ? "★" : "☆", ((TextView) a.findViewById(R.id.action_favorite)).getText().toString());
        // The server's favBy map for item 11 must agree with the page's state for account 10002.
        assertEquals(a.favorite, server.state.items.get(11).favBy.containsKey("10002"));
    }

    @Test
    public void shareShowsTheInviteDialogWithThePlayerLink() {
        DetailActivity a = open("movie", 13);
        a.findViewById(R.id.share_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The invite dialog shows the server's base URL followed by /movie_player.php?id=13.
        assertTrue(shows(d.getWindow().getDecorView(), server.baseUrl() + "/movie_player.php?id=13"));
    }

    @Test
    public void lockedEpisodeLeadsToLogin() {
        ApiClient.setToken("");
        DetailActivity a = open("movie", 2);
        episode(a, 2).performClick(); // VIP only, no trial
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(d.getWindow().getDecorView(), "该集为会员专享，请先开通会员"));
        // The positive button of the VIP dialog asks for login with request code 41.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(41, login.requestCode);
    }
}
