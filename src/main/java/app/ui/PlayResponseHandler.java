/*
 * Handles the server's reply to a request to play one episode. From a detail screen it turns a
 * success into a PendingPlay handed to a new player activity, and turns a failure into a login
 * flow, a membership dialog or a toast. Inside the video player it swaps the new URLs into the
 * existing pendingPlay, resets trial and resume state, then either starts local playback or sends
 * the first URL to the current cast target on a new thread.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.peltarel.app.AudioPlayerActivity;
import com.peltarel.app.DetailActivity;
import com.peltarel.app.LoginActivity;
import com.peltarel.app.PendingPlay;
import com.peltarel.app.R;
import com.peltarel.app.VideoPlayerActivity;
import androidx.appcompat.app.AlertDialog;
import app.cast.CastState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * type 0 means payload is a DetailActivity, and any other type means it is a VideoPlayerActivity.
 */
public final class PlayResponseHandler implements JsonCallback {
    public final int type;
    public final Object payload;
    /**
     * The zero-based index of the requested episode; it is written into PendingPlay.ep and shown
     * to users as index + 1.
     */
    public final int episode;

    public PlayResponseHandler(int episode, int type, Object payload) {
        this.type = type;
        this.payload = payload;
        this.episode = episode;
    }

    @Override
    public void onResponse(JSONObject response) {
        int index = this.episode;
        switch (type) {
            default: {
                VideoPlayerActivity activity = (VideoPlayerActivity)this.payload;
                // A reply without "ok": true shows the server's msg, or a translated fallback when
                // msg is absent.
                if (!response.optBoolean("ok")) {
                    UiHelper.showToast(response.optString("msg", UiHelper.translate("\u8BE5\u96C6\u65E0\u6CD5\u64AD\u653E")));
                } else {
                    JSONArray urls = response.optJSONArray("urls");
                    // A successful reply with no URLs, or an empty list, changes nothing in the
                    // player.
                    if (urls != null && urls.length() != 0) {
                        List<String> pendingUrls = new ArrayList<>();
                        for (int i = 0; i < urls.length(); i++) {
                            pendingUrls.add(urls.optString(i));
                        }
                        // The whole URL list replaces the previous one; lineIndex below selects
                        // which entry is played.
                        activity.pendingPlay.urls = pendingUrls.toArray(new String[0]);
                        activity.pendingPlay.ep = index;
                        activity.pendingPlay.epTitle = response.optString("ep_title", "");
                        activity.pendingPlay.title = response.optString("title", activity.pendingPlay.title);
                        activity.pendingPlay.trial = response.optJSONObject("trial");
                        // Trial state is reset for the new episode: the flag is cleared, the
                        // overlay is hidden and any running hint animation is cancelled and
                        // dropped, so the previous episode's trial end cannot carry over.
                        activity.trialEnded = false;
                        if (activity.trialOverlay != null) {
                            activity.trialOverlay.setVisibility(View.GONE);
                        }
                        if (activity.trialHintPulse != null) {
                            activity.trialHintPulse.cancel();
                            activity.trialHintPulse = null;
                        }
                        VideoPlayerActivity player = activity;
                        // Resume seeking is armed with 0 seconds, so the new episode starts from
                        // the beginning.
                        player.resumeSeekPending = true;
                        player.resumeSeconds = 0L;
                        // lineIndex must be reset before the cast branch reads urls[lineIndex];
                        // otherwise a line chosen for the previous episode could index past this
                        // shorter list.
                        player.lineIndex = 0;
                        player.urlRefreshTried = false;
                        activity.episodePanel.setVisibility(View.GONE);
                        activity.titleText.setText(activity.pendingPlay.title);
                        NamedItem castTarget = CastState.current;
                        // With a cast target, playback is prepared on a background thread.
                        // Otherwise it starts directly, with a toast of the episode title or its
                        // number.
                        if (castTarget != null) {
                            // With lineIndex at 0, the cast device always receives the first URL.
                            String url = activity.pendingPlay.urls[activity.lineIndex];
                            new Thread(new DlnaCastTask(activity.pendingPlay.title, url, castTarget,
                                    new PlayerResponseHandler(activity, 2), 0)).start();
                        } else {
                            activity.startPlayback();
                            Toast.makeText(activity,
                                    activity.pendingPlay.epTitle.isEmpty() ? UiHelper.translate("\u7B2C ") + (index + 1) + UiHelper.translate(" \u96C6") : activity.pendingPlay.epTitle,
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
                break;
            }
            case 0: {
                DetailActivity detailActivity = (DetailActivity)this.payload;
                if (!response.optBoolean("ok")) {
                    // A login-required reply clears the stored token and cached user info before
                    // opening LoginActivity with request code 41.
                    if (response.optBoolean("need_login")) {
                        ApiClient.setToken("");
                        UiHelper.userInfo = null;
                        // Records the episode so it is available to the detail screen when the
                        // login result returns.
                        detailActivity.pendingEpisode = index;
                        detailActivity.startActivityForResult(new Intent(detailActivity, LoginActivity.class), 41);
                    } else {
                        String message = response.optString("msg", UiHelper.translate("\u64AD\u653E\u5931\u8D25"));
                        // Any one of need == "diamond", need_member or trial_done leads to the
                        // membership dialog; every other failure is only a toast.
                        if ("diamond".equals(response.optString("need")) || response.optBoolean("need_member") || response.optBoolean("trial_done")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(detailActivity, R.style.AlertTheme);
                            builder.setMessage(message);
                            builder.setPositiveButton(UiHelper.translate("\u53BB\u5F00\u901A\u4F1A\u5458"), new DetailDialogClickListener(detailActivity, 1));
                            // A null listener on the negative button just closes the dialog.
                            builder.setNegativeButton(UiHelper.translate("\u53D6\u6D88"), null);
                            builder.show();
                        } else {
                            UiHelper.showToast(message);
                        }
                    }
                } else {
                    PendingPlay pending = new PendingPlay();
                    pending.type = detailActivity.contentType;
                    pending.id = detailActivity.contentId;
                    pending.ep = index;
                    // Unlike the player branch, an empty or missing urls array still leads to a
                    // player start, with a zero-length urls array.
                    JSONArray urls = response.optJSONArray("urls");
                    List<String> pendingUrls = new ArrayList<>();
                    if (urls != null) {
                        for (int i = 0; i < urls.length(); i++) {
                            pendingUrls.add(urls.optString(i));
                        }
                    }
                    pending.urls = pendingUrls.toArray(new String[0]);
                    pending.title = response.optString("title", "");
                    pending.artist = response.optString("artist", "");
                    pending.cover = response.optString("cover", "");
                    pending.epTitle = response.optString("ep_title", "");
                    pending.trial = response.optJSONObject("trial");
                    JSONObject detail = detailActivity.detail;
                    // The episode list comes from the detail screen's loaded detail, or is null if
                    // that has not loaded.
                    pending.eps = detail != null ? detail.optJSONArray("eps") : null;
                    // PendingPlay.pending is a static handoff and must be set before startActivity
                    // so the new player can read it.
                    PendingPlay.pending = pending;
                    // Content type "novel" opens the audio player; every other type opens the
                    // video player.
                    detailActivity.startActivity(new Intent(detailActivity,
                            "novel".equals(detailActivity.contentType) ? AudioPlayerActivity.class
                                    : VideoPlayerActivity.class));
                }
                break;
            }
        }
    }

}
