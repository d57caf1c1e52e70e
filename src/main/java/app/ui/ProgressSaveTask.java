/*
 * Sends one progress_save request for the service's current novel chapter. Position, duration and
 * the finished flag are captured at construction, so they reflect the moment the task was made,
 * not the moment it runs. The playing flag is always the opposite of finished. ApiClient.request
 * is called directly from run, on whichever thread executes the task.
 */
package app.ui;

import com.peltarel.app.PlaybackService;

import org.json.JSONObject;

public final class ProgressSaveTask implements Runnable {
    public final PlaybackService service;
    public final long position;
    public final long duration;
    public final boolean finished;

    public ProgressSaveTask(PlaybackService service, long position, long duration, boolean finished) {
        this.service = service;
        this.position = position;
        this.duration = duration;
        this.finished = finished;
    }

    @Override
    public final void run() {
        long position = this.position;
        long duration = this.duration;
        boolean finished = this.finished;
        PlaybackService service = this.service;
        JSONObject progressParams = new JSONObject();
        try {
            progressParams.put("type", "novel");
            progressParams.put("id", service.collectionId);
            progressParams.put("ep", service.episodeIndex);
            // Position is sent in whole seconds by integer division (90500 ms gives 90), while
            // duration keeps the fraction (90500 ms gives 90.5).
            progressParams.put("position", position / 1000L);
            double durationSeconds = duration / 1000.0;
            progressParams.put("duration", durationSeconds);
            boolean playing = !finished;
            progressParams.put("playing", playing);
            progressParams.put("finished", finished);
        } catch (Exception e) { }
        ApiClient.request("progress_save", progressParams, true);
    }
}
