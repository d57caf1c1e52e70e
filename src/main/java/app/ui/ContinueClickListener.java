/*
 * Resumes start-up from the last-crash dialog by handing the login flag captured at construction
 * to SplashActivity.proceed.
 */
package app.ui;

import android.content.DialogInterface;

import com.peltarel.app.SplashActivity;

import org.json.JSONObject;

/**
 * "直接继续" of the last-crash dialog: start-up goes on.
 */
public final class ContinueClickListener implements DialogInterface.OnClickListener {
    public final SplashActivity activity;
    public final JSONObject config;
    public final boolean loggedIn;

    public ContinueClickListener(SplashActivity activity, JSONObject config, boolean loggedIn) {
        this.activity = activity;
        this.config = config;
        this.loggedIn = loggedIn;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog and button index are ignored, so every button wired to this listener
        // continues the same way.
        this.activity.proceed(this.loggedIn);
    }
}
