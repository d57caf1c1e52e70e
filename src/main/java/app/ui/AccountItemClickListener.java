/*
 * Handles clicks on account rows and on membership plan buttons, and mode picks the action. Mode 0
 * logs in as the row's account with its stored password through ApiClient.getAsync and hands the
 * reply to ResultHandler. Mode 1 asks for confirmation and passes the full list and the name to
 * AccountDialogListener mode 0, which does the deletion. Any other mode copies the chosen plan
 * into MemberActivity fields and builds a payment dialog. target and data are cast per mode, so
 * each listener must be built with the types its mode expects.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.peltarel.app.AccountActivity;
import com.peltarel.app.MemberActivity;
import com.peltarel.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccountItemClickListener implements View.OnClickListener {
    public final int mode;
    public final AppCompatActivity target;
    public final String name;
    public final Object data;
    public AccountItemClickListener(AppCompatActivity target, String name, Object data, int mode) { this.mode = mode; this.target = target; this.name = name; this.data = data; }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                AccountActivity self = (AccountActivity) target;
                
                String password = ((JSONObject) data).optString("password", "");
                // An entry with no "password" key gets the "" default here, so it cannot be
                // switched to; the toast tells the user to delete it and add it again.
                if (password.isEmpty()) { UiHelper.showToast(UiHelper.translate("该账号没有保存密码，请删除后重新添加")); return; }
                JSONObject payload = new JSONObject();
                // A failed put is swallowed, so the request is still sent with whichever fields
                // did get in.
                try { payload.put("qq", name); payload.put("password", password); } catch (Exception ignored) {}
                UiHelper.showToast(UiHelper.translate("正在切换…"));
                // The account name travels to ResultHandler (mode 0) with the login reply.
                ApiClient.getAsync("login", payload, false, new ResultHandler(self, 0, name));
                return;
            }
            case 1: {
                AccountActivity self = (AccountActivity) target;
                
                String message = (this.name + UiHelper.translate("  确定删除吗？"));
                AlertDialog.Builder builder = new AlertDialog.Builder(self, R.style.AlertTheme);
                builder.setMessage(message);
                // In this mode data is the whole account array, not one account, and name is the
                // value matched against each entry's "qq".
                builder.setPositiveButton(UiHelper.translate("删除"), new AccountDialogListener(self, (JSONArray) data, name, 0));
                builder.setNegativeButton(UiHelper.translate("取消"), null);
                builder.show();
                return;
            }
            default: {
                MemberActivity self = (MemberActivity) target;
                
                
                // coinMode decides both the type and the default level: coin plans default to ""
                // and VIP plans default to "gold". A missing days or coins value becomes 0.
                self.selectedType = self.coinMode ? "coins" : "vip";
                self.planName = name;
                JSONObject plan = (JSONObject) data;
                self.planLevel = plan.optString("level", self.coinMode ? "" : "gold");
                self.planDays = plan.optInt("days", 0);
                self.planCoins = plan.optInt("coins", 0);
                // The price is rounded to a whole number before it is stored and shown after ¥;
                // for example 9.5 becomes 10 and 9.49 becomes 9.
                self.planPrice = (int) Math.round(plan.optDouble("price", 0));
                LinearLayout panel = new LinearLayout(self);
                panel.setOrientation(LinearLayout.VERTICAL);
                int padding = UiHelper.dp(18);
                panel.setPadding(padding, padding, padding, padding);
                TextView titleText = new TextView(self);
                titleText.setText(self.planName + "   ¥" + self.planPrice);
                titleText.setTextSize(16);
                titleText.setTypeface(null, Typeface.BOLD);
                titleText.setTextColor(UiHelper.getPrimaryTextColor());
                titleText.setGravity(Gravity.CENTER);
                panel.addView(titleText);
                // Channel buttons appear only when payInfo exists and its "ready" flag is true.
                // Otherwise the tip shows the transfer text and no channel is listed, even if a
                // "channels" array is present.
                boolean hasCashier = self.payInfo != null && self.payInfo.optBoolean("ready");
                JSONArray channels = self.payInfo == null ? null : self.payInfo.optJSONArray("channels");
                TextView cashierTip = new TextView(self);
                cashierTip.setText(UiHelper.translate(hasCashier ? "在线支付（自动到账）" : "扫码转账"));
                cashierTip.setTextSize(12.5f);
                cashierTip.setTextColor(0xFF22C55E);
                LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tipParams.topMargin = UiHelper.dp(14);
                cashierTip.setLayoutParams(tipParams);
                panel.addView(cashierTip);
                if (hasCashier && channels != null) for (int i = 0; i < channels.length(); i++) {
                    String channel = channels.optString(i);
                    // Each channel button runs CastTask mode 3 with its channel string, and
                    // createButton pairs the label with that action.
                    CastTask payAction = new CastTask(self, 3,
                        channel);
                    String label;
                    // Any channel value other than the three matched here gets the QQ label.
                    if ("cashier".equals(channel)) label = UiHelper.translate("🏦 支付平台（自选支付方式）");
                    else if ("alipay".equals(channel)) label = UiHelper.translate("🅰 支付宝");
                    else if ("wxpay".equals(channel)) label = UiHelper.translate("💬 微信");
                    else label = "🐧 QQ";
                    panel.addView(self.createButton(label, payAction));
                }
                // The transfer tip is added in every case, even when no QR button follows it.
                TextView qrTip = new TextView(self);
                qrTip.setText(UiHelper.translate("扫码转账（站长确认到账）"));
                qrTip.setTextSize(12.5f);
                qrTip.setTextColor(0xFFF59E0B);
                LinearLayout.LayoutParams qrTipParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                qrTipParams.topMargin = UiHelper.dp(14);
                qrTipParams.bottomMargin = UiHelper.dp(6);
                qrTip.setLayoutParams(qrTipParams);
                panel.addView(qrTip);
                // Each pair is a key in qrCodes and its button label; the array order fixes the
                // button order. The WeChat key here is "wechat", not the "wxpay" used for
                // channels.
                String[][] qrPairs = {
                    {"wechat", UiHelper.translate("💬 微信收款码")},
                    {"qq", UiHelper.translate("🐧 QQ 收款码")},
                    {"alipay", UiHelper.translate("🅰 支付宝收款码")}
                };
                for (String[] pair : qrPairs) {
                    String url = self.qrCodes == null ? "" : self.qrCodes.optString(pair[0], "");
                    // A missing or empty URL skips that button. If qrCodes is null, all three are
                    // skipped and only the tips and the cancel button remain.
                    if (url.isEmpty()) continue;
                    ActionTask qrAction = new ActionTask(self,
                        pair, url, 0);
                    panel.addView(self.createButton(pair[1], qrAction));
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(self, R.style.AlertTheme)
                    .setView(panel);
                builder.setNegativeButton(UiHelper.translate("取消"), null);
                builder.show();
            }
        }
    }
}
