package app.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.peltarel.app.MemberActivity;
import com.peltarel.app.MineActivity;
import com.peltarel.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A Runnable for several jobs; mode picks it: 0 the member screen's QR transfer dialog (pair =
 * {key, label}, the QR url), 1 Mine's cache sizes then the clear dialog (two directories), 2 the
 * APK download of the update dialog, run on its own thread.
 */
public final class ActionTask implements Runnable {
    public final Object host;
    public final Object first;
    public final Object second;
    public final int mode;

    public ActionTask(Activity host, Object first, Object second, int mode) {
        this.host = host;
        this.first = first;
        this.second = second;
        this.mode = mode;
    }

    /** The update download: the APK at url into the update folder, progress into holder. */
    public ActionTask(Activity host, String url, InstallDialogHolder holder) {
        this(host, url, holder, 2);
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // The member screen's QR transfer dialog: the payee QR, then "paid" submits the
                // order for the site owner to confirm (ActionClickListener 5, the channel key).
                MemberActivity self = (MemberActivity) host;
                String[] pair = (String[]) first;
                LinearLayout panel = new LinearLayout(self);
                panel.setOrientation(LinearLayout.VERTICAL);
                panel.setGravity(Gravity.CENTER_HORIZONTAL);
                int pad = UiHelper.dp(18);
                panel.setPadding(pad, pad, pad, pad);
                ImageView qr = new ImageView(self);
                qr.setLayoutParams(new LinearLayout.LayoutParams(UiHelper.dp(200), UiHelper.dp(200)));
                Glide.with(self).load((String) second).fitCenter().into(qr);
                panel.addView(qr);
                View paid = self.createButton(UiHelper.translate("我已付款"), null);
                paid.setOnClickListener(new ActionClickListener(self, 5, pair[0]));
                panel.addView(paid);
                new AlertDialog.Builder(self, R.style.AlertTheme)
                        .setTitle(pair[1] + "   ¥" + self.planPrice)
                        .setView(panel)
                        .setNegativeButton(UiHelper.translate("取消"), null)
                        .show();
                return;
            }
            case 1: {
                MineActivity mine = (MineActivity) host;
                File glideDir = (File) first;
                File updateDir = (File) second;
                long size = MineActivity.computeSize(glideDir) + MineActivity.computeSize(updateDir);
                mine.runOnUiThread(new CacheClearRunnable(mine, size, glideDir, updateDir, 0));
                return;
            }
            default: {
                Activity activity = (Activity) host;
                InstallDialogHolder holder = (InstallDialogHolder) second;
                HttpURLConnection conn = null;
                try {
                    File dir = new File(activity.getExternalFilesDir(null), "update");
                    dir.mkdirs();
                    File apk = new File(dir, "update.apk");
                    conn = (HttpURLConnection) new URL((String) first).openConnection();
                    conn.setConnectTimeout(12000);
                    conn.setReadTimeout(25000);
                    conn.setInstanceFollowRedirects(true);
                    if (conn.getResponseCode() / 100 != 2) throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    long total = conn.getContentLengthLong();
                    long done = 0;
                    int shown = -1;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buf = new byte[16384];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            done += n;
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != shown) {
                                shown = percent;
                                activity.runOnUiThread(new SwitchEpisodeTask(percent, 1, holder));
                            }
                        }
                    }
                    // Hands the file to the installer (CastTask 12 clears the download guard).
                    activity.runOnUiThread(new CastTask(holder, 12, apk));
                } catch (Exception e) {
                    // Clears the guard, restores the button and opens the url in the browser.
                    activity.runOnUiThread(new DeferredTask(holder, 6));
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        }
    }
}
