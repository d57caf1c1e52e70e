/*
 * Runnable with two roles, picked by the constructor used. Kind 0 forwards a string and a flag to
 * a ResultCallback. Kind 1 handles the splash launch notice from a config JSON: it either calls
 * proceed directly or shows a notice dialog whose confirm button continues through
 * SplashFinishTask. A notice not marked every_launch is shown once per distinct title and content,
 * tracked by a hash in the activity's private preferences.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.peltarel.app.R;
import com.peltarel.app.SplashActivity;

import org.json.JSONObject;

public final class NoticeTask implements Runnable {

    /**
     * 0 for the ResultCallback constructor and 1 for the SplashActivity one. run casts target and
     * config according to this value.
     */
    public final int kind;
    public final Object target;  // kind0: callback(ResultCallback); kind1: activity(SplashActivity)
    /**
     * Passed through unchanged, either to onResult or to proceed and SplashFinishTask.
     */
    public final boolean trialPlay;
    public final Object config;  // kind0: String; kind1: JSONObject

    public NoticeTask(ResultCallback callback, boolean trialPlay, String source) {
        this.kind = 0;
        this.target = callback;
        this.trialPlay = trialPlay;
        this.config = source;
    }

    public NoticeTask(SplashActivity activity, JSONObject config, boolean trialPlay) {
        this.kind = 1;
        this.target = activity;
        this.config = config;
        this.trialPlay = trialPlay;
    }

    @Override
    public final void run() {
        boolean trialPlay = this.trialPlay;
        Object config = this.config;
        Object target = this.target;
        switch (kind) {
            case 0:
                ResultCallback callback = (ResultCallback) target;
                if (callback != null) {
                    // With a null callback the task does nothing.
                    callback.onResult((String) config, trialPlay);
                }
                break;

            default:
                // handleNotice
                SplashActivity activity = (SplashActivity) target;
                // launched limits the notice handling to one run here. A later task for the same
                // activity returns without showing anything or proceeding.
                if (activity.launched) {
                    break;
                }
                activity.launched = true;
                JSONObject notice = ((JSONObject) config).optJSONObject("notice");
                // A missing notice, a disabled one, or one with empty content goes straight to
                // proceed.
                if (notice != null && notice.optBoolean("enabled")
                        && !notice.optString("content", "").isEmpty()) {
                    boolean everyLaunch = notice.optBoolean("every_launch");
                    // The fingerprint is the decimal hashCode of "title|content". Title "A" with
                    // content "B" gives "A|B" and so "66375". Changing the title or content
                    // normally changes it, so the notice appears again.
                    String fingerprint = (notice.optString("title", "") + "|"
                            + notice.optString("content", "")).hashCode() + "";
                    String lastShown = activity.getPreferences(Context.MODE_PRIVATE)
                            .getString("notice_hash", "");
                    // The notice was already shown and is not an every-launch one, so the launch
                    // continues without a dialog.
                    if (!everyLaunch && fingerprint.equals(lastShown)) {
                        activity.proceed(trialPlay);
                    } else {
                        if (!everyLaunch) {
                            // The hash is saved before the dialog opens, so the notice counts as
                            // shown even if the user never confirms. Every-launch notices never
                            // store a hash.
                            activity.getPreferences(Context.MODE_PRIVATE).edit()
                                    .putString("notice_hash", fingerprint).apply();
                        }
                        String title = notice.optString("title", "");
                        String content = notice.optString("content", "");
                        SplashFinishTask finishTask = new SplashFinishTask(activity, trialPlay, 0);
                        // If the activity is finishing, no dialog is shown and proceed is not
                        // called.
                        if (activity.isFinishing()) {
                            return;
                        }
                        try {
                            // The dialog is inflated from dialog_notice. An empty title falls back
                            // to the translated default platform-notice heading.
                            View dialogView = activity.getLayoutInflater()
                                    .inflate(R.layout.dialog_notice, null);
                            ((TextView) dialogView.findViewById(R.id.notice_title)).setText(
                                    title == null || title.isEmpty() ? UiHelper.translate("平台公告") : title);
                            TextView body = dialogView.findViewById(R.id.notice_body);
                            body.setText(content != null ? content : "");
                            // ScrollingMovementMethod lets long content scroll inside the TextView
                            // itself.
                            body.setMovementMethod(new ScrollingMovementMethod());
                            Dialog dialog = UiHelper.createDialog(activity, dialogView);
                            UiHelper.makeFocusable(dialogView.findViewById(R.id.notice_confirm));
                            // The confirm button is made focusable and gets a listener combining
                            // the dialog with finishTask.
                            dialogView.findViewById(R.id.notice_confirm).setOnClickListener(
                                    new DismissRunnableListener(dialog, finishTask, 1));
                            dialog.show();
                        } catch (Exception e) {}
                    }
                } else {
                    activity.proceed(trialPlay);
                }
                break;
        }
    }
}
