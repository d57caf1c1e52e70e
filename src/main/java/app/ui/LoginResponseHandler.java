/*
 * Handles the two kinds of login-screen responses: credential login or registration (kind 0), and
 * pairing-code generation (any other kind). On success, kind 0 stores the token and user object in
 * global state, may show a gift dialog after registration, and then leaves the screen. A pairing
 * reply shows the code and a QR image, then schedules the activity's pollTask after 2500 ms. The
 * pairing branch does nothing once LoginActivity.pairing is false, so replies that arrive after a
 * cancel are ignored.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.peltarel.app.LoginActivity;
import com.peltarel.app.MainActivity;

import org.json.JSONObject;

public final class LoginResponseHandler implements JsonCallback {

    /**
     * 0 handles login or register replies. Every other value handles pairing-code replies.
     */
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
                LoginActivity loginScreen = activity;
                // The button is re-enabled first, on success and failure alike, so a failed
                // attempt can be retried.
                loginScreen.submitButton.setEnabled(true);
                if (data.optBoolean("ok")) {
                    String token = data.optString("token", "");
                    ApiClient.setToken(token);
                    UiHelper.userInfo = data.optJSONObject("user");
                    // registerMode is read when the response arrives, so flipping the form while
                    // the request is in flight changes this toast and whether the gift check runs.
                    UiHelper.showToast(UiHelper.translate(loginScreen.registerMode ? "注册成功" : "登录成功"));

                    AlertDialog gift = null;
                    if (loginScreen.registerMode) {
                        JSONObject user = data.optJSONObject("user");
                        JSONObject regGift = (user == null) ? null : user.optJSONObject("reg_gift");
                        if (regGift != null) {
                            String vipName = regGift.optString("vip_name", "");
                            int vipDays = regGift.optInt("vip_days", 0);
                            int coins = regGift.optInt("coins", 0);
                            StringBuilder giftText = new StringBuilder();
                            // The VIP part needs both positive days and a non-empty name. Example:
                            // name VIP, 7 days and 100 coins build "VIP ×7 天  +  +100 金币".
                            if (vipDays > 0 && !vipName.isEmpty()) {
                                giftText.append(UiHelper.translate(vipName)).append(" ×").append(vipDays).append(UiHelper.translate(" 天"));
                            }
                            if (coins > 0) {
                                if (giftText.length() > 0) giftText.append("  +  ");
                                giftText.append('+').append(coins).append(UiHelper.translate(" 金币"));
                            }
                            // If neither part applies, no dialog is shown and the screen leaves at
                            // once.
                            if (giftText.length() != 0) {
                                gift = new AlertDialog.Builder(loginScreen)
                                        .setTitle(UiHelper.translate("🎁 新用户礼包"))
                                        .setMessage(giftText + UiHelper.translate("\n\n已自动到账，祝观影愉快！"))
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
                        if (loginScreen.getCallingActivity() == null) {
                            Intent mainIntent = new Intent(loginScreen, MainActivity.class);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            loginScreen.startActivity(mainIntent);
                        }
                        loginScreen.setResult(Activity.RESULT_OK);
                        loginScreen.finish();
                    };
                    // The positive button has a null listener, so tapping it simply dismisses the
                    // dialog, and the dismiss listener still runs leave.
                    if (gift != null) gift.setOnDismissListener(dialog -> leave.run());
                    else leave.run();
                } else {
                    // The server's msg is shown when present. The translated default is used only
                    // when msg is absent.
                    String msg = data.optString("msg", UiHelper.translate("操作失败，请重试"));
                    UiHelper.showToast(msg);
                }
                break;

            default:
                LoginActivity pairScreen = activity;
                // Once pairing has been cancelled, the whole reply is ignored, including its code.
                if (pairScreen.pairing) {
                    if (!data.optBoolean("ok")) {
                        String msg = data.optString("msg", UiHelper.translate("生成失败，请点「刷新配对码」重试"));
                        pairScreen.statusText.setText(msg);
                    } else {
                        String code = data.optString("code", "");
                        // The code is stored before it is checked, so an invalid code still
                        // replaces pairCode.
                        pairScreen.pairCode = code;
                        // Only a 6-character code is displayed. For example, "123456" is shown as
                        // "123  456".
                        if (code.length() != 6) {
                            pairScreen.statusText.setText(UiHelper.translate("配对码异常，请点「刷新配对码」重试"));
                        } else {
                            TextView codeView = pairScreen.codeText;
                            String formattedCode = pairScreen.pairCode.substring(0, 3) + "  " + pairScreen.pairCode.substring(3);
                            codeView.setText(formattedCode);
                            // The QR image encodes the base URL plus /pair.html with the code,
                            // rendered at size 720. A null bitmap leaves the previous image in
                            // place.
                            String qrUrl = ApiClient.getBaseUrl() + "/pair.html?code=" + pairScreen.pairCode;
                            Bitmap bitmap = UiHelper.createQrBitmap(720, qrUrl);
                            if (bitmap != null) {
                                pairScreen.qrImage.setImageBitmap(bitmap);
                            }
                            pairScreen.statusText.setText(UiHelper.translate("用手机微信/QQ/浏览器或本 App「我的」→扫一扫，扫码确认后直接登录"));
                            // Polling is scheduled only for a valid code. An error or a malformed
                            // code schedules nothing, so pairing stalls until the user refreshes.
                            pairScreen.handler.postDelayed(pairScreen.pollTask, 2500);
                        }
                    }
                }
                break;
        }
    }
}
