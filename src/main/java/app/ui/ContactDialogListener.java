/*
 * Dialog button handler paired with ContactClickListener. Mode 0 tries to open a chat with the
 * contact through an mqqwpa deep link, and every other mode copies the contact to the clipboard.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.peltarel.app.HelpActivity;

public final class ContactDialogListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final HelpActivity activity;
    public final String contact;

    public ContactDialogListener(HelpActivity activity, String contact, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String contact = this.contact;
        HelpActivity helpActivity = activity;
        switch (this.mode) {
            case 0:
                try {
                    // The contact is placed into the link as the uin query value.
                    helpActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + contact + "&version=1&src_type=web")));
                    break;
                }
                catch (Exception e) {
                    helpActivity.copyToClipboard(contact, "QQ");
                    break;
                }
            default:
                helpActivity.copyToClipboard(contact, "QQ");
                break;
        }
    }
}
