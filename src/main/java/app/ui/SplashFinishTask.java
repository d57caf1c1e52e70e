package app.ui;

import com.peltarel.app.SplashActivity;

/**
 * Runnable that passes the stored enabled flag to SplashActivity.proceed. Every mode value makes
 * the same call.
 */
public final class SplashFinishTask implements Runnable {
    public final int mode;
    public final SplashActivity activity;
    public final boolean enabled;

    public SplashFinishTask(SplashActivity activity, boolean enabled, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0:
                this.activity.proceed(this.enabled);
                return;
            default:
                this.activity.proceed(this.enabled);
                return;
        }
    }
}
