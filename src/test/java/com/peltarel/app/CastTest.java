package com.peltarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.cast.CastState;
import app.ui.ApiClient;

import java.net.DatagramSocket;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import renderer.RendererStub;

/** Casting from the video player to the stand-in TV over SSDP and AVTransport SOAP. */
public class CastTest extends AppTest {
    private RendererStub tv;
    private VideoPlayerActivity player;

    @Before
    public void openPlayer() throws Exception {
        login("10001");
        // CastState.current is static, so a cast left from an earlier test would otherwise make
        // the label start out in the cast state.
        CastState.current = null;
        JSONObject play = ApiClient.request("play", new JSONObject().put("type", "movie").put("id", 1).put("ep", 0), true);
        PendingPlay p = new PendingPlay();
        p.id = 1;
        p.title = play.optString("title");
        // Only the first URL is used, which is the one the SOAP body must carry.
        p.urls = new String[]{play.getJSONArray("urls").getString(0)};
        PendingPlay.pending = p;
        tv = RendererStub.start();
        player = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
    }

    @After
    public void stopTv() {
        tv.stop();
    }

    /** Points the SSDP setting at this machine and taps the cast label; returns the dialog shown after the 8 s search. */
    private AlertDialog search(int port) {
        // commit writes the settings synchronously, so the click below already sees the new
        // address and port.
        ApiClient.prefs.edit().putString("ssdp_address", "127.0.0.1").putInt("ssdp_port", port).commit();
        player.castLabel.performClick();
        AlertDialog searching = (AlertDialog) ShadowDialog.getLatestDialog();
        // The searching dialog is captured first, so the wait ends only once a different dialog
        // has taken its place.
        waitUntil(() -> ShadowDialog.getLatestDialog() != searching);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void castSendsUriThenPlayAndStopClears() {
        AlertDialog picker = search(tv.ssdpPort());
        assertEquals(1, picker.getListView().getCount()); // three search targets, one device
        assertEquals(RendererStub.NAME, picker.getListView().getItemAtPosition(0).toString());
        picker.getListView().performItemClick(null, 0, 0);
        waitUntil(() -> CastState.current != null);
        assertEquals(Arrays.asList("SetAVTransportURI", "Play"), tv.actions);
        // Inside the XML body, each "&" in the URL appears as "&amp;".
        assertTrue(tv.bodies.get(0).contains(PendingPlay.pending.urls[0].replace("&", "&amp;")));
        assertEquals("已投屏", player.castLabel.getText().toString());

        player.castLabel.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CastState.current);
        assertEquals("投屏", player.castLabel.getText().toString());
        // Stop reaches the renderer asynchronously, so the test waits until a third action has
        // been recorded.
        waitUntil(() -> tv.actions.size() == 3);
        assertEquals("Stop", tv.actions.get(2));
    }

    @Test
    public void noDeviceAnswersShowsHelp() throws Exception {
        int silent;
        try (DatagramSocket s = new DatagramSocket()) {
            silent = s.getLocalPort(); // nothing listens there once closed
        }
        AlertDialog help = search(silent);
        TextView title = help.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("未发现设备", title.getText().toString());
    }
}
