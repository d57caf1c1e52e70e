/*
 * Starts an update download, one at a time, when its button is tapped. It checks the URL, shows
 * the progress views, and launches an ActionTask on a new thread with an InstallDialogHolder that
 * carries the progress bar, status text, dialog and activity.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public final class DownloadClickListener implements View.OnClickListener {
    public final String url; public final ProgressBar progressBar; public final TextView statusText;
    public final Activity activity; public final Dialog dialog;

    public DownloadClickListener(String url, ProgressBar progressBar, TextView statusText, AppCompatActivity activity, Dialog dialog) {
        this.url = url; this.progressBar = progressBar; this.statusText = statusText;
        this.activity = activity; this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        if (url == null || url.isEmpty()) {
            UiHelper.showToast(UiHelper.translate("下载地址未配置，请联系管理员"));
            return;
        }
        if (UiHelper.updateDownloading.get()) return;
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(UiHelper.translate("准备下载…"));
        InstallDialogHolder holder = new InstallDialogHolder(progressBar, statusText, dialog, activity, url);
        // The earlier get() avoids touching the views while a download is running, and
        // compareAndSet then claims the shared flag so two quick taps cannot start two threads.
        if (UiHelper.updateDownloading.compareAndSet(false, true)) {
            ActionTask task = new ActionTask(activity, url, holder);
            new Thread(task).start();
        }
    }
}
