package app.ui;

import android.provider.Settings;
import android.view.View;

import com.peltarel.app.LoginActivity;

import org.json.JSONObject;

/**
 * Click listener whose action depends on mode: 0 toggles between the login and register forms, 1
 * submits the form, 3 cancels pairing, and 2 or any other value starts pairing.
 */
public final class LoginClickListener implements View.OnClickListener {
    public final int mode;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int goneVal = android.view.View.GONE;
        LoginActivity activity = this.activity;
        switch (mode) {
            case 0:
                // loggedIn is flipped first, and every line below reads the new value. True means
                // the register form, so the extra fields show and the labels switch.
                boolean z_loggedIn = activity.loggedIn = !activity.loggedIn;
                activity.passwordInput.setVisibility(z_loggedIn ? View.VISIBLE : goneVal);
                activity.smsInput.setVisibility(activity.loggedIn ? View.VISIBLE : goneVal);
                activity.submitButton.setText(UiHelper.translate(activity.loggedIn ? "注 册" : "登 录"));
                activity.switchLink.setText(UiHelper.translate(activity.loggedIn ? "已有账号？去登录" : "没有账号？立即注册"));
                break;
            case 1:
                String email = activity.accountInput.getText().toString().trim();
                String password = activity.captchaInput.getText().toString().trim();
                // Both values are trimmed, so whitespace-only input counts as empty and no request
                // is sent.
                if (email.isEmpty() || password.isEmpty()) {
                    UiHelper.showToast(UiHelper.translate("请输入账号和密码"));
                    return;
                }
                // The button stays disabled until LoginResponseHandler re-enables it, or until the
                // nickname check below fails, so a second tap cannot send a duplicate request.
                activity.submitButton.setEnabled(false);
                JSONObject params = new JSONObject();
                try {
                    params.put("qq", email);
                    params.put("password", password);
                    if (activity.loggedIn) {
                        String nickname = activity.passwordInput.getText().toString().trim();
                        if (nickname.isEmpty()) {
                            UiHelper.showToast(UiHelper.translate("请输入昵称"));
                            activity.submitButton.setEnabled(true);
                            return;
                        }
                        params.put("nickname", nickname);
                        String inviteCode = activity.smsInput.getText().toString().trim();
                        if (!inviteCode.isEmpty()) {
                            params.put("invite_code", inviteCode);
                        }
                        // A device id is sent only when the platform returns a non-empty one.
                        String deviceId = Settings.Secure.getString(activity.getContentResolver(), "android_id");
                        if (deviceId != null && !deviceId.isEmpty()) {
                            params.put("device_id", deviceId);
                        }
                    }
                } catch (Exception ignored) {}
                // The endpoint follows the same flag the fields were built from, so register
                // requests carry the nickname and the optional invite code.
                String endpoint = activity.loggedIn ? "register" : "login";
                ApiClient.getAsync(endpoint, params, false, new LoginResponseHandler(activity, 0));
                break;
            case 2:
                activity.startPairing();
                break;
            case 3:
                // Clearing pairing first means a late pairing-code response is dropped, because
                // LoginResponseHandler checks this flag.
                activity.pairing = false;
                activity.handler.removeCallbacksAndMessages(null);
                activity.loadingView.setVisibility(goneVal);
                activity.qrPlaceholder.setVisibility(View.VISIBLE);
                activity.switchLink.setVisibility(View.VISIBLE);
                break;
            default:
                activity.startPairing();
                break;
        }
    }
}
