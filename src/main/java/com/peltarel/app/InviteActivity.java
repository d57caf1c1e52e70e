/*
 * Shows the invite-friends page. onCreate only adds a title bar and clears the container, then
 * posts "my_invite_info" and leaves the rest of the page to an InviteResponseHandler on this
 * activity. createRankRow and createStatRow return detached rows for that content. inviteCode,
 * rewardCoins and rewardVipDays start as an empty code, 20 and 3, and nothing in this class changes them.
 */
package com.peltarel.app;

import app.ui.ApiClient;
import app.ui.InviteResponseHandler;
import app.ui.UiHelper;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import base.BaseActivity;

public class InviteActivity extends BaseActivity {
  public static final int DEFAULT_FLAGS = 0;
  public LinearLayout container;

  public String inviteCode = "";
  public long rewardCoins = 20L;
  public long rewardVipDays = 3L;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reuses the help page's layout, so the container and header are looked up by the same ids.
    this.setContentView(R.layout.activity_form);
    this.container = this.findViewById(R.id.form_layout);
    LinearLayout header = this.findViewById(R.id.title_bar);
    header.addView(UiHelper.createTitleBar(this, UiHelper.translate("🎁 邀请好友")));
    // Until the invite response is handled, the page shows only the title bar.
    this.container.removeAllViews();
    // The page content is built once the invite info arrives
    ApiClient.getAsync("my_invite_info", null, true, new InviteResponseHandler(this, 0));
  }

  /**
   * Builds a row with a numbered circular badge beside a bold title and a muted description. The
   * rank is printed as given, with no range check.
   */
  public final LinearLayout createRankRow(String title, int rank, String description) {
    LinearLayout row = new LinearLayout(this);
    row.setOrientation(0);
    // Gravity 48 is TOP, so the badge lines up with the title even when the description wraps over
    // several lines.
    row.setGravity(48);
    row.setPadding(0, UiHelper.dp(6.0F), 0, UiHelper.dp(6.0F));
    TextView rankText = new TextView(this);
    rankText.setText(String.valueOf(rank));
    rankText.setTextSize(12.0F);
    rankText.setTypeface(null, 1);
    rankText.setTextColor(-1);
    rankText.setGravity(17);
    GradientDrawable rankBackground = new GradientDrawable();
    rankBackground.setColor(-13730570);
    // With shape 1 (OVAL) on the 22 by 22 badge, the number sits in a circle.
    rankBackground.setShape(1);
    rankText.setBackground(rankBackground);
    LayoutParams rankParams = new LayoutParams(UiHelper.dp(22.0F), UiHelper.dp(22.0F));
    rankParams.rightMargin = UiHelper.dp(11.0F);
    rankText.setLayoutParams(rankParams);
    row.addView(rankText);
    LinearLayout textColumn = new LinearLayout(this);
    textColumn.setOrientation(1);
    TextView titleText = new TextView(this);
    titleText.setText(title);
    titleText.setTextSize(13.0F);
    titleText.setTypeface(null, 1);
    titleText.setTextColor(UiHelper.getPrimaryTextColor());
    textColumn.addView(titleText);
    TextView descriptionText = new TextView(this);
    descriptionText.setText(description);
    descriptionText.setTextSize(11.0F);
    descriptionText.setTextColor(UiHelper.getMutedColor());
    LayoutParams descriptionParams = new LayoutParams(-2, -2);
    descriptionParams.topMargin = UiHelper.dp(3.0F);
    descriptionText.setLayoutParams(descriptionParams);
    textColumn.addView(descriptionText);
    // A zero width with weight 1 makes the text column take the rest of the row beside the badge.
    row.addView(textColumn, new LayoutParams(0, -2, 1.0F));
    return row;
  }

  /**
   * Builds a label followed by a bold value, with no weights, so both sit at the left of the row.
   */
  public final LinearLayout createStatRow(String label, String value, String suffix) {
    LinearLayout row = new LinearLayout(this);
    row.setOrientation(0);
    row.setGravity(16);
    LayoutParams rowParams = new LayoutParams(-1, -2);
    rowParams.topMargin = UiHelper.dp(10.0F);
    row.setLayoutParams(rowParams);
    TextView labelText = new TextView(this);
    labelText.setText(label);
    labelText.setTextSize(11.5F);
    labelText.setTextColor(-1275068417);
    row.addView(labelText);
    TextView valueText = new TextView(this);
    // Two spaces separate label and value, and the suffix is appended directly: value "5" with
    // suffix "/20" shows "  5/20".
    valueText.setText("  " + value + suffix);
    valueText.setTextSize(13.0F);
    valueText.setTypeface(null, 1);
    valueText.setTextColor(-1);
    row.addView(valueText);
    return row;
  }
}
