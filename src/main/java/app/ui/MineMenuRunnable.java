/*
 * Runnable for each entry of the account screen's menu, picked by action: most entries start
 * another activity, one clears caches on a background thread, one fetches app config, one opens
 * the site in a browser, and any unlisted action shows the activation dialog. It runs on whichever
 * thread calls it; only case 1 moves work to a new thread.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;

import com.peltarel.app.AccountActivity;
import com.peltarel.app.AgentActivity;
import com.peltarel.app.FavActivity;
import com.peltarel.app.HelpActivity;
import com.peltarel.app.InviteActivity;
import com.peltarel.app.MineActivity;
import com.peltarel.app.RankActivity;
import com.peltarel.app.ScanPairActivity;
import com.peltarel.app.SettingsActivity;

import java.io.File;

public final class MineMenuRunnable implements Runnable {
    /**
     * 0 settings, 1 clear cache, 2 app config, 3 scan pair, 4 invite, 5 agent, 6 account, 7 help,
     * 8 browser, 9 favorites, 10 rank; any other value opens the activation dialog.
     */
    public final int action;
    public final MineActivity activity;

    public MineMenuRunnable(MineActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.activity.startActivity(
                    new Intent(
                        this.activity,
                        SettingsActivity.class
                    )
                );
                return;
            case 1:

                // Two directories are built: glide under the internal cache dir and update under
                // the external files dir; both go to ActionTask action 1.
                File glideCacheDir = new File(
                    this.activity.getCacheDir(),
                    "glide"
                );
                File updateDownloadDir = new File(
                    this.activity.getExternalFilesDir(null),
                    "update"
                );
                // The file work runs on a new thread so it stays off the caller's thread.
                new Thread(
                    new ActionTask(
                        this.activity,
                        glideCacheDir,
                        updateDownloadDir,
                        1
                    )
                ).start();
                return;
            case 2:
                // The config reply is handled by MineResponseHandler action 1; false is passed
                // here where the sign and card calls pass true.
                ApiClient.getAsync(
                    "app_config",
                    null,
                    false,
                    new MineResponseHandler(
                        this.activity,
                        1
                    )
                );
                return;
            case 3:
                this.activity.startActivity(
                    new Intent(
                        this.activity,
                        ScanPairActivity.class
                    )
                );
                return;
            case 4:
                this.activity.startActivity(
                    new Intent(
                        this.activity,
                        InviteActivity.class
                    )
                );
                return;
            case 5:
                this.activity.startActivity(
                    new Intent(
                        this.activity,
                        AgentActivity.class
                    )
                );
                return;
            case 6:
                this.activity.startActivity(
                    new Intent(
                        this.activity,
                        AccountActivity.class
                    )
                );
                return;
            case 7:
                this.activity.startActivity(
                    new Intent(
                        this.activity,
                        HelpActivity.class
                    )
                );
                return;
            case 8:
                // Opens the base URL with a trailing slash in an external app; if no app handles
                // it, startActivity throws and the toast below is shown instead.
                try {
                    this.activity.startActivity(
                        new Intent(
                            "android.intent.action.VIEW",
                            Uri.parse(ApiClient.getBaseUrl().concat("/"))
                        )
                    );
                } catch (Exception e) {
                    UiHelper.showToast(UiHelper.translate("无法打开浏览器"));
                }
                return;
            case 9:
                // FavActivity is opened with the tab extra set to movie.
                this.activity.startActivity(
                    new Intent(
                        this.activity,
                        FavActivity.class
                    ).putExtra("tab", "movie")
                );
                return;
            case 10:
                this.activity.startActivity(
                    new Intent(
                        this.activity,
                        RankActivity.class
                    )
                );
                return;
            default:
                this.activity.showActivationDialog();
                return;
        }
    }
}
