/*
 * Turns an earnings JSON response into a single stat card on EarningsActivity. Mode 0 reads a
 * top-level numeric earnings field. Any other mode reads an earnings object holding coins and
 * vip_days, and does so only when ok is true.
 */
package app.ui;

import com.peltarel.app.EarningsActivity;

import org.json.JSONObject;

public final class EarningsResultHandler implements JsonCallback {

    public final int mode;
    public final EarningsActivity activity;

    public EarningsResultHandler(EarningsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject json) {
        EarningsActivity earningsActivity = activity;
        switch (mode) {
            case 0:
                // A missing or non-numeric earnings field shows as 0.
                long earnings = json.optLong("earnings", 0L);
                earningsActivity.addStatCard(
                        UiHelper.translate("\ud83c\udfac \u5185\u5bb9\u6536\u76ca"),
                        UiHelper.translate("\u91d1\u5e01 ") + earnings,
                        UiHelper.translate("\u522b\u4eba\u8d2d\u4e70\u4f60\u6295\u7a3f\u7684\u7535\u5f71/\u6709\u58f0\u4e66\u83b7\u5f97\u7684\u91d1\u5e01\u6536\u76ca"));
                break;
            default:
                // When ok is false or absent, no card is added at all.
                if (json.optBoolean("ok")) {
                    JSONObject inviteEarnings = json.optJSONObject("earnings");
                    // A missing earnings object gives 0 for both coins and days.
                    long coins = inviteEarnings == null ? 0L : inviteEarnings.optLong("coins", 0L);
                    long vipDays = inviteEarnings == null ? 0L : inviteEarnings.optLong("vip_days", 0L);
                    // The days suffix appears only for a positive count. Coins 120 with vip_days 0
                    // shows just the coin label and 120, while vip_days 7 also appends the
                    // separator, 7 and the unit.
                    earningsActivity.addStatCard(UiHelper.translate("\ud83c\udf81 \u9080\u8bf7\u6536\u76ca"), UiHelper.translate("\u91d1\u5e01 ") + coins + (vipDays > 0 ? UiHelper.translate("  \u00b7  \u4f1a\u5458 ") + vipDays + UiHelper.translate(" \u5929") : ""), UiHelper.translate("\u9080\u8bf7\u597d\u53cb\u6ce8\u518c\uff0c\u53cc\u65b9\u90fd\u6709\u5956\u52b1"));
                }
                break;
        }
    }
}
