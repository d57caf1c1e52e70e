package app.ui;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltarel.app.InviteActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the invite screen from server JSON. Type 0 draws the summary cards and then requests the
 * invited-user list. Any other type draws that list.
 */
public final class InviteResponseHandler implements JsonCallback {
    private final InviteActivity activity;
    private final int type;

    /**
     * type selects the branch in onResponse, and only 0 is special.
     */
    public InviteResponseHandler(InviteActivity inviteActivity, int type) {
        this.type = type;
        this.activity = inviteActivity;
    }

    /**
     * Runs once per reply and appends views to container without clearing it first.
     */
    @Override
    public final void onResponse(JSONObject response) {
        InviteActivity inviteActivity = this.activity;
        switch (this.type) {
            case 0:
                // A missing "ok" counts as false. The screen then shows "msg", or the login prompt
                // when "msg" is absent, and builds no cards.
                if (!response.optBoolean("ok")) {
                    UiHelper.showToast(response.optString("msg", UiHelper.translate("请先登录")));
                } else {
                    inviteActivity.inviteCode = response.optString("invite_code", "");
                    int inviteCount = response.optInt("invite_count", 0);
                    JSONObject earnings = response.optJSONObject("earnings");
                    JSONObject config = response.optJSONObject("config");
                    // Without an "earnings" object, both totals show 0.
                    long earnedCoins = earnings == null ? 0L : earnings.optLong("coins", 0L);
                    long earnedVipDays = earnings == null ? 0L : earnings.optLong("vip_days", 0L);
                    // Without "config", limit and rewardStep keep whatever values the activity
                    // already holds.
                    if (config != null) {
                        try {
                            // The lookup tries "reward_coins", then "coins", then "20". For
                            // example, config {"coins":50} gives limit 50, because optString
                            // renders numbers as text. A value that does not parse leaves limit
                            // unchanged.
                            inviteActivity.limit = Long.parseLong(config.optString("reward_coins", config.optString("coins", "20")));
                        } catch (Exception unused) {
                        }
                        try {
                            // The VIP days use the same fallback: "reward_vip_days", then
                            // "vip_days", then "3". An unparsable value leaves rewardStep
                            // unchanged.
                            inviteActivity.rewardStep = Long.parseLong(config.optString("reward_vip_days", config.optString("vip_days", "3")));
                        } catch (Exception unused2) {
                        }
                    }
                    // This must come after inviteCode is set. The same URL feeds the QR code and
                    // both buttons in the button row.
                    String inviteUrl = ApiClient.getBaseUrl() + "/register.php?invite=" + inviteActivity.inviteCode;
                    LinearLayout linearLayout = new LinearLayout(inviteActivity);
                    linearLayout.setOrientation(1);
                    linearLayout.setBackgroundResource(2131230838);
                    linearLayout.setElevation(UiHelper.dp(6.0f));
                    linearLayout.setPadding(UiHelper.dp(16.0f), UiHelper.dp(18.0f), UiHelper.dp(16.0f), UiHelper.dp(16.0f));
                    // Cards reach container in this order: header card, QR card, button row, steps
                    // card. The invited list from the follow-up request lands below them.
                    inviteActivity.container.addView(linearLayout);
                    TextView textView = new TextView(inviteActivity);
                    textView.setText(UiHelper.translate("邀请好友 · 双方得礼"));
                    textView.setTextSize(18.0f);
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setTextColor(-1);
                    linearLayout.addView(textView);
                    TextView textView2 = new TextView(inviteActivity);
                    // The reward numbers come from the config parsed above, so this text must be
                    // built after that parse.
                    textView2.setText(UiHelper.translate("好友用你的邀请码注册，双方各得黄金会员 ") + inviteActivity.rewardStep + UiHelper.translate(" 天 + ") + inviteActivity.limit + UiHelper.translate(" 金币，上不封顶。"));
                    textView2.setTextSize(12.0f);
                    textView2.setTextColor(-855638017);
                    textView2.setLineSpacing(0.0f, 1.3f);
                    LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(-1, -2);
                    descParams.topMargin = UiHelper.dp(6.0f);
                    textView2.setLayoutParams(descParams);
                    linearLayout.addView(textView2);
                    LinearLayout linearLayout2 = new LinearLayout(inviteActivity);
                    linearLayout2.setOrientation(0);
                    linearLayout2.setGravity(16);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(536870911);
                    gradientDrawable.setCornerRadius(UiHelper.dp(12.0f));
                    // Draws a dashed border: a 1dp line with 4dp dashes and 3dp gaps.
                    gradientDrawable.setStroke(UiHelper.dp(1.0f), -1929379841, UiHelper.dp(4.0f), UiHelper.dp(3.0f));
                    linearLayout2.setBackground(gradientDrawable);
                    LinearLayout.LayoutParams codeBoxParams = new LinearLayout.LayoutParams(-1, UiHelper.dp(58.0f));
                    codeBoxParams.topMargin = UiHelper.dp(12.0f);
                    linearLayout2.setLayoutParams(codeBoxParams);
                    linearLayout2.setPadding(UiHelper.dp(12.0f), 0, UiHelper.dp(8.0f), 0);
                    LinearLayout linearLayout3 = new LinearLayout(inviteActivity);
                    linearLayout3.setOrientation(1);
                    TextView textView3 = new TextView(inviteActivity);
                    textView3.setText(UiHelper.translate("我的邀请码"));
                    textView3.setTextSize(10.0f);
                    textView3.setTextColor(-1275068417);
                    linearLayout3.addView(textView3);
                    TextView textView4 = new TextView(inviteActivity);
                    textView4.setText(inviteActivity.inviteCode);
                    textView4.setTextSize(21.0f);
                    textView4.setTypeface(null, Typeface.BOLD);
                    textView4.setTextColor(-1);
                    textView4.setLetterSpacing(0.14f);
                    linearLayout3.addView(textView4);
                    // Zero width with weight 1 lets the code column take all the space the copy
                    // button does not use.
                    linearLayout2.addView(linearLayout3, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    TextView textView5 = new TextView(inviteActivity);
                    textView5.setText(UiHelper.translate("复制"));
                    textView5.setTextSize(12.5f);
                    textView5.setTypeface(null, Typeface.BOLD);
                    textView5.setTextColor(-13730570);
                    GradientDrawable gradientDrawable2 = new GradientDrawable();
                    gradientDrawable2.setColor(-1);
                    gradientDrawable2.setCornerRadius(UiHelper.dp(11.0f));
                    textView5.setBackground(gradientDrawable2);
                    textView5.setGravity(17);
                    textView5.setPadding(UiHelper.dp(16.0f), UiHelper.dp(8.0f), UiHelper.dp(16.0f), UiHelper.dp(8.0f));
                    // Mode 2 of InviteActionListener handles the copy button.
                    textView5.setOnClickListener(new ActionClickListener3(inviteActivity, 2));
                    linearLayout2.addView(textView5);
                    linearLayout.addView(linearLayout2);
                    linearLayout.addView(inviteActivity.createStatRow(UiHelper.translate("已邀请"), String.valueOf(inviteCount), UiHelper.translate(" 人")));
                    linearLayout.addView(inviteActivity.createStatRow(UiHelper.translate("累计奖励"), String.valueOf(earnedCoins), UiHelper.translate(" 金币")));
                    linearLayout.addView(inviteActivity.createStatRow(UiHelper.translate("累计"), String.valueOf(earnedVipDays), UiHelper.translate(" 天会员")));
                    LinearLayout linearLayout4 = new LinearLayout(inviteActivity);
                    linearLayout4.setOrientation(1);
                    linearLayout4.setGravity(1);
                    linearLayout4.setBackgroundResource(2131230811);
                    linearLayout4.setPadding(UiHelper.dp(14.0f), UiHelper.dp(16.0f), UiHelper.dp(14.0f), UiHelper.dp(14.0f));
                    LinearLayout.LayoutParams qrCardParams = new LinearLayout.LayoutParams(-1, -2);
                    qrCardParams.topMargin = UiHelper.dp(10.0f);
                    linearLayout4.setLayoutParams(qrCardParams);
                    // The QR is rendered at 480 px and shown at 170dp. A null result drops the
                    // image and leaves only the hint text on the card.
                    Bitmap qrBitmap = UiHelper.createQrBitmap(480, inviteUrl);
                    if (qrBitmap != null) {
                        ImageView imageView = new ImageView(inviteActivity);
                        imageView.setImageBitmap(qrBitmap);
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(UiHelper.dp(170.0f), UiHelper.dp(170.0f));
                        layoutParams2.gravity = 1;
                        imageView.setLayoutParams(layoutParams2);
                        linearLayout4.addView(imageView);
                    }
                    TextView textView6 = new TextView(inviteActivity);
                    textView6.setText(UiHelper.translate("扫码下载 App · 自动填入邀请码"));
                    textView6.setTextSize(11.0f);
                    textView6.setTextColor(UiHelper.getMutedColor());
                    LinearLayout.LayoutParams qrHintParams = new LinearLayout.LayoutParams(-2, -2);
                    qrHintParams.topMargin = UiHelper.dp(10.0f);
                    textView6.setLayoutParams(qrHintParams);
                    linearLayout4.addView(textView6);
                    inviteActivity.container.addView(linearLayout4);
                    LinearLayout linearLayout5 = new LinearLayout(inviteActivity);
                    linearLayout5.setOrientation(0);
                    LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(-1, -2);
                    buttonRowParams.topMargin = UiHelper.dp(10.0f);
                    linearLayout5.setLayoutParams(buttonRowParams);
                    TextView textView7 = new TextView(inviteActivity);
                    textView7.setText(UiHelper.translate("⬇ 保存邀请海报"));
                    textView7.setTextSize(13.0f);
                    textView7.setTypeface(null, Typeface.BOLD);
                    textView7.setTextColor(-1);
                    textView7.setGravity(17);
                    textView7.setBackgroundResource(2131230814);
                    // Both buttons use zero width and weight 1, so they split the row evenly
                    // around the 10dp spacer.
                    textView7.setLayoutParams(new LinearLayout.LayoutParams(0, UiHelper.dp(44.0f), 1.0f));
                    // Type 0 opens the poster dialog, and type 1 sends a text share.
                    textView7.setOnClickListener(new InviteShareListener(inviteActivity, inviteUrl, 0));
                    linearLayout5.addView(textView7);
                    View view = new View(inviteActivity);
                    view.setLayoutParams(new LinearLayout.LayoutParams(UiHelper.dp(10.0f), 1));
                    linearLayout5.addView(view);
                    TextView textView8 = new TextView(inviteActivity);
                    textView8.setText(UiHelper.translate("分享好友"));
                    textView8.setTextSize(13.0f);
                    textView8.setTypeface(null, Typeface.BOLD);
                    textView8.setTextColor(UiHelper.getPrimaryTextColor());
                    textView8.setGravity(17);
                    textView8.setBackgroundResource(2131230873);
                    textView8.setLayoutParams(new LinearLayout.LayoutParams(0, UiHelper.dp(44.0f), 1.0f));
                    textView8.setOnClickListener(new InviteShareListener(inviteActivity, inviteUrl, 1));
                    linearLayout5.addView(textView8);
                    inviteActivity.container.addView(linearLayout5);
                    LinearLayout linearLayout6 = new LinearLayout(inviteActivity);
                    linearLayout6.setOrientation(1);
                    linearLayout6.setBackgroundResource(2131230811);
                    linearLayout6.setPadding(UiHelper.dp(14.0f), UiHelper.dp(13.0f), UiHelper.dp(14.0f), UiHelper.dp(13.0f));
                    LinearLayout.LayoutParams stepsCardParams = new LinearLayout.LayoutParams(-1, -2);
                    stepsCardParams.topMargin = UiHelper.dp(10.0f);
                    linearLayout6.setLayoutParams(stepsCardParams);
                    String sectionTitle = UiHelper.translate("如何邀请");
                    LinearLayout linearLayout7 = new LinearLayout(inviteActivity);
                    linearLayout7.setOrientation(0);
                    linearLayout7.setGravity(16);
                    View view2 = new View(inviteActivity);
                    GradientDrawable gradientDrawable3 = new GradientDrawable();
                    gradientDrawable3.setColor(-13730570);
                    gradientDrawable3.setCornerRadius(UiHelper.dp(2.0f));
                    view2.setBackground(gradientDrawable3);
                    LinearLayout.LayoutParams accentParams = new LinearLayout.LayoutParams(UiHelper.dp(3.0f), UiHelper.dp(13.0f));
                    accentParams.rightMargin = UiHelper.dp(7.0f);
                    view2.setLayoutParams(accentParams);
                    linearLayout7.addView(view2);
                    TextView textView9 = new TextView(inviteActivity);
                    textView9.setText(sectionTitle);
                    textView9.setTextSize(14.0f);
                    textView9.setTypeface(null, Typeface.BOLD);
                    textView9.setTextColor(UiHelper.getPrimaryTextColor());
                    linearLayout7.addView(textView9);
                    linearLayout6.addView(linearLayout7);
                    LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-2, -2);
                    headerParams.bottomMargin = UiHelper.dp(8.0f);
                    // Params assigned after the header is added still take effect on the next
                    // layout pass.
                    linearLayout7.setLayoutParams(headerParams);
                    linearLayout6.addView(inviteActivity.createRankRow(UiHelper.translate("分享专属海报或链接"), 1, UiHelper.translate("一键保存 / 分享到微信、Telegram 等")));
                    linearLayout6.addView(inviteActivity.createRankRow(UiHelper.translate("好友注册时填写你的邀请码"), 2, UiHelper.translate("扫码下载可自动填入，无需手输")));
                    // This step repeats the reward amounts so it matches the description in the
                    // header card.
                    linearLayout6.addView(inviteActivity.createRankRow(UiHelper.translate("双方各得 ") + inviteActivity.rewardStep + UiHelper.translate(" 天黄金会员 + ") + inviteActivity.limit + UiHelper.translate(" 金币"), 3, UiHelper.translate("奖励立即到账，可在「我的」查看")));
                    inviteActivity.container.addView(linearLayout6);
                    // This request is sent only after every card is added, so the list rows always
                    // append beneath the cards. Callback type 1 handles the reply.
                    ApiClient.postAsync("my_invited_users", null, true, new InviteResponseHandler(inviteActivity, 1));
                }
                return;
            default:
                JSONArray users = response.optJSONArray("list");
                // A missing or empty "list" adds nothing, not even the section header.
                if (users != null && users.length() != 0) {
                    // The header count is the raw array length. Entries that are not objects are
                    // counted here but skipped below.
                    inviteActivity.container.addView(UiHelper.createSectionHeader(inviteActivity, UiHelper.translate("邀请的会员（") + users.length() + "）"));
                    for (int index = 0; index < users.length(); index++) {
                        JSONObject user = users.optJSONObject(index);
                        if (user != null) {
                            LinearLayout linearLayout8 = new LinearLayout(inviteActivity);
                            linearLayout8.setOrientation(0);
                            linearLayout8.setGravity(16);
                            linearLayout8.setBackgroundResource(2131230811);
                            linearLayout8.setPadding(UiHelper.dp(14.0f), UiHelper.dp(11.0f), UiHelper.dp(14.0f), UiHelper.dp(11.0f));
                            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                            rowParams.bottomMargin = UiHelper.dp(7.0f);
                            linearLayout8.setLayoutParams(rowParams);
                            TextView textView10 = new TextView(inviteActivity);
                            textView10.setText(user.optString("nickname", "") + "（" + user.optString("uid", "") + "）");
                            textView10.setTextSize(13.0f);
                            textView10.setTextColor(UiHelper.getPrimaryTextColor());
                            textView10.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                            linearLayout8.addView(textView10);
                            // The badge appears only when "is_vip" is true. A missing flag means
                            // no badge.
                            if (user.optBoolean("is_vip")) {
                                TextView textView11 = new TextView(inviteActivity);
                                textView11.setText("👑 VIP");
                                textView11.setTextSize(11.0f);
                                textView11.setTextColor(-2520552);
                                linearLayout8.addView(textView11);
                            }
                            TextView textView12 = new TextView(inviteActivity);
                            // Keeps at most the first 10 characters. A 16-character value is cut
                            // to 10, a 6-character one stays whole, and a missing value shows
                            // empty.
                            textView12.setText(user.optString("time", "").substring(0, Math.min(10, user.optString("time", "").length())));
                            textView12.setTextSize(10.5f);
                            textView12.setTextColor(-10193781);
                            LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(-2, -2);
                            timeParams.leftMargin = UiHelper.dp(8.0f);
                            textView12.setLayoutParams(timeParams);
                            linearLayout8.addView(textView12);
                            inviteActivity.container.addView(linearLayout8);
                        }
                    }
                }
                return;
        }
    }
}
