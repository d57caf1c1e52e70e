package app.ui;

import com.peltarel.app.SplashActivity;

/**
 * Runnable that passes the stored loggedIn flag to SplashActivity.proceed. Every mode value makes
 * the same call.
 */
public final class SplashFinishTask implements Runnable {
    public final int mode;
    public final SplashActivity activity;
    public final boolean loggedIn;

    public SplashFinishTask(SplashActivity activity, boolean loggedIn, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.loggedIn = loggedIn;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0:
                this.activity.proceed(this.loggedIn);
                return;
            default:
                this.activity.proceed(this.loggedIn);
                return;
        }
    }
}
