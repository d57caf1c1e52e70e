/*
 * Handles clicks for several screens, and mode selects one of eight actions. Mode 0 opens the
 * add-account dialog; modes 1, 3 and 5 start SearchActivity; mode 2 copies the invite code; mode 4
 * polls a payment's status; modes 6 and 7 finish an activity or dismiss a dialog. target is cast
 * to the class its mode needs, so whoever builds the listener must pair the mode with a matching
 * object. Mode 0 hands its two input views to AccountDialogListener mode 1, which reads, checks
 * and saves them when Save is pressed.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.peltarel.app.AccountActivity;
import com.peltarel.app.CategoryActivity;
import com.peltarel.app.InviteActivity;
import com.peltarel.app.NovelActivity;
import com.peltarel.app.PayWebActivity;
import com.peltarel.app.R;
import com.peltarel.app.SearchActivity;
import com.peltarel.app.ShortDramaActivity;

import keyboard.content.ActionHandler;

import org.json.JSONObject;

public final class ActionClickListener3 implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public ActionClickListener3(Object target, int mode) { this.mode = mode; this.target = target; }

    @Override
    public final void onClick(View view) {
        // There is no default branch, so a mode outside 0 to 7 does nothing.
        switch (mode) {
            case 0: {
                AccountActivity self = (AccountActivity) target;
                
                LinearLayout layout = new LinearLayout(self);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(UiHelper.dp(20), UiHelper.dp(10), UiHelper.dp(20), 0);
                // The variable is typed as TextView but holds an EditText, which is the type
                // AccountDialogListener casts to when it reads the field.
                TextView accountInput = new EditText(self);
                accountInput.setHint(UiHelper.translate("账号"));
                accountInput.setTextColor(UiHelper.getPrimaryTextColor());
                accountInput.setHintTextColor(UiHelper.getMutedColor());
                layout.addView(accountInput);
                TextView passwordInput = new EditText(self);
                passwordInput.setHint(UiHelper.translate("密码"));
                // The password variation masks input only when combined with the text class, which
                // is why both flags are set.
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                passwordInput.setTextColor(UiHelper.getPrimaryTextColor());
                passwordInput.setHintTextColor(UiHelper.getMutedColor());
                layout.addView(passwordInput);
                AlertDialog.Builder dialog = new AlertDialog.Builder(self, R.style.AlertTheme)
                    .setTitle(UiHelper.translate("➕ 添加账号"))
                    .setView(layout);
                // The listener keeps the views rather than their text, so the values are read when
                // the button is pressed, not when the dialog is built.
                dialog.setPositiveButton(UiHelper.translate("保存"), new AccountDialogListener(self, accountInput, passwordInput, 1));
                dialog.setNegativeButton(UiHelper.translate("取消"), null);
                dialog.show();
                return;
            }
            case 1: {
                CategoryActivity self = (CategoryActivity) target;
                
    
                // The "type" extra sets the search scope. Modes 1, 3 and 5 differ only in this
                // value: "movie", "novel" or "short".
                self.startActivity(new Intent(self, SearchActivity.class).putExtra("type", "movie"));
    
    
                return;
            }
            case 2: {
                InviteActivity self = (InviteActivity) target;
                
    
                try {
                    // Any exception here, including a null clipboard service, is swallowed before
                    // the toast, so a failed copy shows nothing.
                    ClipboardManager clipboard = (ClipboardManager) self.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("invite", self.inviteCode));
                    UiHelper.showToast(UiHelper.translate("已复制：") + self.inviteCode);
                }    catch (Exception ignored) {}
    
                
                return;
            }
            case 3: {
                NovelActivity self = (NovelActivity) target;
                
    
                self.startActivity(new Intent(self, SearchActivity.class).putExtra("type", "novel"));
    
    
                return;
            }
            case 4: {
                PayWebActivity self = (PayWebActivity) target;
                
    
                // No poll is sent once finished is set or when there is no order number. isEmpty
                // is called directly, so orderNo must be non-null here.
                if (!self.finished && !self.orderNo.isEmpty()) {
                    JSONObject query = new JSONObject();
                    try { query.put("order_no", self.orderNo); } catch (Exception ignored) {}
                    // The status reply is handled by ActionHandler mode 6 on the same activity.
                    ApiClient.getAsync("pay_status", query, true,
                        new ActionHandler(self, 6));
                }
    
                return;
            }
            case 5: {
                ShortDramaActivity self = (ShortDramaActivity) target;
                
    
                self.startActivity(new Intent(self, SearchActivity.class).putExtra("type", "short"));
    
    
                return;
            }
            case 6: {
                ((Activity) target).finish();
                return;
            }
            case 7: {
                ((Dialog) target).dismiss();
                return;
            }
        }
    }
}
