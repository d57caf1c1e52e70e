package app.ui;

import android.content.Intent;

import com.peltarel.app.MemberActivity;
import com.peltarel.app.PayWebActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replies for the member centre: 0 pay_plans (plans, payment config, transfer QR codes), 1
 * pay_create (opens the payment page), 2 me (refreshes the hero card).
 */
public final class PayCallback implements JsonCallback {
    public final MemberActivity activity;
    public final int mode;

    public PayCallback(MemberActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onResponse(JSONObject response) {
        switch (mode) {
            case 0: {
                if (response.optBoolean("ok")) {
                    JSONArray vip = response.optJSONArray("vip_plans");
                    JSONArray coins = response.optJSONArray("coin_plans");
                    JSONObject pay = response.optJSONObject("pay");
                    JSONObject qr = response.optJSONObject("qr");
                    activity.planVip = vip == null ? new JSONArray() : vip;
                    activity.planCoin = coins == null ? new JSONArray() : coins;
                    activity.payInfo = pay == null ? new JSONObject() : pay;
                    activity.qrCodes = qr == null ? new JSONObject() : qr;
                } else {
                    UiHelper.showToast(response.optString("msg", UiHelper.translate("加载失败")));
                }
                activity.rebuildPlans();
                return;
            }
            case 1: {
                if (!response.optBoolean("ok")) {
                    UiHelper.showToast(response.optString("msg", UiHelper.translate("操作失败，请重试")));
                    return;
                }
                JSONObject params = response.optJSONObject("params");
                activity.startActivity(new Intent(activity, PayWebActivity.class)
                        .putExtra("gateway_url", response.optString("gateway_url", ""))
                        .putExtra("order_no", response.optString("order_no", ""))
                        .putExtra("params", params == null ? "{}" : params.toString()));
                return;
            }
            default:
                if (response.optBoolean("ok")) {
                    UiHelper.userInfo = response.optJSONObject("user");
                }
                activity.renderHeroCard();
                return;
        }
    }
}
