/*
 * Bundles the posted jobs of several screens into one Runnable. TabIndicator.selectTab creates
 * kind 2 through the Context constructor, and VideoPlayerTask posts kind 3 when an episode row is
 * not yet bound. Kind 0 asks the server whether a chapter can be played and, if so, restarts
 * PlaybackService with its audio URLs. Payload must have the type that the kind casts it to, and a
 * kind outside 0 to 3 does nothing.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltarel.app.AudioPlayerActivity;
import com.peltarel.app.CategoryActivity;
import com.peltarel.app.MainActivity;
import com.peltarel.app.MineActivity;
import com.peltarel.app.NovelActivity;
import com.peltarel.app.PlaybackService;
import com.peltarel.app.ShortDramaActivity;
import com.peltarel.app.VideoPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One Runnable for several posted jobs; kind selects the job and value and payload carry its
 * inputs: 0 play a chapter on a PlaybackService, 1 download progress, 2 tab navigation, 3 focus an
 * episode row.
 */
public final class SwitchEpisodeTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final int value;

    /**
     * Arguments come in the order value, kind, payload, which differs from the field order;
     * VideoPlayerTask passes (target, 3, activity).
     */
    public SwitchEpisodeTask(int value, int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.value = value;
    }

    /**
     * Here index is a tab id as used by TabIndicator, not a list position.
     */
    public SwitchEpisodeTask(Context ctx, int index) {
        this.kind = 2;
        this.value = index;
        this.payload = ctx;
    }

    @Override
    public final void run() {
        int index = this.value;
        Object payload = this.payload;
        switch (this.kind) {
            case 3: {
                // If the row is still unbound, findViewHolderForAdapterPosition returns null and
                // focus is skipped without another retry.
                RecyclerView.ViewHolder holder = ((VideoPlayerActivity) payload).episodeList.findViewHolderForAdapterPosition(index);
                if (holder != null) {
                    holder.itemView.requestFocus();
                }
                return;
            }

            case 2: {
                Context ctx = (Context) payload;
                try {
                    Intent intent;
                    // Tab id 1 opens NovelActivity, 0 MainActivity, 2 CategoryActivity and 3
                    // ShortDramaActivity; any other id opens MineActivity.
                    if (index == 1) {
                        intent = new Intent(ctx, NovelActivity.class);
                    } else {
                        Class<?> screen = index == 0 ? MainActivity.class
                                : (index == 2 ? CategoryActivity.class
                                : (index == 3 ? ShortDramaActivity.class : MineActivity.class));
                        intent = new Intent(ctx, screen);
                    }
                    // Only a non-Activity context gets the extra flag. An Activity context instead
                    // has its transition animation disabled with zero resources and is then
                    // finished, so tab screens replace each other instead of stacking.
                    if (!(ctx instanceof Activity)) {
                        intent.addFlags(268435456);
                    }
                    ctx.startActivity(intent);
                    if (ctx instanceof Activity) {
                        ((Activity) ctx).overridePendingTransition(0, 0);
                    }
                    if (ctx instanceof Activity) {
                        ((Activity) ctx).finish();
                    }
                } catch (Exception e) { }
                return;
            }

            case 1: {
                // Value drives both the bar's progress and the label text; e.g. 42 sets the bar to
                // 42 and the label to the translated prefix followed by 42%.
                InstallDialogHolder holder = (InstallDialogHolder) payload;
                ((ProgressBar) holder.progressBar).setProgress(index);
                StringBuilder sb = new StringBuilder();
                sb.append(UiHelper.translate("下载中 "));
                sb.append(index);
                sb.append("%");
                ((TextView) holder.statusText).setText(sb.toString());
                return;
            }

            case 0: {
                PlaybackService service = (PlaybackService) payload;
                JSONObject body = new JSONObject();
                try {
                    body.put("type", "novel");
                    body.put("id", service.collectionId);
                    body.put("ep", index);
                } catch (Exception e) { }
                // The reply is returned directly by request. On failure, the server's msg or a
                // fallback is shown, and updatePlayIcon(false) is posted to the registered player
                // screen, if one is set, through runOnUiThread.
                JSONObject response = ApiClient.request("play", body, true);
                if (!response.optBoolean("ok")) {
                    UiHelper.showToast(response.optString("msg", UiHelper.translate("该章节暂无法播放")));
                    AudioPlayerActivity playerScreen = PlaybackService.currentActivity;
                    if (playerScreen != null) {
                        playerScreen.runOnUiThread(() -> playerScreen.updatePlayIcon(false));
                    }
                } else {
                    // URLs are joined with newlines into one extra, so ["a", "b"] becomes "a\nb".
                    // An empty or missing array shows a toast and does not start the service.
                    StringBuilder urls = new StringBuilder();
                    JSONArray urlsArr = response.optJSONArray("urls");
                    if (urlsArr != null && urlsArr.length() != 0) {
                        for (int i = 0; i < urlsArr.length(); i++) {
                            if (i > 0) {
                                urls.append('\n');
                            }
                            urls.append(urlsArr.optString(i));
                        }
                        // The PLAY intent restarts the chapter at position 0 and keeps the
                        // service's rate and episode list. It takes title, artist and cover from
                        // the reply and falls back to the service's own values when the reply
                        // lacks them.
                        Intent intent = new Intent(service, PlaybackService.class);
                        intent.setAction("com.peltarel.app.PLAY");
                        intent.putExtra("id", service.collectionId);
                        intent.putExtra("ep", index);
                        intent.putExtra("rate", service.rate);
                        intent.putExtra("position", 0L);
                        intent.putExtra("title", response.optString("title", service.title));
                        intent.putExtra("artist", response.optString("artist", service.artist));
                        intent.putExtra("cover", response.optString("cover", service.cover));
                        intent.putExtra("eps", service.episodes.toString());
                        intent.putExtra("urls", urls.toString());
                        service.startService(intent);
                    } else {
                        UiHelper.showToast(UiHelper.translate("该章节暂无音频地址"));
                    }
                }
                return;
            }
        }
    }
}
