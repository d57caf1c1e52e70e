package app.tasks;

import app.ui.JsonCallback;
import app.ui.UiHelper;

import org.json.JSONObject;

/**
 * One reply callback for several requests: 1 submit_pay_order, 2 use_card from the member centre,
 * 3 me (after a payment), 4 change_password. 3 stores the user; the others show the reply's msg.
 */
public final class ReplyToastCallback implements JsonCallback {
    public final int mode;

    public ReplyToastCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onResponse(JSONObject response) {
        boolean ok = response.optBoolean("ok");
        switch (mode) {
            case 3:
                if (ok) {
                    UiHelper.userInfo = response.optJSONObject("user");
                }
                return;
            default:
                UiHelper.showToast(response.optString("msg", UiHelper.translate(ok ? "已提交" : "操作失败")));
                return;
        }
    }
}
