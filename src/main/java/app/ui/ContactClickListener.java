/*
 * Click handler for a help-screen contact entry, where the mode given at construction picks the
 * action. Mode 0 opens a dialog whose positive and neutral buttons each get a
 * ContactDialogListener for the same contact: mode 0 to open the chat app and mode 1 to copy. Any
 * other mode copies the contact straight to the clipboard with no dialog.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.peltarel.app.HelpActivity;
import com.peltarel.app.R;

public final class ContactClickListener implements View.OnClickListener {

    public final int mode;
    public final HelpActivity activity;
    public final String contact;

    public ContactClickListener(HelpActivity activity, String contact, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public final void onClick(View view) {
        String contact = this.contact;
        HelpActivity helpActivity = activity;
        switch (mode) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(helpActivity, R.style.AlertTheme).setTitle(UiHelper.translate("QQ 联系客服"));
                String message = UiHelper.translate("QQ 号：") + contact
                        + UiHelper.translate("\n是否复制 QQ 号或打开 QQ 聊天？");
                builder.setMessage(message);
                builder.setPositiveButton(UiHelper.translate("打开 QQ"), new ContactDialogListener(helpActivity, contact, 0));
                String copyLabel = UiHelper.translate("复制");
                ContactDialogListener copyListener = new ContactDialogListener(helpActivity, contact, 1);
                builder.setNeutralButton(copyLabel, copyListener);
                // A null listener means Cancel only dismisses the dialog.
                builder.setNegativeButton(UiHelper.translate("取消"), null);
                builder.show();
                break;
            default:
                // Every mode other than 0 lands here, so the contact is copied without asking
                // first.
                helpActivity.copyToClipboard(contact, UiHelper.translate("微信"));
                break;
        }
    }
}
