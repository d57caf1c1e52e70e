package app.ui;

import android.support.v4.media.session.j_2;

import com.peltarel.app.PlaybackService;

/**
 * Forwards media-session commands to the service. While the service has no player, player commands
 * are ignored.
 */
public final class PlaybackSessionCallback extends j_2 {
    public final PlaybackService service;

    public PlaybackSessionCallback(PlaybackService service) {
        this.service = service;
    }

    @Override
    public final void c() {
        PlaybackService playbackService = this.service;
        Q.g player = playbackService.player;
        if (player != null) {
            player.h();
        }
        // The UI is refreshed even when no player exists.
        playbackService.updateUi();
    }

    @Override
    public final void d() {
        PlaybackService playbackService = this.service;
        Q.g player = playbackService.player;
        if (player != null) {
            player.i();
        }
        playbackService.updateUi();
    }

    @Override
    public final void e(long j) {
        Q.g player = this.service.player;
        if (player != null) {
            player.k(5, j);
        }
    }

    @Override
    public final void f() {
        PlaybackService playbackService = this.service;
        // The index is passed without bounds checks, so it may go past either end.
        playbackService.playEpisode(playbackService.episodeIndex + 1);
    }

    @Override
    public final void g() {
        PlaybackService playbackService = this.service;
        playbackService.playEpisode(playbackService.episodeIndex - 1);
    }
}
