package app.ui;

import android.content.ContextWrapper;
import android.os.Handler;
import android.view.View;

import com.peltarel.app.AudioPlayerActivity;
import com.peltarel.app.PendingPlay;
import com.peltarel.app.PlaybackService;
import com.peltarel.app.VideoPlayerActivity;

import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import player.PlaybackEngine;

import org.json.JSONObject;

/**
 * Player listener shared by PlaybackService (mode 0) and VideoPlayerActivity (any other mode). The
 * wrapper is cast by mode, so the mode must match the context passed in. Callbacks with empty
 * bodies are ignored.
 */
public final class PlaybackEventListener implements Player.Listener {

    public final int mode;
    public final ContextWrapper wrapper;
    public PlaybackEventListener(ContextWrapper wrapper, int i) {
        this.mode = i;
        this.wrapper = wrapper;
    }
    @Override
    public final void onIsPlayingChanged(boolean playWhenReady) {
        int i = mode;
        ContextWrapper memberGate = wrapper;
        switch (i) {
            case 0:
                PlaybackService svc = (PlaybackService) memberGate;
                // Restarts timeoutTask only when playback resumes and the service already counts
                // as playing. removeCallbacks first keeps at most one pending post.
                if (playWhenReady && svc.playing) {
                    Handler h = svc.handler;
                    h.removeCallbacks(svc.timeoutTask);
                    svc.spareLong = System.currentTimeMillis();
                    h.postDelayed(svc.timeoutTask, 500);
                }
                AudioPlayerActivity audioAct = PlaybackService.currentActivity;
                svc.updateUi();
                return;
            default:
                VideoPlayerActivity vpa = (VideoPlayerActivity) memberGate;
                vpa.updatePlayIcon(playWhenReady);
                vpa.updateLockOverlay();
                // Restore the saved position once playback starts
                if (playWhenReady && vpa.autoPlay) {
                    // lastTick is multiplied by 1000 before seeking, so it is held in seconds.
                    // autoPlay is cleared only after a seek is issued. With no position or no
                    // player it stays set for the next start.
                    long pos = vpa.lastTick;
                    if (pos > 0) {
                        PlaybackEngine player = vpa.player;
                        if (player != null) {
                            player.seekTo(pos * 1000L);
                            vpa.autoPlay = false;
                        }
                    }
                }
        }
    }
    @Override
    public final void onPlaybackStateChanged(int state) {
        int i = mode;
        ContextWrapper gate = wrapper;
        switch (i) {
            case 0:
                PlaybackService svc = (PlaybackService) gate;
                if (state == 3) {
                    svc.playing = true;
                    svc.errorCount = 0;
                    // Seek to the saved position once the duration is known
                    if (svc.position > 0 && svc.player.getDuration() > 0) {
                        svc.player.seekTo(
                                Math.min(svc.position, svc.player.getDuration() - 500));
                        svc.position = 0;
                    }
                    AudioPlayerActivity activity = PlaybackService.currentActivity;
                    if (activity != null && svc.player != null) {
                        svc.player.getDuration();
                        activity.updatePlaybackState();
                        RecyclerView.Adapter adapter = activity.episodeList.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    int ep = svc.episodeIndex;
                    JSONObject epJson = svc.episodes.optJSONObject(ep);
                    // The label falls back to the episode number counting from 1. The title
                    // separator is added only when the title is non-empty.
                    String title = String.valueOf(ep + 1);
                    if (epJson != null)
                        title = epJson.optString("title", title);
                    activity = PlaybackService.currentActivity;
                    if (activity != null) {
                        activity.episodeView
                                .setText(UiHelper.translate("\u7b2c ") + (svc.episodeIndex + 1) + UiHelper.translate(" \u96c6") + (title.isEmpty() ? "" : " \u00b7 " + title));
                        RecyclerView.Adapter adapter = activity.episodeList.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    svc.updateNotification();
                    // Same restart of timeoutTask as in L, so only one post is pending.
                    Handler h = svc.handler;
                    h.removeCallbacks(svc.timeoutTask);
                    svc.spareLong = System.currentTimeMillis();
                    h.postDelayed(svc.timeoutTask, 500);
                } else if (state == 4) {
                    // At state 4, repeatOne restarts from 0. stopAfterChapter stops once and is
                    // cleared first. Otherwise progress is saved and the next episode plays if
                    // there is one. The last episode simply stops.
                    if (svc.repeatOne) {
                        svc.player.seekTo(0);
                        svc.player.play();
                    } else if (svc.stopAfterChapter) {
                        svc.stopAfterChapter = false;
                        svc.player.pause();
                        UiHelper.showToast(UiHelper.translate("\u5df2\u64ad\u5b8c\u5f53\u524d\u7ae0\u8282\uff0c\u5b9a\u65f6\u505c\u6b62"));
                        AudioPlayerActivity activity = PlaybackService.currentActivity;
                        if (activity != null) {
                            activity.updatePlaybackState();
                            RecyclerView.Adapter adapter = activity.episodeList.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    } else {
                        svc.saveProgress(true);
                        AudioPlayerActivity activity = PlaybackService.currentActivity;
                        if (activity != null) {
                            activity.updatePlaybackState();
                            RecyclerView.Adapter adapter = activity.episodeList.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                        if (svc.episodeIndex + 1 < svc.episodes.length()) {
                            // Set before playEpisode so the switch to the next episode does not
                            // save progress again.
                            svc.skipProgressSave = true;
                            svc.playEpisode(svc.episodeIndex + 1);
                        }
                    }
                }
                return;
            default:
                if (state == 3) {
                    VideoPlayerActivity vpa = (VideoPlayerActivity) gate;
                    vpa.coverImage.setVisibility(View.GONE);
                    Handler handler = vpa.uiHandler;
                    handler.removeCallbacks(vpa.retryTask);
                    handler.postDelayed(vpa.retryTask, 500);
                }
        }
    }
    @Override
    public final void onVideoSizeChanged(VideoSize raw) {

    }
    @Override
    public final void onCues(List unused) {

    }
    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters pe) {

    }
    @Override
    public final void onTracksChanged(Tracks tracks) {

    }
    // Playback error: retry, then try the next url, then ask the server for fresh urls
    @Override
    public final void onPlayerError(PlaybackException pe) {
        switch (mode) {
            case 0:
                PlaybackService svc = (PlaybackService) wrapper;
                svc.playing = false;
                int ec = svc.errorCount;
                Handler h = svc.handler;
                // The first error retries the same url after 800 ms. The next error resets the
                // count and moves to the next url after 300 ms.
                if (ec < 1) {
                    svc.errorCount = ec + 1;
                    h.postDelayed(new PlaybackServiceRunnable(this, 0), 800);
                } else {
                    svc.errorCount = 0;
                    int uIdx = svc.urlIndex;
                    if (uIdx < svc.urls.length - 1) {
                        svc.urlIndex = uIdx + 1;
                        h.postDelayed(new PlaybackServiceRunnable(this, 1), 300);
                    } else if (svc.resumePending) {
                        PlaybackService.showMessage(UiHelper.translate("\u97f3\u9891\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"));
                    } else {
                        svc.resumePending = true;
                        int ep = svc.episodeIndex;
                        // The range check keeps an out-of-range episodeIndex from reaching the
                        // refresh request.
                        JSONObject epObj = (ep >= 0 && ep < svc.episodes.length())
                                ? svc.episodes.optJSONObject(svc.episodeIndex) : null;
                        if (epObj == null) {
                            PlaybackService.showMessage(UiHelper.translate("\u97f3\u9891\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"));
                        } else try {
                            JSONObject body = new JSONObject();
                            body.put("novel_id", svc.collectionId);
                            body.put("ep", svc.episodeIndex);
                            ApiClient.postAsync("audio_refresh", body, true,
                                    new ResultHandler(svc, 2, epObj));
                        } catch (Exception e) {
                            PlaybackService.showMessage(UiHelper.translate("\u97f3\u9891\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"));
                        }
                    }
                }
                return;
            default:
                VideoPlayerActivity vpa = (VideoPlayerActivity) wrapper;
                // episodeIndex indexes pendingPlay.urls here, so a failure moves on to the next
                // source line.
                int ep = vpa.episodeIndex;
                PendingPlay pp = vpa.pendingPlay;
                if (ep < pp.urls.length - 1) {
                    vpa.episodeIndex = ep + 1;
                    vpa.startPlayback();
                } else if (vpa.pausedByUser || !"movie".equals(pp.type)) {
                    UiHelper.showToast(UiHelper.translate("\u64ad\u653e\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"));
                } else {
                    vpa.pausedByUser = true;
                    JSONObject body = new JSONObject();
                    try {
                        body.put("movie_id", vpa.pendingPlay.id);
                        body.put("ep", vpa.pendingPlay.ep);
                    } catch (Exception ignored) {}
                    ApiClient.postAsync("video_refresh", body, true,
                            new PlayerResponseHandler(vpa, 4));
                }
        }
    }
    @Override
    public final void onPlayerErrorChanged(PlaybackException pe) {

    }
    @Override
    public final void onPlaybackSuppressionReasonChanged(int i) {

    }
    @Override
    public final void onRepeatModeChanged(int i) {

    }
    @Override
    public final void onShuffleModeEnabledChanged(boolean b) {

    }
    @Override
    public final void onMediaMetadataChanged(MediaMetadata reason) {

    }
    @Override
    public final void onAvailableCommandsChanged(Player.Commands pp) {

    }
    @Override
    public final void onIsLoadingChanged(boolean b) {

    }
    @Override
    public final void onTimelineChanged(Timeline unused, int i) {

    }
    @Override
    public final void onAudioSessionIdChanged(int i) {

    }
    @Override
    public final void onSkipSilenceEnabledChanged(boolean b) {

    }
    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo unused, Player.PositionInfo unused2, int i) {

    }
    @Override
    public final void onRenderedFirstFrame() {

    }
    @Override
    public final void onDeviceVolumeChanged(int i, boolean b) {

    }
    @Override
    public final void onDeviceInfoChanged(DeviceInfo unused) {

    }
    @Override
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters unused) {

    }
    @Override
    public final void onCues(CueGroup unused) {

    }
    @Override
    public final void onPlayWhenReadyChanged(boolean b, int i) {

    }
    @Override
    public final void onMetadata(Metadata unused) {

    }
    @Override
    public final void onSurfaceSizeChanged(int i, int j) {

    }
}
