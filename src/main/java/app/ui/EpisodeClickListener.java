/*
 * Created by EpisodeAdapter2 for each bound row, holding that row's lock flag and episode JSON as
 * they were at bind time. Clicks start playback through VideoPlayerActivity.playEpisode. For a
 * locked row without a trial, it instead builds a membership dialog whose confirm button hands off
 * to DialogClickListener with kind 6.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.peltarel.app.R;
import com.peltarel.app.VideoPlayerActivity;

import org.json.JSONObject;

/**
 * Episode row click. The episode already playing does nothing here; a locked row plays its
 * trial when the server allows one, and otherwise offers membership.
 */
public final class EpisodeClickListener implements View.OnClickListener {

    public final EpisodeAdapter2 adapter;
    public final boolean locked;
    /**
     * Zero-based row position, in the same index space as pendingPlay.ep.
     */
    public final int episode;
    public final JSONObject episodeData;

    public EpisodeClickListener(EpisodeAdapter2 adapter, boolean locked, int episode, JSONObject episodeData) {
        this.adapter = adapter;
        this.locked = locked;
        this.episode = episode;
        this.episodeData = episodeData;
    }

    @Override
    public final void onClick(View v) {
        // Compared against the live pendingPlay.ep rather than a bind-time value, so a click is
        // judged by whichever episode is current now.
        if (episode != adapter.activity.pendingPlay.ep) {
            VideoPlayerActivity activity = adapter.activity;
            // The trial check comes first. can_trial is read from the bind-time JSON, and a row
            // without JSON never qualifies.
            if (locked && episodeData != null && episodeData.optBoolean("can_trial")) {
                activity.playEpisode(episode);
                return;
            }
            if (locked) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertTheme).setTitle(UiHelper.translate("会员专享"));
                builder.setMessage(UiHelper.translate("该集为会员专享内容，开通会员后可观看全部剧集。"));
                builder.setPositiveButton(UiHelper.translate("去开通会员"), new DialogClickListener(adapter, 6));
                // A null listener means the cancel button only dismisses the dialog.
                builder.setNegativeButton(UiHelper.translate("取消"), null);
                builder.show();
            } else {
                activity.playEpisode(episode);
            }
        }
    }
}
