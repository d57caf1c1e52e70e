package app.ui;

import android.view.View;

/**
 * Runs the action, or shows a login prompt instead when login is required and the user is not
 * logged in.
 */
public final class LoginGateClickListener implements View.OnClickListener {

    public final boolean requireLogin;
    public final Runnable action;

    public LoginGateClickListener(boolean requireLogin, Runnable action) {
        this.requireLogin = requireLogin;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // When requireLogin is false the action always runs, logged in or not.
        if (requireLogin && !ApiClient.isLoggedIn()) {
            UiHelper.showToast(UiHelper.translate("请先登录"));
                        return;
                    }
        // The action runs synchronously on the thread delivering the click.
        action.run();
    }
}
