/*
 * Builds the help page entirely in code inside the container LinearLayout: a gradient contact
 * card, a list of collapsible FAQ items, and an about card with the installed version name and the
 * API base URL. The contact card goes in first with a tip line. An async "contact" request then
 * hands that tip and card to a ResponseHandler. createEntryRow builds a row with a round coloured
 * icon, title, subtitle and arrow. copyToClipboard copies a value and confirms with a toast.
 */
package com.peltarel.app;

import app.ui.ApiClient;
import app.ui.ResponseHandler;
import app.ui.ToggleTextClickListener;
import app.ui.UiHelper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import base.BaseActivity;

public class HelpActivity extends BaseActivity {
  public static final int DEFAULT_FLAGS = 0;
  public LinearLayout container;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_form);
    this.container = this.findViewById(R.id.form_layout);
    LinearLayout titleBar = this.findViewById(R.id.title_bar);
    titleBar.addView(UiHelper.createTitleBar(this, UiHelper.translate("帮助中心 / 客服")));
    // Clears whatever the layout placed in the container, so the page holds only the views built
    // below, in the order they are added.
    this.container.removeAllViews();
    LinearLayout contactCard = new LinearLayout(this);
    // Orientation 1 is LinearLayout.VERTICAL and 0 is HORIZONTAL. Gravity 16 is CENTER_VERTICAL.
    contactCard.setOrientation(1);
    GradientDrawable cardBackground = new GradientDrawable();
    cardBackground.setColors(new int[]{-14498466, -15818898});
    cardBackground.setOrientation(GradientDrawable.Orientation.TL_BR);
    cardBackground.setCornerRadius(UiHelper.dp(16.0F));
    contactCard.setBackground(cardBackground);
    contactCard.setElevation(UiHelper.dp(3.0F));
    contactCard.setPadding(UiHelper.dp(18.0F), UiHelper.dp(16.0F), UiHelper.dp(18.0F), UiHelper.dp(16.0F));
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the card spans the full width and takes its
    // height from its content.
    LayoutParams cardParams = new LayoutParams(-1, -2);
    cardParams.bottomMargin = UiHelper.dp(6.0F);
    contactCard.setLayoutParams(cardParams);
    LinearLayout titleRow = new LinearLayout(this);
    titleRow.setOrientation(0);
    titleRow.setGravity(16);
    TextView titleText = new TextView(this);
    titleText.setText(UiHelper.translate("联系客服"));
    titleText.setTextSize(16.0F);
    // Style 1 is Typeface.BOLD. A null family keeps the default font.
    titleText.setTypeface(null, 1);
    titleText.setTextColor(-1);
    // A zero width with weight 1 makes the title take all spare width, which pushes the hours text
    // to the right edge of the row.
    titleRow.addView(titleText, new LayoutParams(0, -2, 1.0F));
    TextView hoursText = new TextView(this);
    hoursText.setText(UiHelper.translate("在线时间 10:00 - 22:00"));
    hoursText.setTextSize(11.0F);
    hoursText.setTextColor(-1275068417);
    titleRow.addView(hoursText);
    contactCard.addView(titleRow);
    TextView tipText = new TextView(this);
    tipText.setText(UiHelper.translate("点击下方按钮即可一键复制 / 拉起聊天，问题会尽快回复"));
    tipText.setTextSize(11.5F);
    tipText.setTextColor(-855638017);
    tipText.setPadding(0, UiHelper.dp(6.0F), 0, UiHelper.dp(4.0F));
    contactCard.addView(tipText);
    this.container.addView(contactCard);
    // The contact entries are filled in once the server answers
    ApiClient.getAsync("contact", null, false, new ResponseHandler(this, tipText, contactCard));
    this.container.addView(UiHelper.createSectionHeader(this, UiHelper.translate("常见问题")));
    // Each call appends to the container, so the questions appear in this order under the header
    // just added.
    this.addFaqItem(UiHelper.translate("怎么开通会员？"), UiHelper.translate("在「我的」页使用激活码开通/续费；也可以联系客服购买。开通后立即生效，全站 VIP 内容畅看。"));
    this.addFaqItem(UiHelper.translate("视频播放不了/卡顿？"), UiHelper.translate("稍等几秒系统会自动切换备用线路；建议 Wi-Fi 或信号良好时观看，画质更流畅。仍无法播放请联系客服反馈片名。"));
    this.addFaqItem(UiHelper.translate("有声书为什么打不开？"), UiHelper.translate("有声书是钻石会员专享内容，使用钻石会员激活码或联系客服开通后即可收听全部章节。"));
    this.addFaqItem(UiHelper.translate("免费试看多久？"), UiHelper.translate("VIP 影片可免费试看 120 秒，开通会员后可观看完整内容。"));
    this.addFaqItem(UiHelper.translate("邀请码怎么用？"), UiHelper.translate("把「邀请好友」里的邀请码发给好友，好友注册时填入，双方都能拿奖励。"));
    this.addFaqItem(UiHelper.translate("怎么投稿？"), UiHelper.translate("联系客服了解投稿规则，审核通过后上架，别人购买你的作品你有金币收益。"));
    this.container.addView(UiHelper.createSectionHeader(this, UiHelper.translate("关于我们")));
    LinearLayout aboutCard = new LinearLayout(this);
    aboutCard.setOrientation(1);
    aboutCard.setBackgroundResource(2131230811);
    aboutCard.setPadding(UiHelper.dp(16.0F), UiHelper.dp(14.0F), UiHelper.dp(16.0F), UiHelper.dp(14.0F));
    TextView versionText = new TextView(this);
    StringBuilder versionBuilder = new StringBuilder();
    versionBuilder.append("Esel App v");
    // Starts empty so the label still reads cleanly if the lookup fails.
    String versionName = "";

    try {
      // getPackageInfo throws if the package name is not found. The empty catch keeps the page
      // building without a version.
      versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
    } catch (Exception e) {
    }

    versionBuilder.append(versionName);
    versionText.setText(versionBuilder.toString());
    versionText.setTextSize(13.0F);
    versionText.setTypeface(null, 1);
    versionText.setTextColor(UiHelper.getPrimaryTextColor());
    aboutCard.addView(versionText);
    TextView aboutText = new TextView(this);
    StringBuilder aboutBuilder = new StringBuilder();
    aboutBuilder.append(UiHelper.translate("官网地址："));
    // The base URL comes from ApiClient at runtime and is shown as plain text, not as a link.
    aboutBuilder.append(ApiClient.getBaseUrl());
    aboutBuilder.append(UiHelper.translate("\nApp 与网页共用同一账号、同一会员、同一收藏记录。"));
    aboutText.setText(aboutBuilder.toString());
    aboutText.setTextSize(11.5F);
    aboutText.setTextColor(UiHelper.getMutedColor());
    // No extra spacing, with a 1.4 multiplier: a 10px line pitch becomes 14px.
    aboutText.setLineSpacing(0.0F, 1.4F);
    LayoutParams aboutParams = new LayoutParams(-2, -2);
    aboutParams.topMargin = UiHelper.dp(6.0F);
    aboutText.setLayoutParams(aboutParams);
    aboutCard.addView(aboutText);
    this.container.addView(aboutCard);
  }

  /**
   * Returns a row that is not yet attached to any parent and has touch feedback but no click
   * listener. The caller must add it to a layout and give it an action. The color argument fills
   * only the icon circle. Title and subtitle text colours are fixed.
   */
  public final LinearLayout createEntryRow(String title, int color, String subtitle) {
    LinearLayout row = new LinearLayout(this);
    row.setOrientation(0);
    row.setGravity(16);
    row.setPadding(UiHelper.dp(10.0F), UiHelper.dp(8.0F), UiHelper.dp(10.0F), UiHelper.dp(8.0F));
    LayoutParams rowParams = new LayoutParams(-1, -2);
    rowParams.topMargin = UiHelper.dp(8.0F);
    row.setLayoutParams(rowParams);
    FrameLayout iconFrame = new FrameLayout(this);
    LayoutParams iconParams = new LayoutParams(UiHelper.dp(34.0F), UiHelper.dp(34.0F));
    iconParams.rightMargin = UiHelper.dp(10.0F);
    iconFrame.setLayoutParams(iconParams);
    GradientDrawable iconBackground = new GradientDrawable();
    iconBackground.setColor(color);
    // Shape 1 is GradientDrawable.OVAL. On the equal 34 by 34 frame it draws a circle.
    iconBackground.setShape(1);
    iconFrame.setBackground(iconBackground);
    TextView iconText = new TextView(this);
    iconText.setText("💬");
    iconText.setGravity(17);
    iconText.setTextSize(14.0F);
    // Filling the frame with gravity 17 (CENTER) keeps the emoji centred in the circle.
    iconText.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    iconFrame.addView(iconText);
    row.addView(iconFrame);
    LinearLayout textColumn = new LinearLayout(this);
    textColumn.setOrientation(1);
    // A zero width with weight 1 lets the text column fill the space between the icon and the
    // trailing arrow.
    textColumn.setLayoutParams(new LayoutParams(0, -2, 1.0F));
    TextView titleText = new TextView(this);
    titleText.setText(title);
    titleText.setTextSize(13.5F);
    titleText.setTypeface(null, 1);
    titleText.setTextColor(-1);
    textColumn.addView(titleText);
    TextView subtitleText = new TextView(this);
    subtitleText.setText(subtitle);
    subtitleText.setTextSize(11.5F);
    subtitleText.setTextColor(-855638017);
    textColumn.addView(subtitleText);
    row.addView(textColumn);
    TextView arrowText = new TextView(this);
    arrowText.setText("›");
    arrowText.setTextSize(18.0F);
    arrowText.setTypeface(null, 1);
    arrowText.setTextColor(-1275068417);
    row.addView(arrowText);
    UiHelper.bindTouchFeedback(row);
    return row;
  }

  // Adds a collapsible question; tapping it shows or hides the answer
  public final void addFaqItem(String question, String answer) {
    LinearLayout item = new LinearLayout(this);
    item.setOrientation(1);
    item.setBackgroundResource(2131230811);
    item.setPadding(UiHelper.dp(16.0F), UiHelper.dp(13.0F), UiHelper.dp(16.0F), UiHelper.dp(13.0F));
    LayoutParams itemParams = new LayoutParams(-1, -2);
    itemParams.bottomMargin = UiHelper.dp(8.0F);
    item.setLayoutParams(itemParams);
    LinearLayout headerRow = new LinearLayout(this);
    headerRow.setOrientation(0);
    headerRow.setGravity(16);
    TextView questionText = new TextView(this);
    questionText.setText(question);
    questionText.setTextSize(13.5F);
    questionText.setTypeface(null, 1);
    questionText.setTextColor(UiHelper.getPrimaryTextColor());
    headerRow.addView(questionText, new LayoutParams(0, -2, 1.0F));
    TextView toggleText = new TextView(this);
    toggleText.setText("＋");
    toggleText.setTextSize(14.0F);
    toggleText.setTypeface(null, 1);
    toggleText.setTextColor(-878336);
    headerRow.addView(toggleText);
    item.addView(headerRow);
    TextView answerText = new TextView(this);
    answerText.setText(answer);
    answerText.setTextSize(12.5F);
    answerText.setTextColor(-9735552);
    answerText.setLineSpacing(0.0F, 1.45F);
    LayoutParams answerParams = new LayoutParams(-2, -2);
    answerParams.topMargin = UiHelper.dp(8.0F);
    answerText.setLayoutParams(answerParams);
    // GONE, so a collapsed answer takes no space in the list.
    answerText.setVisibility(View.GONE);
    item.addView(answerText);
    UiHelper.bindTouchFeedback(item);
    item.setOnClickListener(new ToggleTextClickListener(answerText, toggleText, 1));
    this.container.addView(item);
  }

  /**
   * The clip is always labelled "contact". The label argument appears only in the toast text. Any
   * failure, such as a missing clipboard service, is swallowed, and then no toast is shown.
   */
  public final void copyToClipboard(String value, String label) {
    try {
      // "clipboard" is the value of Context.CLIPBOARD_SERVICE.
      ClipboardManager clipboard = (ClipboardManager)this.getSystemService("clipboard");
      clipboard.setPrimaryClip(ClipData.newPlainText("contact", value));
      StringBuilder message = new StringBuilder();
      message.append(label);
      message.append(UiHelper.translate(" 已复制："));
      message.append(value);
      UiHelper.showToast(message.toString());
    } catch (Exception e) {
    }
  }
}
