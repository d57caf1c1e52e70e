package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.peltarel.app.LoginActivity;
import com.peltarel.app.MainActivity;

import org.json.JSONObject;

/**
 * Callback for LoginActivity requests. kind 0 handles login and register results; any other kind
 * handles a pairing-code response.
 */
public final class LoginResponseHandler implements JsonCallback {

    public final int kind;

    public final LoginActivity activity;

    public LoginResponseHandler(LoginActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject data) {
        switch (kind) {
            case 0:
                LoginActivity self = activity;
                // Re-enabled on every outcome, matching the disable done before the request.
                self.submitButton.setEnabled(true);
                if (data.optBoolean("ok")) {
                    String token = data.optString("token", "");
                    ApiClient.setToken(token);
                    UiHelper.userInfo = data.optJSONObject("user");
                    UiHelper.showToast(UiHelper.translate(self.loggedIn ? "注册成功" : "登录成功"));

                    AlertDialog gift = null;
                    if (self.loggedIn) {
                        JSONObject user = data.optJSONObject("user");
                        JSONObject regGift = (user == null) ? null : user.optJSONObject("reg_gift");
                        if (regGift != null) {
                            String vipName = regGift.optString("vip_name", "");
                            int vipDays = regGift.optInt("vip_days", 0);
                            int coins = regGift.optInt("coins", 0);
                            StringBuilder sb = new StringBuilder();
                            // Each gift part is added only when it applies. VIP needs both a name
                            // and positive days; coins need a positive count. For example, 7 days
                            // and 100 coins give "name ×7 days  +  +100 coins". With neither part,
                            // no dialog is shown.
                            if (vipDays > 0 && !vipName.isEmpty()) {
                                sb.append(UiHelper.translate(vipName)).append(" ×").append(vipDays).append(UiHelper.translate(" 天"));
                            }
                            if (coins > 0) {
                                if (sb.length() > 0) sb.append("  +  ");
                                sb.append('+').append(coins).append(UiHelper.translate(" 金币"));
                            }
                            if (sb.length() != 0) {
                                gift = new AlertDialog.Builder(self)
                                        .setTitle(UiHelper.translate("🎁 新用户礼包"))
                                        .setMessage(sb + UiHelper.translate("\n\n已自动到账，祝观影愉快！"))
                                        .setPositiveButton(UiHelper.translate("好的"), null)
                                        .show();
                            }
                        }
                    }

                    // With no calling activity, the main screen is opened. CLEAR_TOP|SINGLE_TOP
                    // reuses an existing MainActivity instead of stacking another. RESULT_OK is
                    // set in either case. A gift dialog is read first: the screen leaves when it
                    // is dismissed.
                    Runnable leave = () -> {
                        if (self.getCallingActivity() == null) {
                            Intent mainIntent = new Intent(self, MainActivity.class);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            self.startActivity(mainIntent);
                        }
                        self.setResult(Activity.RESULT_OK);
                        self.finish();
                    };
                    if (gift != null) gift.setOnDismissListener(dialog -> leave.run());
                    else leave.run();
                } else {
                    // The server's msg is shown when present; otherwise a generic failure text is
                    // shown.
                    String msg = data.optString("msg", UiHelper.translate("操作失败，请重试"));
                    UiHelper.showToast(msg);
                }
                break;

            default:
                LoginActivity self2 = activity;
                // Responses that arrive after pairing was cancelled are ignored.
                if (self2.pairing) {
                    if (!data.optBoolean("ok")) {
                        String msg2 = data.optString("msg", UiHelper.translate("生成失败，请点「刷新配对码」重试"));
                        self2.statusText.setText(msg2);
                    } else {
                        String code = data.optString("code", "");
                        self2.pairCode = code;
                        // Only a 6-character code is accepted, because the substrings below rely
                        // on that length. For example, "123456" is shown as "123  456".
                        if (code.length() != 6) {
                            self2.statusText.setText(UiHelper.translate("配对码异常，请点「刷新配对码」重试"));
                        } else {
                            TextView codeView = self2.codeText;
                            String formattedCode = self2.pairCode.substring(0, 3) + "  " + self2.pairCode.substring(3);
                            codeView.setText(formattedCode);
                            // The QR encodes this code's pairing page at 720 px. If no bitmap is
                            // returned, the previous image stays.
                            String qrUrl = ApiClient.getBaseUrl() + "/pair.html?code=" + self2.pairCode;
                            Bitmap bitmap = UiHelper.createQrBitmap(720, qrUrl);
                            if (bitmap != null) {
                                self2.qrImage.setImageBitmap(bitmap);
                            }
                            self2.statusText.setText(UiHelper.translate("用手机微信/QQ/浏览器或本 App「我的」→扫一扫，扫码确认后直接登录"));
                            // Polling starts only after a valid code is shown, with the first
                            // check after 2.5 s.
                            self2.handler.postDelayed(self2.pollTask, 2500);
                        }
                    }
                }
                break;
        }
    }
}
