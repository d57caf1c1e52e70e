package app.ui;

import com.peltarel.app.SplashActivity;

/** Runs when the update dialog closes. Mode 1 is the forced update: the app cannot go on, so the splash finishes. */
public final class UpdateCallback implements Runnable {
    public final SplashActivity activity;
    public final int mode;

    public UpdateCallback(SplashActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        activity.finish();
    }
}
