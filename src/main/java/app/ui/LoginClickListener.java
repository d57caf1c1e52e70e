/*
 * Handles the login screen's buttons, choosing the action by mode: switching between the login and
 * register forms, checking and sending credentials, and entering or leaving the pairing panel. All
 * state lives on LoginActivity. registerMode decides both which fields show and which endpoint
 * submit calls, so the toggle has to run before submit for a request to carry nickname, invite
 * code and device id. The submit result arrives in LoginResponseHandler kind 0, which re-enables
 * the submit button.
 */
package app.ui;

import android.provider.Settings;
import android.view.View;

import com.peltarel.app.LoginActivity;

import org.json.JSONObject;

public final class LoginClickListener implements View.OnClickListener {
    /**
     * Mode 2 and any value above 3 both call startPairing. Only 3 leaves pairing.
     */
    public final int mode;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int goneVal = View.GONE;
        LoginActivity activity = this.activity;
        switch (mode) {
            case 0:
                // registerMode is flipped first, and every line below reads the new value. True means
                // the register form, so the extra fields show and the labels switch.
                boolean registerMode = activity.registerMode = !activity.registerMode;
                activity.nicknameInput.setVisibility(registerMode ? View.VISIBLE : goneVal);
                activity.inviteInput.setVisibility(activity.registerMode ? View.VISIBLE : goneVal);
                activity.submitButton.setText(UiHelper.translate(activity.registerMode ? "注 册" : "登 录"));
                activity.switchLink.setText(UiHelper.translate(activity.registerMode ? "已有账号？去登录" : "没有账号？立即注册"));
                break;
            case 1:
                // Input is trimmed, so whitespace-only input counts as empty.
                String account = activity.accountInput.getText().toString().trim();
                String password = activity.passwordInput.getText().toString().trim();
                if (account.isEmpty() || password.isEmpty()) {
                    UiHelper.showToast(UiHelper.translate("请输入账号和密码"));
                    return;
                }
                // The button is disabled before the request is built. Each early return below
                // re-enables it, and LoginResponseHandler re-enables it once the response arrives.
                activity.submitButton.setEnabled(false);
                JSONObject params = new JSONObject();
                try {
                    params.put("qq", account);
                    params.put("password", password);
                    if (activity.registerMode) {
                        String nickname = activity.nicknameInput.getText().toString().trim();
                        if (nickname.isEmpty()) {
                            UiHelper.showToast(UiHelper.translate("请输入昵称"));
                            activity.submitButton.setEnabled(true);
                            return;
                        }
                        params.put("nickname", nickname);
                        String inviteCode = activity.inviteInput.getText().toString().trim();
                        // An empty invite code leaves the key out entirely instead of sending an
                        // empty string.
                        if (!inviteCode.isEmpty()) {
                            params.put("invite_code", inviteCode);
                        }
                        // An ANDROID_ID that is null or empty leaves device_id out of the request.
                        String deviceId = Settings.Secure.getString(activity.getContentResolver(), "android_id");
                        if (deviceId != null && !deviceId.isEmpty()) {
                            params.put("device_id", deviceId);
                        }
                    }
                } catch (Exception ignored) {}
                // registerMode is read again here, so the endpoint matches the fields chosen
                // above.
                String endpoint = activity.registerMode ? "register" : "login";
                ApiClient.getAsync(endpoint, params, false, new LoginResponseHandler(activity, 0));
                break;
            case 2:
                activity.startPairing();
                break;
            case 3:
                // Clearing pairing and removing every handler callback stops any pending poll. A
                // late pairing reply is also dropped, because LoginResponseHandler checks pairing
                // first.
                activity.pairing = false;
                activity.handler.removeCallbacksAndMessages(null);
                activity.pairPanel.setVisibility(goneVal);
                activity.formPanel.setVisibility(View.VISIBLE);
                activity.switchLink.setVisibility(View.VISIBLE);
                break;
            default:
                activity.startPairing();
                break;
        }
    }
}
