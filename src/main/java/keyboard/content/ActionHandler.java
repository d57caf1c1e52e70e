/*
 * Routes one JSON reply to the screen that asked for it. The mode value picks both the branch and
 * the type that target is cast to. Modes 1, 3, 5 and 8 fill or rebuild lists, while mode 2 and the
 * default branch hand the result to a task run on the activity's UI thread. Modes 4 and 7 serve
 * polling loops: target is a PeriodicTask whose host is the activity, and the branch either ends
 * the loop or posts the same task again after 3000 ms. Mode 6 is a one-shot payment check that
 * sets the finished flag mode 7 reads, so a manual success also stops the poller.
 */
package keyboard.content;

import app.ui.ApiClient;
import app.ui.CastTask;
import app.ui.ClickDispatcher;
import app.ui.DeferredValueTask;
import app.ui.JsonCallback;
import app.ui.UiHelper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.peltarel.app.AccountActivity;
import com.peltarel.app.AudioPlayerActivity;
import com.peltarel.app.FavActivity;
import com.peltarel.app.LoginActivity;
import com.peltarel.app.MainActivity;
import com.peltarel.app.OrdersActivity;
import com.peltarel.app.PayWebActivity;
import com.peltarel.app.RankActivity;
import com.peltarel.app.ScanPairActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tasks.PeriodicTask;

/**
 * One object serves several reply callbacks. onResponse switches on mode, and each
 * branch casts target to the type that mode expects, so a wrong mode and target pair fails with a
 * ClassCastException when the callback runs.
 */
public final class ActionHandler implements JsonCallback {
    /**
     * Receiver of the reply; its required type depends on mode, and for modes 4 and 7 it is a
     * PeriodicTask rather than an activity.
     */
    public final Object target;
    /**
     * Selects the branch in onResponse; values 1 to 8 have their own case and any other value is
     * treated as the scan pairing screen.
     */
    public final int mode;

    public ActionHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Used only by mode 3 to decide whether the empty label shows.
        int visibility;
        // Branches other than 2 and the default change views directly, so for those modes
        // onResponse must run on the main thread, as Android requires for view changes.
        switch (this.mode) {
            case 1:
                AccountActivity accountActivity = (AccountActivity) this.target;
                JSONArray accounts = response.optJSONArray("list");
                // Nothing is added when the list is missing or empty; the hint is appended after
                // whatever listContainer already holds, since this branch does not clear it.
                if (accounts != null && accounts.length() > 0) {
                    TextView hint = new TextView(accountActivity);
                    // The count sits between two separately translated fragments, so the
                    // translation lookup never sees the number.
                    hint.setText(UiHelper.translate("💡 网页端的快捷切换列表里有 ") + accounts.length() + UiHelper.translate(" 个账号，添加后即可切换"));
                    hint.setTextSize(11.5f);
                    hint.setTextColor(-10193781);
                    hint.setPadding(UiHelper.dp(4.0f), UiHelper.dp(14.0f), UiHelper.dp(4.0f), 0);
                    accountActivity.listContainer.addView(hint);
                    return;
                }
                return;
            case 2:
                AudioPlayerActivity audioPlayerActivity = (AudioPlayerActivity) this.target;
                // Resume only if the reply is ok and names the episode that is still pending; a
                // reply for an older episode would otherwise seek the new one.
                boolean sameEpisode = response.optBoolean("ok") && response.optInt("ep", -1) == audioPlayerActivity.pendingPlay.ep;
                // Position arrives in seconds and is passed on in milliseconds, so 75 becomes
                // 75000L; a failed or mismatched reply passes 0 instead.
                audioPlayerActivity.runOnUiThread(new DeferredValueTask(0, sameEpisode ? response.optInt("position", 0) * 1000L : 0L, audioPlayerActivity));
                return;
            case 3:
                FavActivity favActivity = (FavActivity) this.target;
                ArrayList items = favActivity.items;
                // Cleared before parsing so a reload replaces the list instead of appending to it;
                // null entries in the array are skipped.
                items.clear();
                JSONArray favItems = response.optJSONArray("items");
                if (favItems != null) {
                    visibility = 0;
                    for (int index = 0; index < favItems.length(); index++) {
                        JSONObject item = favItems.optJSONObject(index);
                        if (item != null) {
                            items.add(item);
                            visibility = 1;
                        }
                    }
                } else {
                    visibility = 0;
                }
                // Notified after the rebuild, even when the list ends up empty, so the adapter
                // drops rows from the previous load.
                favActivity.adapter.notifyDataSetChanged();
                TextView emptyLabel = favActivity.emptyText;
                // The label ends up VISIBLE (0) only when no item survived, and GONE (8)
                // otherwise.
                if (!items.isEmpty()) {
                    visibility = 8;
                }
                emptyLabel.setVisibility(visibility);
                // The text depends on isNovel, so one screen serves both kinds of favorites.
                favActivity.emptyText.setText(UiHelper.translate(favActivity.isNovel ? "还没有收藏的有声书" : "还没有收藏的电影"));
                return;
            case 4:
                PeriodicTask loginTicker = (PeriodicTask) this.target;
                LoginActivity loginActivity = (LoginActivity) loginTicker.host;
                // Once pairing is off, the reply is dropped and the ticker is not posted again,
                // which ends the loop.
                if (loginActivity.pairing) {
                    if (response.optBoolean("ok") && "approved".equals(response.optString("status"))) {
                        String token = response.optString("token", "");
                        // A token of any length other than 32 counts as not ready, and polling
                        // goes on.
                        if (token.length() == 32) {
                            ApiClient.setToken(token);
                            UiHelper.userInfo = response.optJSONObject("user");
                            UiHelper.showToast(UiHelper.translate("登录成功"));
                            // Without a calling activity, the main screen is started with extra
                            // flags before finishing; a caller waiting for a result gets RESULT_OK
                            // (-1) from setResult instead.
                            if (loginActivity.getCallingActivity() == null) {
                                Intent intent = new Intent(loginActivity, MainActivity.class);
                                intent.addFlags(603979776);
                                loginActivity.startActivity(intent);
                            }
                            loginActivity.setResult(-1);
                            loginActivity.finish();
                            return;
                        }
                    }
                    // Any other reply, including a failed or unapproved one, schedules the same
                    // ticker again in 3 seconds.
                    loginActivity.handler.postDelayed(loginTicker, 3000L);
                    return;
                }
                return;
            case 5:
                OrdersActivity ordersActivity = (OrdersActivity) this.target;
                // Cleared first so each reply fully replaces the previous list or message.
                ordersActivity.listContainer.removeAllViews();
                if (!response.optBoolean("ok")) {
                    // Any reply without ok is shown as a login prompt, whatever its cause.
                    ordersActivity.addMessage(UiHelper.translate("请先登录"));
                    return;
                }
                JSONArray orders = response.optJSONArray("list");
                if (orders != null && orders.length() != 0) {
                    for (int index = 0; index < orders.length(); index++) {
                        JSONObject order = orders.optJSONObject(index);
                        if (order != null) {
                            ViewGroup listContainer = ordersActivity.listContainer;
                            LinearLayout card = new LinearLayout(ordersActivity);
                            card.setOrientation(1);
                            card.setBackgroundResource(2131230811);
                            card.setPadding(UiHelper.dp(14.0f), UiHelper.dp(12.0f), UiHelper.dp(14.0f), UiHelper.dp(12.0f));
                            LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(-1, -2);
                            cardLp.bottomMargin = UiHelper.dp(9.0f);
                            card.setLayoutParams(cardLp);
                            LinearLayout titleRow = new LinearLayout(ordersActivity);
                            titleRow.setOrientation(0);
                            titleRow.setGravity(16);
                            TextView titleText = new TextView(ordersActivity);
                            // The title falls back from goods_name to desc to the label for type.
                            titleText.setText(order.optString("goods_name", order.optString("desc", OrdersActivity.typeLabel(order.optString("type")))));
                            titleText.setTextSize(13.5f);
                            titleText.setTypeface(null, 1);
                            titleText.setTextColor(UiHelper.getPrimaryTextColor());
                            titleText.setEllipsize(TextUtils.TruncateAt.END);
                            titleText.setMaxLines(1);
                            titleRow.addView(titleText, new LinearLayout.LayoutParams(0, -2, 1.0f));
                            TextView amountText = new TextView(ordersActivity);
                            // Amount is read as an int, so a fractional value is shown without its
                            // decimals, and a missing one shows as ¥0.
                            amountText.setText("¥" + order.optInt("amount", 0));
                            amountText.setTextSize(14.0f);
                            amountText.setTypeface(null, 1);
                            amountText.setTextColor(-2520552);
                            titleRow.addView(amountText);
                            card.addView(titleRow);
                            LinearLayout statusRow = new LinearLayout(ordersActivity);
                            statusRow.setOrientation(0);
                            statusRow.setGravity(16);
                            LinearLayout.LayoutParams statusRowLp = new LinearLayout.LayoutParams(-1, -2);
                            statusRowLp.topMargin = UiHelper.dp(7.0f);
                            statusRow.setLayoutParams(statusRowLp);
                            TextView typeText = new TextView(ordersActivity);
                            typeText.setText(OrdersActivity.typeLabel(order.optString("type")));
                            typeText.setTextSize(11.0f);
                            typeText.setTextColor(UiHelper.getMutedColor());
                            statusRow.addView(typeText, new LinearLayout.LayoutParams(0, -2, 1.0f));
                            TextView statusText = new TextView(ordersActivity);
                            String statusLabel = order.optString("status");
                            String status = statusLabel == null ? "" : statusLabel;
                            // Known statuses get a label, any other is shown as it came
                            switch (status) {
                                case "confirmed":
                                    statusLabel = UiHelper.translate("✅ 已确认");
                                    break;
                                case "pending":
                                    statusLabel = UiHelper.translate("⏳ 处理中");
                                    break;
                                case "rejected":
                                    statusLabel = UiHelper.translate("❌ 已拒绝");
                                    break;
                                case "paid":
                                    statusLabel = UiHelper.translate("✅ 已到账");
                                    break;
                                default:
                                    break;
                            }
                            statusText.setText(statusLabel);
                            statusText.setTextSize(11.5f);
                            statusText.setTypeface(null, 1);
                            String statusKey = order.optString("status");
                            int statusColor;
                            // Colors follow the same keys as the labels; confirmed and paid share
                            // a color, and unknown statuses use the muted color.
                            switch (statusKey != null ? statusKey : "") {
                                case "confirmed":
                                case "paid":
                                    statusColor = -14498466;
                                    break;
                                case "pending":
                                    statusColor = -680437;
                                    break;
                                case "rejected":
                                    statusColor = -1096636;
                                    break;
                                default:
                                    statusColor = UiHelper.getMutedColor();
                                    break;
                            }
                            statusText.setTextColor(statusColor);
                            statusRow.addView(statusText);
                            card.addView(statusRow);
                            String orderNo = order.optString("order_no", "");
                            // apply_time is preferred, with time as the fallback.
                            String time = order.optString("apply_time", order.optString("time", ""));
                            if (!orderNo.isEmpty() || !time.isEmpty()) {
                                TextView footerText = new TextView(ordersActivity);
                                // The separator appears only when both parts exist: order A1 at
                                // 12:00 gives "A1  ·  12:00", and with no order number just
                                // "12:00".
                                footerText.setText((orderNo.isEmpty() ? "" : orderNo.concat(time.isEmpty() ? "" : "  ·  ")) + time);
                                footerText.setTextSize(10.5f);
                                footerText.setTextColor(-10193781);
                                LinearLayout.LayoutParams footerLp = new LinearLayout.LayoutParams(-1, -2);
                                footerLp.topMargin = UiHelper.dp(5.0f);
                                footerText.setLayoutParams(footerLp);
                                card.addView(footerText);
                            }
                            listContainer.addView(card);
                        }
                    }
                    return;
                }
                // Reached for an ok reply whose list is missing or empty.
                ordersActivity.addMessage(UiHelper.translate("暂无记录"));
                return;
            case 6:
                PayWebActivity payWebActivity = (PayWebActivity) this.target;
                String payStatus = response.optString("status", "pending");
                if (response.optBoolean("ok") && "paid".equals(payStatus)) {
                    // Setting finished makes the mode 7 poller drop its next reply and stop.
                    payWebActivity.finished = true;
                    payWebActivity.showSuccessDialog();
                    return;
                } else {
                    // Any reply that is not paid, including a failed one, only shows a toast; no
                    // retry is scheduled here.
                    UiHelper.showToast(UiHelper.translate("还未到账，请稍等几秒再试"));
                    return;
                }
            case 7:
                PeriodicTask payTicker = (PeriodicTask) this.target;
                PayWebActivity pollingActivity = (PayWebActivity) payTicker.host;
                // Once the payment is finished, the reply is dropped without reposting, which ends
                // the loop.
                if (!pollingActivity.finished) {
                    String pollStatus = response.optString("status", "pending");
                    if (response.optBoolean("ok") && "paid".equals(pollStatus)) {
                        pollingActivity.finished = true;
                        pollingActivity.showSuccessDialog();
                        return;
                    } else if (pollingActivity.pollCount > 200) {
                        UiHelper.showToast(UiHelper.translate("状态长时间未更新，请到购买记录里查看"));
                        return;
                    } else {
                        // Otherwise the same ticker runs again after 3 seconds.
                        pollingActivity.handler.postDelayed(payTicker, 3000L);
                        return;
                    }
                }
                return;
            case 8:
                RankActivity rankActivity = (RankActivity) this.target;
                rankActivity.listContainer.removeAllViews();
                // A failed reply replaces the list with a centered failure message.
                if (!response.optBoolean("ok")) {
                    TextView failText = new TextView(rankActivity);
                    failText.setText(UiHelper.translate("加载失败"));
                    failText.setTextColor(UiHelper.getMutedColor());
                    failText.setGravity(17);
                    failText.setPadding(0, UiHelper.dp(40.0f), 0, 0);
                    rankActivity.listContainer.addView(failText);
                    return;
                }
                JSONArray entries = response.optJSONArray("list");
                // Missing and empty lists both show the no-data message.
                if (entries == null || entries.length() == 0) {
                    TextView noDataText = new TextView(rankActivity);
                    noDataText.setText(UiHelper.translate("暂无数据"));
                    noDataText.setTextColor(UiHelper.getMutedColor());
                    noDataText.setGravity(17);
                    noDataText.setPadding(0, UiHelper.dp(40.0f), 0, 0);
                    rankActivity.listContainer.addView(noDataText);
                    return;
                }
                rankActivity.listContainer.removeAllViews();
                for (int index = 0; index < entries.length(); index++) {
                    JSONObject entry = entries.optJSONObject(index);
                    if (entry != null) {
                        LinearLayout row = new LinearLayout(rankActivity);
                        row.setOrientation(0);
                        row.setGravity(16);
                        row.setBackgroundResource(2131230811);
                        row.setPadding(UiHelper.dp(10.0f), UiHelper.dp(8.0f), UiHelper.dp(12.0f), UiHelper.dp(8.0f));
                        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(-1, -2);
                        rowLp.bottomMargin = UiHelper.dp(8.0f);
                        row.setLayoutParams(rowLp);
                        // Rank falls back to the 1-based position, so entry 0 without a rank field
                        // shows as 1.
                        int rank = entry.optInt("rank", index + 1);
                        TextView rankText = new TextView(rankActivity);
                        // Ranks 1 to 3 get medal emoji in larger text in the primary color; the
                        // others show their number in the muted color.
                        rankText.setText(rank == 1 ? "🥇" : rank == 2 ? "🥈" : rank == 3 ? "🥉" : String.valueOf(rank));
                        rankText.setTextSize(rank <= 3 ? 18.0f : 14.0f);
                        rankText.setTypeface(null, 1);
                        rankText.setTextColor(rank <= 3 ? UiHelper.getPrimaryTextColor() : UiHelper.getMutedColor());
                        rankText.setGravity(17);
                        LinearLayout.LayoutParams rankLp = new LinearLayout.LayoutParams(UiHelper.dp(34.0f), UiHelper.dp(34.0f));
                        rankLp.rightMargin = UiHelper.dp(8.0f);
                        rankText.setLayoutParams(rankLp);
                        row.addView(rankText);
                        AppCompatImageView coverView = new AppCompatImageView(rankActivity);
                        coverView.setBackgroundColor(-14802390);
                        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        LinearLayout.LayoutParams coverLp = new LinearLayout.LayoutParams(UiHelper.dp(46.0f), UiHelper.dp(62.0f));
                        coverLp.rightMargin = UiHelper.dp(10.0f);
                        coverView.setLayoutParams(coverLp);
                        String cover = entry.optString("cover", "");
                        // Covers are loaded only for values starting with http; any other value
                        // leaves just the background color.
                        if (cover.startsWith("http")) {
                            ((RequestBuilder) Glide.with(rankActivity.getApplicationContext()).load(cover).placeholder(2131099693)).transition(DrawableTransitionOptions.withCrossFade()).into(coverView);
                        }
                        row.addView(coverView);
                        LinearLayout infoColumn = new LinearLayout(rankActivity);
                        infoColumn.setOrientation(1);
                        infoColumn.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                        TextView titleText = new TextView(rankActivity);
                        titleText.setText(entry.optString("title", ""));
                        titleText.setTextSize(13.5f);
                        titleText.setTypeface(null, 1);
                        titleText.setTextColor(UiHelper.getPrimaryTextColor());
                        titleText.setMaxLines(1);
                        titleText.setEllipsize(TextUtils.TruncateAt.END);
                        infoColumn.addView(titleText);
                        TextView statsText = new TextView(rankActivity);
                        // The first stat depends on the current tab: fav_count when it is "fav",
                        // view_count otherwise, followed by total_eps.
                        statsText.setText(("fav".equals(rankActivity.currentTab) ? "❤️ " + entry.optInt("fav_count", 0) : "▶ " + entry.optInt("view_count", 0)) + "  ·  " + entry.optInt("total_eps", 0) + UiHelper.translate(" 集"));
                        statsText.setTextSize(11.0f);
                        statsText.setTextColor(UiHelper.getMutedColor());
                        LinearLayout.LayoutParams statsLp = new LinearLayout.LayoutParams(-2, -2);
                        statsLp.topMargin = UiHelper.dp(4.0f);
                        statsText.setLayoutParams(statsLp);
                        infoColumn.addView(statsText);
                        row.addView(infoColumn);
                        int entryId = entry.optInt("id");
                        // Each row's click carries the entry id; an entry without an id passes 0.
                        row.setOnClickListener(new ClickDispatcher(entryId, 2, rankActivity));
                        rankActivity.listContainer.addView(row);
                    }
                }
                return;
            default:
                // Any mode outside 1 to 8 lands here and must carry a ScanPairActivity target; the
                // reply is passed to a task run on its UI thread.
                Activity scanPairActivity = (ScanPairActivity) this.target;
                scanPairActivity.runOnUiThread(new CastTask(scanPairActivity, 8, response));
                return;
        }
    }
}
