/*
 * Handles the buttons of the saved-account dialogs, and the int mode picks the action. Mode 0
 * removes the account whose "qq" equals extra from the JSONArray in payload. Any other mode reads
 * two EditText fields and appends a new account. Both branches write the whole list as a JSON
 * string under "list" in the private "esel_accounts" preferences and then call renderAccounts.
 * payload and extra are untyped, so each branch casts them to whatever its caller passed.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.peltarel.app.AccountActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccountDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final AccountActivity activity;
    public final Object payload;
    public final Object extra;
    public AccountDialogListener(AccountActivity activity, Object payload, Object extra, int mode) { this.mode = mode; this.activity = activity; this.payload = payload; this.extra = extra; }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AccountActivity self = activity;
        switch (mode) {
            case 0: {
                // delete_confirm: drop the account from the saved list
    
    
    
                JSONArray keptAccounts = new JSONArray();
                // The list is rebuilt into a new array instead of being edited in place, so
                // entries that are not objects are dropped and every entry with a matching "qq"
                // goes; for example [{qq:"1"},{qq:"2"}] with extra "2" is saved as [{qq:"1"}].
                for (int i = 0; i < ((JSONArray) payload).length(); i++) {
                    JSONObject account = ((JSONArray) payload).optJSONObject(i);
                    if (account != null && !((String) extra).equals(account.optString("qq"))) keptAccounts.put(account);
                }
                self.getSharedPreferences("esel_accounts", Context.MODE_PRIVATE)
                    .edit().putString("list", keptAccounts.toString()).apply();
                self.renderAccounts();
    
    
                return;
            }
            default: {
                // confirm_account: save a new account
    
    
                
                String qq = ((EditText) payload).getText().toString().trim();
                String password = ((EditText) extra).getText().toString().trim();
                // Both values are trimmed before this check, so input made only of spaces counts
                // as empty and nothing is saved.
                if (qq.isEmpty() || password.isEmpty()) { UiHelper.showToast(UiHelper.translate("账号和密码都要填写")); return; }
                JSONArray accounts = self.readAccounts();
                for (int i = 0; i < accounts.length(); i++) {
                    JSONObject account = accounts.optJSONObject(i);
                    // The duplicate check compares "qq" alone, so adding a saved number again with
                    // a different password is refused rather than updating the stored one.
                    if (account != null && qq.equals(account.optString("qq"))) { UiHelper.showToast(UiHelper.translate("该账号已保存")); return; }
                }
                // If building the JSON object throws, the exception is swallowed, nothing is
                // written and no toast appears.
                try {
                    JSONObject newAccount = new JSONObject();
                    newAccount.put("qq", qq); newAccount.put("password", password);
                    accounts.put(newAccount);
                    self.getSharedPreferences("esel_accounts", Context.MODE_PRIVATE)
                        .edit().putString("list", accounts.toString()).apply();
                    self.renderAccounts();
                    UiHelper.showToast(UiHelper.translate("已保存"));
                } catch (Exception ignored) {}
    
    
                return;
            }
        }
    }
}
