/*
 * Runs one deferred UI step chosen by taskId, with owner cast to the type that step expects, so it
 * can be posted to a handler or view as a plain Runnable. Two steps advance a banner carousel and
 * re-post the owning activity's autoSlideTask after 4200 ms, which keeps the slide going until the
 * banner list is empty. The other steps refresh the playback notification, close the pairing
 * screen, make a frame square, submit a pairing code, or handle a failed update download.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltarel.app.NovelActivity;
import com.peltarel.app.PlaybackService;
import com.peltarel.app.ScanPairActivity;
import com.peltarel.app.ShortDramaActivity;

public final class DeferredTask implements Runnable {
    public final int taskId;

    public final Object owner;

    public DeferredTask(Object owner, int taskId) {
        this.taskId = taskId;
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.taskId) {
            case 0:
                NovelActivity novelActivity = (NovelActivity) this.owner;
                // An empty list ends the loop without re-posting, and it also keeps the modulo
                // below from dividing by zero.
                if (novelActivity.banners.length() != 0) {
                    // Wraps around to the start: with 3 banners and index 2, the next index is (2
                    // + 1) % 3 = 0.
                    int nextIndex = (novelActivity.bannerIndex + 1) % novelActivity.banners.length();
                    novelActivity.bannerIndex = nextIndex;
                    novelActivity.showBanner(nextIndex);
                    novelActivity.handler.postDelayed(novelActivity.autoSlideTask, 4200L);
                }
                break;
            case 1:
                PlaybackService playbackService = (PlaybackService) this.owner;
                try {
                    // Any exception from updateNotification is swallowed, so a failed refresh does
                    // not propagate out of run.
                    playbackService.updateNotification();
                    break;
                } catch (Exception e) {
                    break;
                }
            case 2:
                ((ScanPairActivity) this.owner).finish();
                break;
            case 3:
                FrameLayout previewFrame = (FrameLayout) this.owner;
                int width = previewFrame.getWidth();
                // Width is 0 before layout, so the height is set only once the frame has been
                // measured, making it as tall as it is wide.
                if (width > 0) {
                    previewFrame.getLayoutParams().height = width;
                    break;
                }
                break;
            case 4:
                ScanPairActivity scanPairActivity = ((CodeInputWatcher) this.owner).activity;
                // The autoSubmitPending flag is cleared before the code is submitted.
                scanPairActivity.autoSubmitPending = false;
                scanPairActivity.submitPairCode(scanPairActivity.readCode());
                break;
            case 5:
                ShortDramaActivity shortDramaActivity = (ShortDramaActivity) this.owner;
                if (shortDramaActivity.banners.length() != 0) {
                    // Same wrap-around as step 0, applied to the short-drama screen's banner
                    // state.
                    int nextIndex = (shortDramaActivity.bannerIndex + 1) % shortDramaActivity.banners.length();
                    shortDramaActivity.bannerIndex = nextIndex;
                    shortDramaActivity.showBanner(nextIndex);
                    shortDramaActivity.handler.postDelayed(shortDramaActivity.autoSlideTask, 4200L);
                }
                break;
            case 6:
                // The shared download flag is cleared first, so a later update attempt is not
                // blocked by this failed one.
                UiHelper.updateDownloading.set(false);
                String failureMessage = UiHelper.translate("下载失败，请检查网络");
                InstallDialogHolder holder = (InstallDialogHolder) this.owner;
                ((ProgressBar) holder.progressBar).setVisibility(View.GONE);
                String retryLabel = UiHelper.translate("立即更新");
                ((TextView) holder.statusText).setText(retryLabel);
                UiHelper.showToast(failureMessage);
                try {
                    ((Activity) holder.activity).startActivity(new Intent("android.intent.action.VIEW", Uri.parse((String) holder.downloadUrl)));
                    break;
                } catch (Exception e) {
                    break;
                }
            default:
                break;
        }
    }
}
