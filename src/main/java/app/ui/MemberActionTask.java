/*
 * Runs one of two member-screen actions on the given MemberActivity: mode 0 opens OrdersActivity,
 * and any other mode shows a dialog for entering and activating a card key.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.peltarel.app.MemberActivity;
import com.peltarel.app.OrdersActivity;
import com.peltarel.app.R;

public final class MemberActionTask implements Runnable {
    public final int mode;
    public final MemberActivity activity;

    public MemberActionTask(MemberActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0:
                MemberActivity context = this.activity;
                context.startActivity(new Intent((Context) context, OrdersActivity.class));
                return;
            default:
                MemberActivity dialogContext = this.activity;
                // The field is wrapped in a LinearLayout so it can be padded inside the dialog:
                // 20dp left and right, 10dp on top and none at the bottom.
                LinearLayout inputFrame = new LinearLayout((Context) dialogContext);
                inputFrame.setPadding(UiHelper.dp(20.0f), UiHelper.dp(10.0f), UiHelper.dp(20.0f), 0);
                EditText cardKeyInput = new EditText((Context) dialogContext);
                cardKeyInput.setHint(UiHelper.translate("请输入卡密"));
                cardKeyInput.setTextColor(UiHelper.getPrimaryTextColor());
                cardKeyInput.setHintTextColor(UiHelper.getMutedColor());
                inputFrame.addView(cardKeyInput);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder((Context) dialogContext, R.style.AlertTheme).setTitle(UiHelper.translate("🎫 卡密激活")).setView(inputFrame);
                // The activate button gets a DialogClickListener holding the EditText itself with
                // mode 2; the cancel button has no listener and only closes the dialog.
                DialogClickListener activateListener = new DialogClickListener(cardKeyInput, 2);
                alertDialogBuilder.setPositiveButton(UiHelper.translate("激活"), activateListener);
                alertDialogBuilder.setNegativeButton(UiHelper.translate("取消"), null);
                alertDialogBuilder.show();
                return;
        }
    }
}
