/*
 * Runnable that starts a PlaybackService's player, reached through the holder's wrapper field.
 * Both kinds behave the same.
 */
package app.ui;

import com.peltarel.app.PlaybackService;

public final class PlayerRestartTask implements Runnable {
    public final int kind;

    public final PlaybackEventListener owner;

    public PlayerRestartTask(PlaybackEventListener listener, int kind) {
        this.kind = kind;
        this.owner = listener;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                PlaybackService playbackService = (PlaybackService) this.owner.wrapper;
                // startPlayer runs only when a player already exists or at least one URL is
                // queued, so a service with neither stays idle.
                if (playbackService.player != null || playbackService.urls.length > 0) {
                    playbackService.startPlayer();
                    return;
                }
                return;
            default:
                PlaybackService service = (PlaybackService) this.owner.wrapper;
                if (service.player != null || service.urls.length > 0) {
                    service.startPlayer();
                    return;
                }
                return;
        }
    }
}
