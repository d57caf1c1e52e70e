/*
 * Receives the JSON reply to a submission and shows the server's msg, or when msg is absent a
 * fallback chosen by the ok flag; on ok the submit screen is closed. Both action values behave the
 * same.
 */
package app.ui;

import com.peltarel.app.SubmitActivity;

import org.json.JSONObject;

public final class SubmitResponseCallback implements JsonCallback {

    public final int action;
    public final SubmitActivity activity;

    public SubmitResponseCallback(SubmitActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject json) {
        switch (action) {
            case 0:
                // optBoolean gives false when ok is missing, so such a reply counts as a failure
                // and leaves the screen open.
                UiHelper.showToast(json.optString("msg", json.optBoolean("ok") ? UiHelper.translate("已提交") : UiHelper.translate("操作失败")));
                if (json.optBoolean("ok")) {
                    activity.finish();
                }
                break;
            default:
                UiHelper.showToast(json.optString("msg", json.optBoolean("ok") ? UiHelper.translate("已提交") : UiHelper.translate("操作失败")));
                if (json.optBoolean("ok")) {
                    activity.finish();
                }
                break;
        }
    }
}
