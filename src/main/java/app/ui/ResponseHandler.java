/*
 * Fills in one of four screens when a JSON reply arrives, picking the branch by mode and casting
 * host, view and extra to the types that branch needs. Mode 0 shows up to ten related items, other
 * than the current content, in a detail screen's list. Mode 1 builds support-contact rows on a
 * help screen. Mode 2 tops up a player's queue to twelve items, and any other mode rebuilds the
 * withdraw form and its record history. Objects that don't match the mode fail with a
 * ClassCastException when the reply is handled, not when the handler is built.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.peltarel.app.DetailActivity;
import com.peltarel.app.HelpActivity;
import com.peltarel.app.R;
import com.peltarel.app.VideoPlayerActivity;
import com.peltarel.app.WithdrawActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResponseHandler implements JsonCallback {
    // Selects which screen's response this handler fills in
    public final int mode;
    /**
     * Cast in onResponse to the activity each mode expects: DetailActivity for 0, HelpActivity for
     * 1, VideoPlayerActivity for 2, WithdrawActivity otherwise.
     */
    public final AppCompatActivity host;
    /**
     * The target widget for modes 0 to 2: a RecyclerView, or the tips TextView for mode 1. The
     * withdraw branch never reads it.
     */
    public final Object view;
    /**
     * Mode-specific companion object: the section layout hidden with the list in mode 0, the
     * contact-row container in mode 1, or the shared queue array in mode 2. In the default branch
     * it is the withdraw config, and null there counts as disabled.
     */
    public final Object extra;

    /**
     * Callers must pair the mode with matching objects. Mode 0 takes a RecyclerView and a
     * LinearLayout, mode 2 a RecyclerView and a JSONArray queue, and any other mode a JSONObject
     * config (the records come in the reply itself).
     */
    public ResponseHandler(AppCompatActivity host, Object extra, Object view, int mode) {
        this.mode = mode;
        this.host = host;
        this.extra = extra;
        this.view = view;
    }

    /**
     * Help-screen form that fixes mode 1, so the tips TextView and contact container match the
     * branch that casts them.
     */
    public ResponseHandler(HelpActivity host, TextView view, LinearLayout extra) {
        this.mode = 1;
        this.host = host;
        this.view = view;
        this.extra = extra;
    }

    @Override
    public final void onResponse(JSONObject resp) {
        // Fields are copied to locals once, and each case gives them its own meaning by casting.
        Object view = this.view;
        Object extra = this.extra;
        AppCompatActivity host = this.host;
        switch (mode) {
            case 0:
                DetailActivity detailActivity = (DetailActivity) host;
                JSONArray itemsArray = resp.optJSONArray("items");
                LinearLayout moreWatchLayout = (LinearLayout) extra;
                RecyclerView moreWatchList = (RecyclerView) view;
                // A missing or empty items array hides both the heading layout and the list, so no
                // empty section is shown.
                if (itemsArray == null || itemsArray.length() == 0) {
                    moreWatchLayout.setVisibility(View.GONE);
                    moreWatchList.setVisibility(View.GONE);
                    return;
                }
                // Build list of other contents (exclude current content)
                JSONArray otherContents = new JSONArray();
                // Stops at ten kept items or at the end of the array. An item without an id counts
                // as -1, so it is kept unless contentId is itself -1, and entries that are not
                // objects are skipped. For example, ids [5,7,9] with contentId 7 keep 5 and 9.
                for (int index = 0; index < itemsArray.length() && otherContents.length() < 10; index++) {
                    JSONObject item = itemsArray.optJSONObject(index);
                    if (item != null && item.optInt("id", -1) != detailActivity.contentId) {
                        otherContents.put(item);
                    }
                }
                // Reached when every entry was either the current content or not an object.
                if (otherContents.length() == 0) {
                    moreWatchLayout.setVisibility(View.GONE);
                    moreWatchList.setVisibility(View.GONE);
                    return;
                }
                // The adapter gets the filtered copy, so the current content never appears in this
                // list.
                EpisodeAdapter adapter = new EpisodeAdapter(detailActivity, otherContents, 0);
                moreWatchList.setAdapter(adapter);
                return;

            case 1:
                HelpActivity helpActivity = (HelpActivity) host;
                // When ok is false or absent, nothing is changed: the tips view keeps its text and
                // the container stays empty.
                if (resp.optBoolean("ok")) {
                    String qq = resp.optString("qq", "");
                    String wechat = resp.optString("wechat", "");
                    String tips = resp.optString("tips", "");
                    // Empty tips leave whatever text the view already shows.
                    if (!tips.isEmpty()) {
                        ((TextView) view).setText(tips);
                    }
                    LinearLayout entriesLayout = (LinearLayout) extra;
                    // With neither contact configured, one placeholder line is added in place of
                    // the rows.
                    if (qq.isEmpty() && wechat.isEmpty()) {
                        TextView empty = new TextView(helpActivity);
                        empty.setText(UiHelper.translate("暂未配置客服联系方式"));
                        empty.setTextSize(12.5f);
                        empty.setTextColor(-1);
                        empty.setAlpha(0.9f);
                        empty.setPadding(0, UiHelper.dp(6.0f), 0, 0);
                        entriesLayout.addView(empty);
                    }
                    // Each configured contact gets its own row. The last ContactClickListener
                    // argument is 0 on the qq row and 1 on the wechat row, so the listener can
                    // tell the channels apart.
                    if (!qq.isEmpty()) {
                        View qqEntry = helpActivity.createEntryRow(UiHelper.translate("QQ 客服"), -15550475, qq);
                        qqEntry.setOnClickListener(new ContactClickListener(helpActivity, qq, 0));
                        entriesLayout.addView(qqEntry);
                    }
                    if (!wechat.isEmpty()) {
                        View wechatEntry = helpActivity.createEntryRow(UiHelper.translate("微信客服"), -14498466, wechat);
                        wechatEntry.setOnClickListener(new ContactClickListener(helpActivity, wechat, 1));
                        entriesLayout.addView(wechatEntry);
                    }
                }
                return;

            case 2:
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) host;
                JSONArray items = resp.optJSONArray("items");
                JSONArray queue = (JSONArray) extra;
                RecyclerView playlistRecyclerView = (RecyclerView) view;
                if (items != null) {
                    // The queue is shared with the caller and may already hold items, so the cap
                    // of twelve counts those too: a queue of 10 takes at most 2 more. Items whose
                    // id matches the pending playback are left out.
                    for (int index = 0; index < items.length() && queue.length() < 12; index++) {
                        JSONObject item = items.optJSONObject(index);
                        if (item != null && item.optInt("id", -1) != videoPlayerActivity.pendingPlay.id) {
                            queue.put(item);
                        }
                    }
                }
                // An empty queue hides the playlist rather than attaching an empty adapter.
                if (queue.length() == 0) {
                    playlistRecyclerView.setVisibility(View.GONE);
                    return;
                }
                // ContentAdapter receives the same queue object the caller passed in, now holding
                // the appended items.
                ContentAdapter playlistAdapter = new ContentAdapter(videoPlayerActivity, queue);
                playlistRecyclerView.setAdapter(playlistAdapter);
                return;

            default:
                WithdrawActivity withdrawActivity = (WithdrawActivity) host;
                // Balance and the cached userInfo change only on ok. An ok reply without a user
                // object clears userInfo and sets balance to 0, while a failed reply keeps the
                // previous balance for the header.
                if (resp.optBoolean("ok")) {
                    JSONObject user = resp.optJSONObject("user");
                    UiHelper.userInfo = user;
                    withdrawActivity.balance = (user != null) ? user.optLong("coins", 0L) : 0L;
                }
                // Clearing first rebuilds the whole form, so a second reply replaces the layout
                // instead of appending a duplicate.
                withdrawActivity.formLayout.removeAllViews();

                JSONObject withdrawConfig = (JSONObject) extra;
                // A null config and a missing or false enabled flag both count as disabled.
                int enabled = (withdrawConfig != null && withdrawConfig.optBoolean("enabled")) ? 1 : 0;
                
                LinearLayout headerCard = new LinearLayout(withdrawActivity);
                // Orientation 1 is LinearLayout.VERTICAL; the 0 used for rows below is HORIZONTAL.
                headerCard.setOrientation(1);
                headerCard.setBackgroundResource(R.drawable.bg_card);
                headerCard.setPadding(UiHelper.dp(16.0f), UiHelper.dp(16.0f), UiHelper.dp(16.0f), UiHelper.dp(16.0f));
                
                TextView balanceLabel = new TextView(withdrawActivity);
                balanceLabel.setText(UiHelper.translate("可提现金币"));
                balanceLabel.setTextSize(12.5f);
                balanceLabel.setTextColor(UiHelper.getMutedColor());
                headerCard.addView(balanceLabel);
                
                TextView balanceValue = new TextView(withdrawActivity);
                balanceValue.setText("\ud83e\ude99 " + withdrawActivity.balance);
                balanceValue.setTextSize(26.0f);
                balanceValue.setTypeface(null, Typeface.BOLD);
                balanceValue.setTextColor(-2520552);
                // In these LayoutParams, -2 is WRAP_CONTENT and -1 is MATCH_PARENT.
                LinearLayout.LayoutParams balanceParams = new LinearLayout.LayoutParams(-2, -2);
                balanceParams.topMargin = UiHelper.dp(6.0f);
                balanceValue.setLayoutParams(balanceParams);
                headerCard.addView(balanceValue);
                
                TextView rules = new TextView(withdrawActivity);
                // Limits come from the activity's minCoins and maxCoins. Only the fixed text
                // fragments go through translate, so the numbers are concatenated untranslated.
                rules.setText(UiHelper.translate("最低 ") + withdrawActivity.minCoins + UiHelper.translate(" 金币  ·  单次最高 ") + withdrawActivity.maxCoins + UiHelper.translate(" 金币  ·  24 小时内到账"));
                rules.setTextSize(11.5f);
                rules.setTextColor(-10193781);
                LinearLayout.LayoutParams rulesParams = new LinearLayout.LayoutParams(-2, -2);
                rulesParams.topMargin = UiHelper.dp(6.0f);
                rules.setLayoutParams(rulesParams);
                headerCard.addView(rules);
                withdrawActivity.formLayout.addView(headerCard);
                
                // In this branch no inputs are created, so coinsInput, phoneInput and
                // qrStatusText keep whatever they held before.
                if (enabled == 0) {
                    TextView disabled = new TextView(withdrawActivity);
                    disabled.setText(UiHelper.translate("⏳ 提现功能暂时关闭"));
                    disabled.setTextSize(13.0f);
                    disabled.setTextColor(-680437);
                    // Gravity 17 is Gravity.CENTER.
                    disabled.setGravity(17);
                    LinearLayout.LayoutParams disabledParams = new LinearLayout.LayoutParams(-1, -2);
                    disabledParams.topMargin = UiHelper.dp(20.0f);
                    disabled.setLayoutParams(disabledParams);
                    withdrawActivity.formLayout.addView(disabled);
                } else {
                    LinearLayout formCard = new LinearLayout(withdrawActivity);
                    formCard.setOrientation(1);
                    formCard.setBackgroundResource(R.drawable.bg_card);
                    formCard.setPadding(UiHelper.dp(16.0f), UiHelper.dp(14.0f), UiHelper.dp(16.0f), UiHelper.dp(16.0f));
                    LinearLayout.LayoutParams formParams = new LinearLayout.LayoutParams(-1, -2);
                    formParams.topMargin = UiHelper.dp(12.0f);
                    formCard.setLayoutParams(formParams);
                    
                    String methodLabel = UiHelper.translate("提现方式");
                    TextView methodTitle = new TextView(withdrawActivity);
                    methodTitle.setText(methodLabel);
                    methodTitle.setTextSize(12.0f);
                    methodTitle.setTextColor(UiHelper.getMutedColor());
                    formCard.addView(methodTitle);
                    
                    LinearLayout methodSwitch = new LinearLayout(withdrawActivity);
                    methodSwitch.setOrientation(0);
                    LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(-1, UiHelper.dp(40.0f));
                    switchParams.topMargin = UiHelper.dp(6.0f);
                    methodSwitch.setLayoutParams(switchParams);
                    
                    TextView alipayOption = withdrawActivity.createOption(UiHelper.translate("🅰 支付宝"), true);
                    TextView wechatOption = withdrawActivity.createOption(UiHelper.translate("💬 微信"), false);
                    // Each listener gets its own option, the other option and 0 or 1 for the
                    // method, so one click can flip the pair. The first option is created
                    // selected.
                    alipayOption.setOnClickListener(new PaymentMethodListener(withdrawActivity, alipayOption, wechatOption, 0));
                    wechatOption.setOnClickListener(new PaymentMethodListener(withdrawActivity, wechatOption, alipayOption, 1));
                    methodSwitch.addView(alipayOption);
                    
                    TextView spacer = new TextView(withdrawActivity);
                    // Zero width with weight 0.05 gives a small gap that scales with the row
                    // width.
                    spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 0.05f));
                    methodSwitch.addView(spacer);
                    methodSwitch.addView(wechatOption);
                    formCard.addView(methodSwitch);
                    
                    // The inputs are stored on the activity so its other handlers can read them.
                    // Each rebuild replaces them with fresh, empty views.
                    withdrawActivity.coinsInput = new EditText(withdrawActivity);
                    withdrawActivity.coinsInput.setHint(UiHelper.translate("提现金币数（最低 ") + withdrawActivity.minCoins + "）");
                    // Input type 2 is TYPE_CLASS_NUMBER, so the keyboard offers digits; the 3 used
                    // for the phone field is TYPE_CLASS_PHONE.
                    withdrawActivity.coinsInput.setInputType(2);
                    withdrawActivity.coinsInput.setTextColor(UiHelper.getPrimaryTextColor());
                    withdrawActivity.coinsInput.setHintTextColor(UiHelper.getMutedColor());
                    withdrawActivity.coinsInput.setTextSize(13.5f);
                    withdrawActivity.coinsInput.setBackgroundResource(R.drawable.bg_chip);
                    withdrawActivity.coinsInput.setMaxLines(1);
                    LinearLayout.LayoutParams coinsParams = new LinearLayout.LayoutParams(-1, UiHelper.dp(44.0f));
                    coinsParams.topMargin = UiHelper.dp(10.0f);
                    withdrawActivity.coinsInput.setLayoutParams(coinsParams);
                    withdrawActivity.coinsInput.setPadding(UiHelper.dp(12.0f), 0, UiHelper.dp(12.0f), 0);
                    formCard.addView(withdrawActivity.coinsInput);
                    
                    withdrawActivity.phoneInput = new EditText(withdrawActivity);
                    withdrawActivity.phoneInput.setHint(UiHelper.translate("11 位手机号（收款账号绑定手机）"));
                    withdrawActivity.phoneInput.setInputType(3);
                    withdrawActivity.phoneInput.setTextColor(UiHelper.getPrimaryTextColor());
                    withdrawActivity.phoneInput.setHintTextColor(UiHelper.getMutedColor());
                    withdrawActivity.phoneInput.setTextSize(13.5f);
                    withdrawActivity.phoneInput.setBackgroundResource(R.drawable.bg_chip);
                    withdrawActivity.phoneInput.setMaxLines(1);
                    LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(-1, UiHelper.dp(44.0f));
                    phoneParams.topMargin = UiHelper.dp(10.0f);
                    withdrawActivity.phoneInput.setLayoutParams(phoneParams);
                    withdrawActivity.phoneInput.setPadding(UiHelper.dp(12.0f), 0, UiHelper.dp(12.0f), 0);
                    formCard.addView(withdrawActivity.phoneInput);
                    
                    withdrawActivity.qrStatusText = new TextView(withdrawActivity);
                    withdrawActivity.qrStatusText.setText(UiHelper.translate("📷 上传收款二维码（必填）"));
                    withdrawActivity.qrStatusText.setTextSize(13.0f);
                    withdrawActivity.qrStatusText.setTextColor(-2520552);
                    withdrawActivity.qrStatusText.setBackgroundResource(R.drawable.bg_chip);
                    withdrawActivity.qrStatusText.setGravity(17);
                    LinearLayout.LayoutParams qrParams = new LinearLayout.LayoutParams(-1, UiHelper.dp(44.0f));
                    qrParams.topMargin = UiHelper.dp(10.0f);
                    withdrawActivity.qrStatusText.setLayoutParams(qrParams);
                    // WithdrawClickListener gets 0 on the QR status row and 1 on the submit
                    // button, so one listener class handles both.
                    withdrawActivity.qrStatusText.setOnClickListener(new WithdrawClickListener(withdrawActivity, 0));
                    formCard.addView(withdrawActivity.qrStatusText);
                    
                    TextView submitBtn = new TextView(withdrawActivity);
                    submitBtn.setText(UiHelper.translate("申请提现"));
                    submitBtn.setTextSize(14.5f);
                    submitBtn.setTypeface(null, Typeface.BOLD);
                    submitBtn.setBackgroundResource(R.drawable.bg_pill_primary);
                    submitBtn.setTextColor(-15855597);
                    submitBtn.setGravity(17);
                    LinearLayout.LayoutParams submitParams = new LinearLayout.LayoutParams(-1, UiHelper.dp(46.0f));
                    submitParams.topMargin = UiHelper.dp(14.0f);
                    submitBtn.setLayoutParams(submitParams);
                    submitBtn.setOnClickListener(new WithdrawClickListener(withdrawActivity, 1));
                    formCard.addView(submitBtn);
                    withdrawActivity.formLayout.addView(formCard);
                }
                
                // The history section is skipped when there are no records. Otherwise it is
                // appended after the form, or after the disabled notice when withdrawals are off.
                JSONArray list = resp.optJSONArray("list");
                if (list == null || list.length() == 0) return;
                withdrawActivity.formLayout.addView(UiHelper.createSectionHeader(withdrawActivity, UiHelper.translate("提现记录")));
                for (int recordIndex = 0; recordIndex < list.length(); recordIndex++) {
                    JSONObject rec = list.optJSONObject(recordIndex);
                    // Entries that are not objects are skipped without leaving an empty row.
                    if (rec == null) continue;
                    LinearLayout recRow = new LinearLayout(withdrawActivity);
                    recRow.setOrientation(0);
                    // Gravity 16 is CENTER_VERTICAL, which aligns the status label with the
                    // two-line info column.
                    recRow.setGravity(16);
                    recRow.setBackgroundResource(R.drawable.bg_card);
                    recRow.setPadding(UiHelper.dp(14.0f), UiHelper.dp(12.0f), UiHelper.dp(14.0f), UiHelper.dp(12.0f));
                    LinearLayout.LayoutParams recParams = new LinearLayout.LayoutParams(-1, -2);
                    recParams.bottomMargin = UiHelper.dp(8.0f);
                    recRow.setLayoutParams(recParams);
                    
                    LinearLayout recInfo = new LinearLayout(withdrawActivity);
                    recInfo.setOrientation(1);
                    // Zero width with weight 1 lets the info column take the space the status
                    // label leaves.
                    recInfo.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                    TextView recDesc = new TextView(withdrawActivity);
                    // Any method other than exactly "wechat", including a missing one, gets the
                    // other label.
                    String recMethod = "wechat".equals(rec.optString("method")) ? "微信" : "支付宝";
                    // For example, coins 500 and amount 5.0 give the method label followed by
                    // 🪙500（¥5.0）. The amount prints as a double, so a whole value still shows .0.
                    recDesc.setText(UiHelper.translate(recMethod) + "  ·  🪙" + rec.optInt("coins", 0) + "（¥" + rec.optDouble("amount", 0.0) + "）");
                    recDesc.setTextSize(13.0f);
                    recDesc.setTypeface(null, Typeface.BOLD);
                    recDesc.setTextColor(UiHelper.getPrimaryTextColor());
                    recInfo.addView(recDesc);
                    TextView recTime = new TextView(withdrawActivity);
                    recTime.setText(rec.optString("time", ""));
                    recTime.setTextSize(10.5f);
                    recTime.setTextColor(-10193781);
                    recInfo.addView(recTime);
                    recRow.addView(recInfo);
                    
                    TextView recStatus = new TextView(withdrawActivity);
                    // Any status other than approved or rejected, and a missing status, falls back
                    // to the pending label and color.
                    String status = rec.optString("status", "pending");
                    String statusLabel = "⏳ 处理中";
                    int statusColor = -680437;
                    if ("approved".equals(status)) { statusLabel = "✅ 已到账"; statusColor = -14498466; }
                    if ("rejected".equals(status)) { statusLabel = "❌ 已拒绝"; statusColor = -1096636; }
                    
                    recStatus.setText(UiHelper.translate(statusLabel));
                    recStatus.setTextSize(11.5f);
                    recStatus.setTypeface(null, Typeface.BOLD);
                    recStatus.setTextColor(statusColor);
                    recRow.addView(recStatus);
                    withdrawActivity.formLayout.addView(recRow);
                }
                return;
        }
    }
}
