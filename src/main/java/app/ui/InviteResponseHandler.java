/*
 * Builds the invite screen from two server responses, using one callback class whose mode picks
 * the branch. Mode 0 reads the user's invite summary and stores the code and reward amounts on the
 * activity. It then appends a header card, a QR card, a button row and a steps card to the
 * activity's container, in that order. It ends by requesting "my_invited_users" with a new mode-1
 * handler, so the invited-user list can only appear below the steps card, after the first response
 * has rendered. Every mode other than 0 takes the list branch, and the activity fields set here
 * are read again later by the click listeners.
 */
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
 * Each instance serves one response, and its mode is fixed at construction.
 */
public final class InviteResponseHandler implements JsonCallback {
    private final InviteActivity activity;
    /**
     * A value of 0 selects the invite-summary branch; any other value selects the invited-user
     * list branch.
     */
    private final int type;

    public InviteResponseHandler(InviteActivity inviteActivity, int type) {
        this.type = type;
        this.activity = inviteActivity;
    }

    @Override
    public final void onResponse(JSONObject response) {
        InviteActivity inviteActivity = this.activity;
        switch (this.type) {
            case 0:
                // optBoolean gives false when "ok" is missing or not a boolean, so such a reply
                // takes the failure path. That path shows the server's "msg", or the translated
                // prompt when "msg" is absent, and adds nothing to the container.
                if (!response.optBoolean("ok")) {
                    UiHelper.showToast(response.optString("msg", UiHelper.translate("请先登录")));
                } else {
                    // This is stored on the activity before any view is built, because the copy
                    // button, the poster and the share text read inviteCode from there. A missing
                    // code becomes the empty string.
                    inviteActivity.inviteCode = response.optString("invite_code", "");
                    int inviteCount = response.optInt("invite_count", 0);
                    JSONObject earnings = response.optJSONObject("earnings");
                    JSONObject config = response.optJSONObject("config");
                    // A missing "earnings" object gives 0 for both totals. For example, a reply of
                    // {"ok":true} alone shows 0 coins and 0 VIP days in the stat rows.
                    long earnedCoins = earnings == null ? 0L : earnings.optLong("coins", 0L);
                    long earnedVipDays = earnings == null ? 0L : earnings.optLong("vip_days", 0L);
                    // Without "config", rewardCoins and rewardVipDays keep whatever values the activity
                    // already holds.
                    if (config != null) {
                        try {
                            // The lookup tries "reward_coins", then "coins", then "20". For
                            // example, config {"coins":50} gives rewardCoins 50, because optString
                            // renders numbers as text. A value that does not parse leaves rewardCoins
                            // unchanged.
                            inviteActivity.rewardCoins = Long.parseLong(config.optString("reward_coins", config.optString("coins", "20")));
                        } catch (Exception ignored) {
                        }
                        try {
                            // The VIP days use the same fallback: "reward_vip_days", then
                            // "vip_days", then "3". An unparsable value leaves rewardVipDays
                            // unchanged.
                            inviteActivity.rewardVipDays = Long.parseLong(config.optString("reward_vip_days", config.optString("vip_days", "3")));
                        } catch (Exception ignored) {
                        }
                    }
                    // The URL is built only from inviteCode, so an empty code yields a URL ending
                    // in "invite=". The same string feeds the QR image and both share listeners.
                    String inviteUrl = ApiClient.getBaseUrl() + "/register.php?invite=" + inviteActivity.inviteCode;
                    // This is a vertical card (orientation 1) with 6dp elevation that holds the
                    // headline, the reward text, the code box and the three stat rows.
                    LinearLayout headerCard = new LinearLayout(inviteActivity);
                    headerCard.setOrientation(1);
                    headerCard.setBackgroundResource(2131230838);
                    headerCard.setElevation(UiHelper.dp(6.0f));
                    headerCard.setPadding(UiHelper.dp(16.0f), UiHelper.dp(18.0f), UiHelper.dp(16.0f), UiHelper.dp(16.0f));
                    inviteActivity.container.addView(headerCard);
                    TextView headlineText = new TextView(inviteActivity);
                    headlineText.setText(UiHelper.translate("邀请好友 · 双方得礼"));
                    headlineText.setTextSize(18.0f);
                    headlineText.setTypeface(null, Typeface.BOLD);
                    headlineText.setTextColor(-1);
                    headerCard.addView(headlineText);
                    TextView rewardText = new TextView(inviteActivity);
                    // This text reads rewardVipDays and rewardCoins after the config parsing
                    // above. It shows the values just parsed or, without config, whatever the
                    // activity already held.
                    rewardText.setText(UiHelper.translate("好友用你的邀请码注册，双方各得黄金会员 ") + inviteActivity.rewardVipDays + UiHelper.translate(" 天 + ") + inviteActivity.rewardCoins + UiHelper.translate(" 金币，上不封顶。"));
                    rewardText.setTextSize(12.0f);
                    rewardText.setTextColor(-855638017);
                    rewardText.setLineSpacing(0.0f, 1.3f);
                    LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(-1, -2);
                    descParams.topMargin = UiHelper.dp(6.0f);
                    rewardText.setLayoutParams(descParams);
                    headerCard.addView(rewardText);
                    // This is a horizontal row (orientation 0), centred vertically (gravity 16),
                    // with a dashed rounded outline. The stroke's last two arguments set the dash
                    // width to 4dp and the gap to 3dp.
                    LinearLayout codeBox = new LinearLayout(inviteActivity);
                    codeBox.setOrientation(0);
                    codeBox.setGravity(16);
                    GradientDrawable codeBoxBackground = new GradientDrawable();
                    codeBoxBackground.setColor(536870911);
                    codeBoxBackground.setCornerRadius(UiHelper.dp(12.0f));
                    codeBoxBackground.setStroke(UiHelper.dp(1.0f), -1929379841, UiHelper.dp(4.0f), UiHelper.dp(3.0f));
                    codeBox.setBackground(codeBoxBackground);
                    // The height is fixed at 58dp and the padding is horizontal only, so the code
                    // column and the copy button centre within that height.
                    LinearLayout.LayoutParams codeBoxParams = new LinearLayout.LayoutParams(-1, UiHelper.dp(58.0f));
                    codeBoxParams.topMargin = UiHelper.dp(12.0f);
                    codeBox.setLayoutParams(codeBoxParams);
                    codeBox.setPadding(UiHelper.dp(12.0f), 0, UiHelper.dp(8.0f), 0);
                    LinearLayout codeColumn = new LinearLayout(inviteActivity);
                    codeColumn.setOrientation(1);
                    TextView codeLabel = new TextView(inviteActivity);
                    codeLabel.setText(UiHelper.translate("我的邀请码"));
                    codeLabel.setTextSize(10.0f);
                    codeLabel.setTextColor(-1275068417);
                    codeColumn.addView(codeLabel);
                    TextView codeText = new TextView(inviteActivity);
                    codeText.setText(inviteActivity.inviteCode);
                    codeText.setTextSize(21.0f);
                    codeText.setTypeface(null, Typeface.BOLD);
                    codeText.setTextColor(-1);
                    codeText.setLetterSpacing(0.14f);
                    codeColumn.addView(codeText);
                    // Width 0 with weight 1 lets the code column take all the width the copy
                    // button leaves. That keeps the button at the right end at its natural size.
                    codeBox.addView(codeColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    TextView copyButton = new TextView(inviteActivity);
                    copyButton.setText(UiHelper.translate("复制"));
                    copyButton.setTextSize(12.5f);
                    copyButton.setTypeface(null, Typeface.BOLD);
                    copyButton.setTextColor(-13730570);
                    GradientDrawable copyButtonBackground = new GradientDrawable();
                    copyButtonBackground.setColor(-1);
                    copyButtonBackground.setCornerRadius(UiHelper.dp(11.0f));
                    copyButton.setBackground(copyButtonBackground);
                    copyButton.setGravity(17);
                    copyButton.setPadding(UiHelper.dp(16.0f), UiHelper.dp(8.0f), UiHelper.dp(16.0f), UiHelper.dp(8.0f));
                    // Mode 2 of ActionClickListener3 handles the copy button.
                    copyButton.setOnClickListener(new ActionClickListener3(inviteActivity, 2));
                    codeBox.addView(copyButton);
                    headerCard.addView(codeBox);
                    // These are three stat rows from the activity's createStatRow, each with a
                    // label, a value string and a unit suffix. The values come from invite_count
                    // and the two earnings totals read above.
                    headerCard.addView(inviteActivity.createStatRow(UiHelper.translate("已邀请"), String.valueOf(inviteCount), UiHelper.translate(" 人")));
                    headerCard.addView(inviteActivity.createStatRow(UiHelper.translate("累计奖励"), String.valueOf(earnedCoins), UiHelper.translate(" 金币")));
                    headerCard.addView(inviteActivity.createStatRow(UiHelper.translate("累计"), String.valueOf(earnedVipDays), UiHelper.translate(" 天会员")));
                    // This vertical card centres its children horizontally (gravity 1), so the QR
                    // image and the hint line up in the middle.
                    LinearLayout qrCard = new LinearLayout(inviteActivity);
                    qrCard.setOrientation(1);
                    qrCard.setGravity(1);
                    qrCard.setBackgroundResource(2131230811);
                    qrCard.setPadding(UiHelper.dp(14.0f), UiHelper.dp(16.0f), UiHelper.dp(14.0f), UiHelper.dp(14.0f));
                    LinearLayout.LayoutParams qrCardParams = new LinearLayout.LayoutParams(-1, -2);
                    qrCardParams.topMargin = UiHelper.dp(10.0f);
                    qrCard.setLayoutParams(qrCardParams);
                    // The QR code encodes inviteUrl at a bitmap size of 480 and is shown 170dp
                    // square. When createQrBitmap returns null, the card holds only the hint text.
                    Bitmap qrBitmap = UiHelper.createQrBitmap(480, inviteUrl);
                    if (qrBitmap != null) {
                        ImageView qrImage = new ImageView(inviteActivity);
                        qrImage.setImageBitmap(qrBitmap);
                        LinearLayout.LayoutParams qrImageParams = new LinearLayout.LayoutParams(UiHelper.dp(170.0f), UiHelper.dp(170.0f));
                        qrImageParams.gravity = 1;
                        qrImage.setLayoutParams(qrImageParams);
                        qrCard.addView(qrImage);
                    }
                    TextView qrHint = new TextView(inviteActivity);
                    qrHint.setText(UiHelper.translate("扫码下载 App · 自动填入邀请码"));
                    qrHint.setTextSize(11.0f);
                    qrHint.setTextColor(UiHelper.getMutedColor());
                    LinearLayout.LayoutParams qrHintParams = new LinearLayout.LayoutParams(-2, -2);
                    qrHintParams.topMargin = UiHelper.dp(10.0f);
                    qrHint.setLayoutParams(qrHintParams);
                    qrCard.addView(qrHint);
                    inviteActivity.container.addView(qrCard);
                    LinearLayout buttonRow = new LinearLayout(inviteActivity);
                    buttonRow.setOrientation(0);
                    LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(-1, -2);
                    buttonRowParams.topMargin = UiHelper.dp(10.0f);
                    buttonRow.setLayoutParams(buttonRowParams);
                    TextView posterButton = new TextView(inviteActivity);
                    posterButton.setText(UiHelper.translate("⬇ 保存邀请海报"));
                    posterButton.setTextSize(13.0f);
                    posterButton.setTypeface(null, Typeface.BOLD);
                    posterButton.setTextColor(-1);
                    posterButton.setGravity(17);
                    posterButton.setBackgroundResource(2131230814);
                    // Both buttons use width 0 with weight 1 and have a fixed 10dp spacer view
                    // between them, so they split the rest of the row equally.
                    posterButton.setLayoutParams(new LinearLayout.LayoutParams(0, UiHelper.dp(44.0f), 1.0f));
                    // Mode 0 of InviteShareListener opens the poster dialog, and mode 1 below
                    // sends the share text. Both receive the same inviteUrl.
                    posterButton.setOnClickListener(new InviteShareListener(inviteActivity, inviteUrl, 0));
                    buttonRow.addView(posterButton);
                    View buttonGap = new View(inviteActivity);
                    buttonGap.setLayoutParams(new LinearLayout.LayoutParams(UiHelper.dp(10.0f), 1));
                    buttonRow.addView(buttonGap);
                    TextView shareButton = new TextView(inviteActivity);
                    shareButton.setText(UiHelper.translate("分享好友"));
                    shareButton.setTextSize(13.0f);
                    shareButton.setTypeface(null, Typeface.BOLD);
                    shareButton.setTextColor(UiHelper.getPrimaryTextColor());
                    shareButton.setGravity(17);
                    shareButton.setBackgroundResource(2131230873);
                    shareButton.setLayoutParams(new LinearLayout.LayoutParams(0, UiHelper.dp(44.0f), 1.0f));
                    shareButton.setOnClickListener(new InviteShareListener(inviteActivity, inviteUrl, 1));
                    buttonRow.addView(shareButton);
                    inviteActivity.container.addView(buttonRow);
                    LinearLayout stepsCard = new LinearLayout(inviteActivity);
                    stepsCard.setOrientation(1);
                    stepsCard.setBackgroundResource(2131230811);
                    stepsCard.setPadding(UiHelper.dp(14.0f), UiHelper.dp(13.0f), UiHelper.dp(14.0f), UiHelper.dp(13.0f));
                    LinearLayout.LayoutParams stepsCardParams = new LinearLayout.LayoutParams(-1, -2);
                    stepsCardParams.topMargin = UiHelper.dp(10.0f);
                    stepsCard.setLayoutParams(stepsCardParams);
                    String sectionTitle = UiHelper.translate("如何邀请");
                    LinearLayout stepsHeader = new LinearLayout(inviteActivity);
                    stepsHeader.setOrientation(0);
                    stepsHeader.setGravity(16);
                    // A 3dp by 13dp rounded bar with a 7dp right margin sits to the left of the
                    // section title.
                    View accentBar = new View(inviteActivity);
                    GradientDrawable accentBackground = new GradientDrawable();
                    accentBackground.setColor(-13730570);
                    accentBackground.setCornerRadius(UiHelper.dp(2.0f));
                    accentBar.setBackground(accentBackground);
                    LinearLayout.LayoutParams accentParams = new LinearLayout.LayoutParams(UiHelper.dp(3.0f), UiHelper.dp(13.0f));
                    accentParams.rightMargin = UiHelper.dp(7.0f);
                    accentBar.setLayoutParams(accentParams);
                    stepsHeader.addView(accentBar);
                    TextView stepsTitle = new TextView(inviteActivity);
                    stepsTitle.setText(sectionTitle);
                    stepsTitle.setTextSize(14.0f);
                    stepsTitle.setTypeface(null, Typeface.BOLD);
                    stepsTitle.setTextColor(UiHelper.getPrimaryTextColor());
                    stepsHeader.addView(stepsTitle);
                    stepsCard.addView(stepsHeader);
                    // These params are set after the header was added to the card, and the 8dp
                    // bottom margin still separates it from the first step row.
                    LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-2, -2);
                    headerParams.bottomMargin = UiHelper.dp(8.0f);
                    stepsHeader.setLayoutParams(headerParams);
                    // createRankRow takes a title, a step number and a subtitle, and the numbers 1
                    // to 3 order the steps.
                    stepsCard.addView(inviteActivity.createRankRow(UiHelper.translate("分享专属海报或链接"), 1, UiHelper.translate("一键保存 / 分享到微信、Telegram 等")));
                    stepsCard.addView(inviteActivity.createRankRow(UiHelper.translate("好友注册时填写你的邀请码"), 2, UiHelper.translate("扫码下载可自动填入，无需手输")));
                    // Step 3 repeats the reward amounts, so it shows the same numbers as the
                    // header text.
                    stepsCard.addView(inviteActivity.createRankRow(UiHelper.translate("双方各得 ") + inviteActivity.rewardVipDays + UiHelper.translate(" 天黄金会员 + ") + inviteActivity.rewardCoins + UiHelper.translate(" 金币"), 3, UiHelper.translate("奖励立即到账，可在「我的」查看")));
                    inviteActivity.container.addView(stepsCard);
                    // The list is requested only after the summary succeeded and its cards are
                    // attached, so the list section lands after the steps card. The mode-1 handler
                    // gets the activity and nothing else from this handler.
                    ApiClient.getAsync("my_invited_users", null, true, new InviteResponseHandler(inviteActivity, 1));
                }
                return;
            default:
                // A missing or empty "list" adds nothing, not even the section header.
                JSONArray users = response.optJSONArray("list");
                if (users != null && users.length() != 0) {
                    // The count comes from users.length(), which includes entries skipped below.
                    // For example, a list of three where one entry is not an object shows "(3)"
                    // above two rows.
                    inviteActivity.container.addView(UiHelper.createSectionHeader(inviteActivity, UiHelper.translate("邀请的会员（") + users.length() + "）"));
                    for (int index = 0; index < users.length(); index++) {
                        JSONObject user = users.optJSONObject(index);
                        if (user != null) {
                            LinearLayout userRow = new LinearLayout(inviteActivity);
                            userRow.setOrientation(0);
                            userRow.setGravity(16);
                            userRow.setBackgroundResource(2131230811);
                            userRow.setPadding(UiHelper.dp(14.0f), UiHelper.dp(11.0f), UiHelper.dp(14.0f), UiHelper.dp(11.0f));
                            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                            rowParams.bottomMargin = UiHelper.dp(7.0f);
                            userRow.setLayoutParams(rowParams);
                            TextView nameText = new TextView(inviteActivity);
                            // Missing fields become empty strings, so a user with no nickname
                            // shows only the uid inside full-width brackets.
                            nameText.setText(user.optString("nickname", "") + "（" + user.optString("uid", "") + "）");
                            nameText.setTextSize(13.0f);
                            nameText.setTextColor(UiHelper.getPrimaryTextColor());
                            nameText.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                            userRow.addView(nameText);
                            // The badge is placed between the weighted name and the time text, and
                            // only when "is_vip" is true.
                            if (user.optBoolean("is_vip")) {
                                TextView vipBadge = new TextView(inviteActivity);
                                vipBadge.setText("👑 VIP");
                                vipBadge.setTextSize(11.0f);
                                vipBadge.setTextColor(-2520552);
                                userRow.addView(vipBadge);
                            }
                            TextView timeText = new TextView(inviteActivity);
                            // This keeps at most the first ten characters of "time", and Math.min
                            // stops substring from throwing on shorter values. A 19-character
                            // value shows its first 10 characters, and a 4-character value shows
                            // all 4.
                            timeText.setText(user.optString("time", "").substring(0, Math.min(10, user.optString("time", "").length())));
                            timeText.setTextSize(10.5f);
                            timeText.setTextColor(-10193781);
                            LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(-2, -2);
                            timeParams.leftMargin = UiHelper.dp(8.0f);
                            timeText.setLayoutParams(timeParams);
                            userRow.addView(timeText);
                            inviteActivity.container.addView(userRow);
                        }
                    }
                }
                return;
        }
    }
}
