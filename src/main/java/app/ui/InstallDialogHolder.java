package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The views of the update dialog that the download (ActionTask) reports to: its progress bar and
 * status text, the dialog, the activity and the APK url. The tasks that read them cast each field.
 */
public final class InstallDialogHolder {
    public final Object progressBar;
    public final Object statusText;
    public final Object dialog;
    public final Object activity;
    public final Object downloadUrl;

    public InstallDialogHolder(ProgressBar progressBar, TextView statusText, Dialog dialog, Activity activity, String downloadUrl) {
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.dialog = dialog;
        this.activity = activity;
        this.downloadUrl = downloadUrl;
    }
}
