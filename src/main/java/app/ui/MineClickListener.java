/*
 * Routes taps on the account screen by action: open login for a result, open the activation dialog
 * or call the sign endpoint when logged in, or confirm logout. Login is checked at click time
 * through ApiClient.isLoggedIn, so a logged-out user only sees a toast. The logout dialog's
 * positive button delegates to DialogClickListener action 3, which clears the session, while the
 * negative button has no listener and only closes the dialog.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.peltarel.app.LoginActivity;
import com.peltarel.app.MineActivity;
import com.peltarel.app.R;

public final class MineClickListener implements View.OnClickListener {
    public final int action;
    public final MineActivity activity;

    public MineClickListener(MineActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MineActivity activity = this.activity;
        switch (action) {
            case 0:
                // Started for a result, so the activity receives the login outcome under request
                // code 77.
                activity.startActivityForResult(
                    new Intent(
                        activity,
                        LoginActivity.class
                    ),
                    77
                );
                return;
            case 1:
                if (!ApiClient.isLoggedIn()) {
                    UiHelper.showToast(UiHelper.translate("请先登录"));
                } else {
                    activity.showActivationDialog();
                }
                return;
            case 2:
                if (!ApiClient.isLoggedIn()) {
                    UiHelper.showToast(UiHelper.translate("请先登录"));
                } else {
                    // The sign reply is handled by MineResponseHandler action 3.
                    ApiClient.getAsync(
                        "sign",
                        null,
                        true,
                        new MineResponseHandler(
                            activity,
                            3
                        )
                    );
                }
                return;
            default:
                // Nothing changes until the user confirms in this dialog.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AlertTheme);
                String message = UiHelper.translate("确定退出登录吗？");
                dialogBuilder.setMessage(message);
                dialogBuilder.setPositiveButton(
                    UiHelper.translate("退出"),
                    new DialogClickListener(
                        activity,
                        3
                    )
                );
                dialogBuilder.setNegativeButton(UiHelper.translate("取消"), null);
                dialogBuilder.show();
                return;
        }
    }
}
