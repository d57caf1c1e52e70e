/*
 * Routes media-session transport commands to the playback service. Play and pause drive the
 * service's ExoPlayer when one exists, then ask the service to refresh its UI. Seeking goes
 * straight to the player. Skipping asks the service to play the episode one index after or before
 * its current episodeIndex.
 */
package app.ui;

import android.media.session.MediaSession;

import com.peltarel.app.PlaybackService;

import androidx.media3.exoplayer.ExoPlayer;

public final class PlaybackSessionCallback extends MediaSession.Callback {
    public final PlaybackService service;

    public PlaybackSessionCallback(PlaybackService service) {
        this.service = service;
    }

    @Override
    public final void onPause() {
        PlaybackService playbackService = this.service;
        ExoPlayer player = playbackService.player;
        // The player field may be null; the command is then dropped, but updateUi still runs.
        if (player != null) {
            player.pause();
        }
        playbackService.updateUi();
    }

    @Override
    public final void onPlay() {
        PlaybackService playbackService = this.service;
        ExoPlayer player = playbackService.player;
        if (player != null) {
            player.play();
        }
        playbackService.updateUi();
    }

    @Override
    public final void onSeekTo(long position) {
        ExoPlayer player = this.service.player;
        if (player != null) {
            player.seekTo(position);
        }
    }

    @Override
    public final void onSkipToNext() {
        PlaybackService playbackService = this.service;
        // No bounds check happens here, so playEpisode alone decides what an index past either end
        // does.
        playbackService.playEpisode(playbackService.episodeIndex + 1);
    }

    @Override
    public final void onSkipToPrevious() {
        PlaybackService playbackService = this.service;
        playbackService.playEpisode(playbackService.episodeIndex - 1);
    }
}
