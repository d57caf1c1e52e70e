/*
 * Media3 player listener that serves one of two owners, picked by mode: mode 0 casts the wrapper
 * to PlaybackService for audio, and any other mode casts it to VideoPlayerActivity. It handles
 * play/pause changes, the ready and ended states, and errors by changing fields on the owner and
 * restarting its progressTicker through the owner's Handler. Every other callback is empty. For
 * audio, the ready state resets errorCount and applies a saved position, and the ended state
 * repeats, stops or advances. Audio errors escalate from a delayed restart, to the next url, to
 * one audio_refresh request. Video errors move to the next line, then make one video_refresh
 * request for movies.
 */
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

import androidx.media3.exoplayer.ExoPlayer;

import org.json.JSONObject;

/**
 * Every callback casts wrapper according to mode, so a listener built with the wrong mode for its
 * owner throws ClassCastException on its first event.
 */
public final class PlaybackEventListener implements Player.Listener {

    public final int mode;
    public final ContextWrapper wrapper;
    public PlaybackEventListener(ContextWrapper wrapper, int mode) {
        this.mode = mode;
        this.wrapper = wrapper;
    }
    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        int currentMode = mode;
        ContextWrapper context = wrapper;
        switch (currentMode) {
            case 0:
                PlaybackService svc = (PlaybackService) context;
                // Restarts progressTicker only when playback resumes and the service already counts
                // as playing. removeCallbacks first keeps at most one pending post.
                if (isPlaying && svc.playing) {
                    Handler handler = svc.handler;
                    handler.removeCallbacks(svc.progressTicker);
                    svc.lastNotificationTime = System.currentTimeMillis();
                    handler.postDelayed(svc.progressTicker, 500);
                }
                // Runs on every change, pause included, while the ticker restart above happens
                // only on resume.
                svc.updateUi();
                return;
            default:
                VideoPlayerActivity videoActivity = (VideoPlayerActivity) context;
                // The play icon and centre button follow every change, paused or playing.
                videoActivity.updatePlayIcon(isPlaying);
                videoActivity.updateCenterPlayButton();
                // Restore the saved position once playback starts
                if (isPlaying && videoActivity.resumeSeekPending) {
                    // resumeSeconds is multiplied by 1000 before seeking, so it is held in seconds.
                    // resumeSeekPending is cleared only after a seek is issued. With no position or no
                    // player it stays set for the next start.
                    long resumeSeconds = videoActivity.resumeSeconds;
                    // For example, resumeSeconds 95 seeks to 95000 ms.
                    if (resumeSeconds > 0) {
                        ExoPlayer player = videoActivity.player;
                        if (player != null) {
                            player.seekTo(resumeSeconds * 1000L);
                            videoActivity.resumeSeekPending = false;
                        }
                    }
                }
        }
    }
    @Override
    public final void onPlaybackStateChanged(int state) {
        int currentMode = mode;
        ContextWrapper context = wrapper;
        switch (currentMode) {
            case 0:
                PlaybackService svc = (PlaybackService) context;
                // The values 3 and 4 are Player.STATE_READY and Player.STATE_ENDED. Other states
                // change nothing here.
                if (state == 3) {
                    svc.playing = true;
                    svc.errorCount = 0;
                    // Seek to the saved position once the duration is known
                    if (svc.position > 0 && svc.player.getDuration() > 0) {
                        svc.player.seekTo(
                                Math.min(svc.position, svc.player.getDuration() - 500));
                        svc.position = 0;
                    }
                    // currentActivity is static and may be null when no audio screen is shown, so
                    // each UI refresh is guarded.
                    AudioPlayerActivity activity = PlaybackService.currentActivity;
                    if (activity != null && svc.player != null) {
                        activity.updatePlaybackState();
                        RecyclerView.Adapter adapter = activity.episodeList.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    // The title falls back to the 1-based index. For index 2 with no JSON entry,
                    // the title is "3", and being non-empty it is appended after the separator.
                    int ep = svc.episodeIndex;
                    JSONObject epJson = svc.episodes.optJSONObject(ep);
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
                    // Same restart of progressTicker as in onIsPlayingChanged, so only one post is pending.
                    Handler handler = svc.handler;
                    handler.removeCallbacks(svc.progressTicker);
                    svc.lastNotificationTime = System.currentTimeMillis();
                    handler.postDelayed(svc.progressTicker, 500);
                } else if (state == 4) {
                    // repeatOne takes precedence over both the chapter stop and advancing to the
                    // next episode.
                    if (svc.repeatOne) {
                        svc.player.seekTo(0);
                        svc.player.play();
                    } else if (svc.stopAfterChapter) {
                        // The flag is cleared before pausing, so it applies to one ending only and
                        // the next ending advances as usual.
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
                        // Progress is saved with true before any switch.
                        svc.saveProgress(true);
                        AudioPlayerActivity activity = PlaybackService.currentActivity;
                        if (activity != null) {
                            activity.updatePlaybackState();
                            RecyclerView.Adapter adapter = activity.episodeList.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                        // On the last episode nothing new starts and the player stays ended.
                        if (svc.episodeIndex + 1 < svc.episodes.length()) {
                            svc.skipProgressSave = true;
                            svc.playEpisode(svc.episodeIndex + 1);
                        }
                    }
                }
                return;
            default:
                // The video owner reacts only to the ready state: it hides the cover and restarts
                // its own ticker, removing any pending post first.
                if (state == 3) {
                    VideoPlayerActivity videoActivity = (VideoPlayerActivity) context;
                    videoActivity.coverImage.setVisibility(View.GONE);
                    Handler handler = videoActivity.uiHandler;
                    handler.removeCallbacks(videoActivity.progressTicker);
                    handler.postDelayed(videoActivity.progressTicker, 500);
                }
        }
    }
    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {

    }
    @Override
    public final void onCues(List cues) {

    }
    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters parameters) {

    }
    @Override
    public final void onTracksChanged(Tracks tracks) {

    }
    // Playback error: retry, then try the next url, then ask the server for fresh urls
    @Override
    public final void onPlayerError(PlaybackException error) {
        // For audio, each url gets two attempts. With 3 urls and urlIndex 0: the first error bumps
        // errorCount and restarts after 800 ms. The second resets the count and moves to url 1
        // after 300 ms. After url 2 has also failed twice, one refresh is requested.
        switch (mode) {
            case 0:
                PlaybackService svc = (PlaybackService) wrapper;
                // Clearing playing keeps onIsPlayingChanged from restarting the ticker until a
                // ready state sets it again.
                svc.playing = false;
                int errorCount = svc.errorCount;
                Handler handler = svc.handler;
                if (errorCount < 1) {
                    svc.errorCount = errorCount + 1;
                    handler.postDelayed(new PlayerRestartTask(this, 0), 800);
                } else {
                    svc.errorCount = 0;
                    int urlIndex = svc.urlIndex;
                    if (urlIndex < svc.urls.length - 1) {
                        svc.urlIndex = urlIndex + 1;
                        handler.postDelayed(new PlayerRestartTask(this, 1), 300);
                    } else if (svc.resumePending) {
                        PlaybackService.showMessage(UiHelper.translate("\u97f3\u9891\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"));
                    } else {
                        svc.resumePending = true;
                        int ep = svc.episodeIndex;
                        JSONObject episode = (ep >= 0 && ep < svc.episodes.length())
                                ? svc.episodes.optJSONObject(svc.episodeIndex) : null;
                        if (episode == null) {
                            PlaybackService.showMessage(UiHelper.translate("\u97f3\u9891\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"));
                        } else try {
                            JSONObject body = new JSONObject();
                            body.put("novel_id", svc.collectionId);
                            body.put("ep", svc.episodeIndex);
                            // The response goes to a ResultHandler that holds this service and the
                            // failing episode object.
                            ApiClient.getAsync("audio_refresh", body, true,
                                    new ResultHandler(svc, 2, episode));
                        } catch (Exception e) {
                            PlaybackService.showMessage(UiHelper.translate("\u97f3\u9891\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"));
                        }
                    }
                }
                return;
            default:
                VideoPlayerActivity videoActivity = (VideoPlayerActivity) wrapper;
                int lineIndex = videoActivity.lineIndex;
                PendingPlay pendingPlay = videoActivity.pendingPlay;
                if (lineIndex < pendingPlay.urls.length - 1) {
                    videoActivity.lineIndex = lineIndex + 1;
                    videoActivity.startPlayback();
                } else if (videoActivity.urlRefreshTried || !"movie".equals(pendingPlay.type)) {
                    UiHelper.showToast(UiHelper.translate("\u64ad\u653e\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"));
                } else {
                    videoActivity.urlRefreshTried = true;
                    JSONObject body = new JSONObject();
                    try {
                        body.put("movie_id", videoActivity.pendingPlay.id);
                        body.put("ep", videoActivity.pendingPlay.ep);
                    } catch (Exception ignored) {}
                    ApiClient.getAsync("video_refresh", body, true,
                            new PlayerResponseHandler(videoActivity, 4));
                }
        }
    }
    @Override
    public final void onPlayerErrorChanged(PlaybackException error) {

    }
    @Override
    public final void onPlaybackSuppressionReasonChanged(int reason) {

    }
    @Override
    public final void onRepeatModeChanged(int repeatMode) {

    }
    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }
    @Override
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {

    }
    @Override
    public final void onAvailableCommandsChanged(Player.Commands availableCommands) {

    }
    @Override
    public final void onIsLoadingChanged(boolean isLoading) {

    }
    @Override
    public final void onTimelineChanged(Timeline timeline, int reason) {

    }
    @Override
    public final void onAudioSessionIdChanged(int audioSessionId) {

    }
    @Override
    public final void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {

    }
    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {

    }
    @Override
    public final void onRenderedFirstFrame() {

    }
    @Override
    public final void onDeviceVolumeChanged(int volume, boolean muted) {

    }
    @Override
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {

    }
    @Override
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {

    }
    @Override
    public final void onCues(CueGroup cueGroup) {

    }
    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

    }
    @Override
    public final void onMetadata(Metadata metadata) {

    }
    @Override
    public final void onSurfaceSizeChanged(int width, int height) {

    }
}
