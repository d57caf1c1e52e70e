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
    
    
    
                JSONArray newArr = new JSONArray();
                for (int n = 0; n < ((JSONArray) payload).length(); n++) {
                    JSONObject account = ((JSONArray) payload).optJSONObject(n);
                    if (account != null && !((String) extra).equals(account.optString("qq"))) newArr.put(account);
                }
                self.getSharedPreferences("esel_accounts", Context.MODE_PRIVATE)
                    .edit().putString("list", newArr.toString()).apply();
                self.renderAccounts();
    
    
                return;
            }
            default: {
                // confirm_account: save a new account
    
    
                
                String qq = ((EditText) payload).getText().toString().trim();
                String password = ((EditText) extra).getText().toString().trim();
                if (qq.isEmpty() || password.isEmpty()) { UiHelper.showToast(UiHelper.translate("账号和密码都要填写")); return; }
                JSONArray arr = self.readAccounts();
                for (int n2 = 0; n2 < arr.length(); n2++) {
                    JSONObject account2 = arr.optJSONObject(n2);
                    if (account2 != null && qq.equals(account2.optString("qq"))) { UiHelper.showToast(UiHelper.translate("该账号已保存")); return; }
                }
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("qq", qq); obj.put("password", password);
                    arr.put(obj);
                    self.getSharedPreferences("esel_accounts", Context.MODE_PRIVATE)
                        .edit().putString("list", arr.toString()).apply();
                    self.renderAccounts();
                    UiHelper.showToast(UiHelper.translate("已保存"));
                } catch (Exception ignored) {}
    
    
                return;
            }
        }
    }
}
