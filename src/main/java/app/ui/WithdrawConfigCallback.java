/*
 * Handles two withdrawal API responses, selected by kind. Kind 0 takes the withdraw_config reply,
 * stores the coin limits on the activity, then requests the withdrawal list through
 * ResponseHandler kind 5. Any other kind handles a submission reply by toasting its message. On
 * success it also clears the stored QR image path and reloads the config with a new kind-0
 * callback, which in turn refreshes the list.
 */
package app.ui;

import com.peltarel.app.WithdrawActivity;

import org.json.JSONObject;

public final class WithdrawConfigCallback implements JsonCallback {

    public final int kind;
    public final WithdrawActivity activity;

    public WithdrawConfigCallback(WithdrawActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject response) {
        switch (kind) {
            case 0:
                JSONObject config = response.optJSONObject("config");
                if (config != null) {
                    // Defaults of 100 and 100000 apply per missing key. When the config object
                    // itself is missing, the earlier limits stay.
                    activity.minCoins = config.optLong("min_coins", 100);
                    activity.maxCoins = config.optLong("max_coins", 100000);
                }
                // 拉取提现记录
                ApiClient.getAsync("my_withdrawals", null, true,
                    new ResponseHandler(activity, config, null, 5));
                break;
            default:
                // The server's msg wins. Without one, the toast uses a translated fallback chosen
                // by the ok flag.
                UiHelper.showToast(response.optString("msg",
                    UiHelper.translate(response.optBoolean("ok") ? "已提交" : "操作失败")));
                if (response.optBoolean("ok")) {
                    activity.qrImagePath = "";
                    // 提交成功后重新拉取配置
                    ApiClient.getAsync("withdraw_config", null, false,
                        new WithdrawConfigCallback(activity, 0));
                }
                break;
        }
    }
}
