/*
 * Runnable that carries one long and a target object and is run later either to start playback of
 * the activity's pending item or to show a computed cache size. For action 0 the activity's
 * playStarted flag makes the play request one-shot, so later runs for the same activity do
 * nothing. Action 1 writes formatted size text to the settings screen only when its size view is
 * set.
 */
package app.ui;

import android.content.Intent;
import android.widget.TextView;

import com.peltarel.app.AudioPlayerActivity;
import com.peltarel.app.PlaybackService;
import com.peltarel.app.SettingsActivity;

import org.json.JSONArray;

/**
 * Deferred work selected by `action`, and `target` must be of the type that action casts to.
 * `value` is the start position for action 0 and the size to display for action 1.
 */
public final class DeferredValueTask implements Runnable {
    public final int action;
    public final Object target;
    public final long value;

    public DeferredValueTask(int action, long value, Object target) {
        this.action = action;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                AudioPlayerActivity playerActivity = (AudioPlayerActivity) target;
                // The flag is set before the intent is built, so a second run for this activity is
                // skipped even if this one fails partway.
                if (!playerActivity.playStarted) {
                    playerActivity.playStarted = true;
                    
                    Intent intent = new Intent(playerActivity, PlaybackService.class);
                    intent.setAction("com.peltarel.app.PLAY");
                    intent.putExtra("id", playerActivity.pendingPlay.id);
                    intent.putExtra("ep", playerActivity.pendingPlay.ep);
                    // Playback started from here always begins at rate 1.0.
                    intent.putExtra("rate", 1.0f);
                    intent.putExtra("position", value);
                    intent.putExtra("title", playerActivity.pendingPlay.title);
                    intent.putExtra("artist", playerActivity.pendingPlay.artist);
                    intent.putExtra("cover", playerActivity.pendingPlay.cover);

                    JSONArray eps = playerActivity.pendingPlay.eps;
                    // A null episode array is sent as the text of an empty JSON array, so the
                    // extra is never absent.
                    intent.putExtra("eps", eps == null ? "[]" : eps.toString());

                    // urls are passed newline-separated
                    StringBuilder urlsBuilder = new StringBuilder();
                    // Example: urls {a, b, c} become a, b and c joined by two newlines; an empty
                    // array gives an empty string.
                    for (int i = 0; i < playerActivity.pendingPlay.urls.length; i++) {
                        if (i > 0) urlsBuilder.append('\n');
                        urlsBuilder.append(playerActivity.pendingPlay.urls[i]);
                    }
                    intent.putExtra("urls", urlsBuilder.toString());
                    playerActivity.startService(intent);
                }
                break;
            case 1:
                TextView cacheSizeView = ((SettingsActivity) target).cacheSizeView;
                // When the view is null no text is written and the run ends quietly.
                if (cacheSizeView != null) {
                    cacheSizeView.setText(SettingsActivity.formatSize(value));
                }
                break;
        }
    }
}
