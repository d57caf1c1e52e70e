package keyboard.content;

import app.ui.ApiClient;
import app.ui.CastTask;
import app.ui.ClickDispatcher;
import app.ui.DeferredTask2;
import app.ui.JsonCallback;
import app.ui.UiHelper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

/**
 * One object serves several reply callbacks. onResponse switches on mode, and each
 * branch casts target to the type that mode expects, so a wrong mode and target pair fails with a
 * ClassCastException when the callback runs.
 */
public final class ActionHandler implements JsonCallback {
    public final Object target;
    public final int mode;

    public ActionHandler(Object obj, int mode) {
        this.mode = mode;
        this.target = obj;
    }

    /**
     * Any mode not listed below lands in the default branch, which treats target as a
     * ScanPairActivity.
     */
    @Override
    public void onResponse(JSONObject jSONObject) {
        int visibility;
        switch (this.mode) {
            case 1:
                AccountActivity accountActivity = (AccountActivity) this.target;
                JSONArray optJSONArray = jSONObject.optJSONArray("list");
                if (optJSONArray != null && optJSONArray.length() > 0) {
                    TextView textView = new TextView(accountActivity);
                    textView.setText(UiHelper.translate("💡 网页端的快捷切换列表里有 ") + optJSONArray.length() + UiHelper.translate(" 个账号，添加后即可切换"));
                    textView.setTextSize(11.5f);
                    textView.setTextColor(-10193781);
                    textView.setPadding(UiHelper.dp(4.0f), UiHelper.dp(14.0f), UiHelper.dp(4.0f), 0);
                    accountActivity.listContainer.addView(textView);
                    return;
                }
                return;
            case 2:
                AudioPlayerActivity audioPlayerActivity = (AudioPlayerActivity) this.target;
                // The saved position is used only when the reply is ok and its ep equals the
                // pending episode; a missing ep reads as -1, so it never matches a real episode
                // and playback starts at 0.
                boolean sameEpisode = jSONObject.optBoolean("ok") && jSONObject.optInt("ep", -1) == audioPlayerActivity.pendingPlay.ep;
                // runOnUiThread passes the result to the UI thread; this callback does not touch
                // the views itself.
                audioPlayerActivity.runOnUiThread(new DeferredTask2(0, sameEpisode ? jSONObject.optInt("position", 0) * 1000L : 0L, audioPlayerActivity));
                return;
            case 3:
                FavActivity favActivity = (FavActivity) this.target;
                ArrayList arrayList = favActivity.items;
                // The list is cleared before refilling, so repeated replies replace entries
                // instead of adding to them.
                arrayList.clear();
                JSONArray optJSONArray2 = jSONObject.optJSONArray("items");
                if (optJSONArray2 != null) {
                    visibility = 0;
                    for (int index = 0; index < optJSONArray2.length(); index++) {
                        JSONObject optJSONObject = optJSONArray2.optJSONObject(index);
                        if (optJSONObject != null) {
                            arrayList.add(optJSONObject);
                            visibility = 1;
                        }
                    }
                } else {
                    visibility = 0;
                }
                favActivity.adapter.notifyDataSetChanged();
                TextView textView2 = favActivity.emptyText;
                // The empty text is shown only when no object came back; any entry hides it.
                if (!arrayList.isEmpty()) {
                    visibility = 8;
                }
                textView2.setVisibility(visibility);
                favActivity.emptyText.setText(UiHelper.translate(favActivity.isNovel ? "还没有收藏的有声书" : "还没有收藏的电影"));
                return;
            case 4:
                tasks.BannerTicker bannerTicker = (tasks.BannerTicker) this.target;
                LoginActivity loginActivity = (LoginActivity) bannerTicker.host;
                // Once pairing is false, the poll stops: nothing reschedules the ticker.
                if (loginActivity.pairing) {
                    if (jSONObject.optBoolean("ok") && "approved".equals(jSONObject.optString("status"))) {
                        String optString = jSONObject.optString("token", "");
                        // A token is accepted only when it is exactly 32 characters; any other
                        // length is treated like a pending reply and polled again.
                        if (optString.length() == 32) {
                            ApiClient.setToken(optString);
                            UiHelper.userInfo = jSONObject.optJSONObject("user");
                            UiHelper.showToast(UiHelper.translate("登录成功"));
                            // Without a calling activity, nothing waits for a result, so the main
                            // screen is started before this screen finishes.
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
                    // Not approved yet: poll again in 3000 ms with the same ticker.
                    loginActivity.handler.postDelayed(bannerTicker, 3000L);
                    return;
                }
                return;
            case 5:
                OrdersActivity ordersActivity2 = (OrdersActivity) this.target;
                // Old rows are removed first, so a reload never shows duplicates.
                ordersActivity2.listContainer.removeAllViews();
                if (!jSONObject.optBoolean("ok")) {
                    ordersActivity2.addMessage(UiHelper.translate("请先登录"));
                    return;
                }
                JSONArray optJSONArray3 = jSONObject.optJSONArray("list");
                if (optJSONArray3 != null && optJSONArray3.length() != 0) {
                    for (int index = 0; index < optJSONArray3.length(); index++) {
                        JSONObject optJSONObject2 = optJSONArray3.optJSONObject(index);
                        if (optJSONObject2 != null) {
                            ViewGroup viewGroup = ordersActivity2.listContainer;
                            LinearLayout uiCard = new LinearLayout(ordersActivity2);
                            uiCard.setOrientation(1);
                            uiCard.setBackgroundResource(2131230811);
                            uiCard.setPadding(UiHelper.dp(14.0f), UiHelper.dp(12.0f), UiHelper.dp(14.0f), UiHelper.dp(12.0f));
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                            layoutParams.bottomMargin = UiHelper.dp(9.0f);
                            uiCard.setLayoutParams(layoutParams);
                            LinearLayout linearLayout = new LinearLayout(ordersActivity2);
                            linearLayout.setOrientation(0);
                            linearLayout.setGravity(16);
                            TextView textView3 = new TextView(ordersActivity2);
                            // Title falls back in order: goods_name, then desc, then the label for
                            // type.
                            textView3.setText(optJSONObject2.optString("goods_name", optJSONObject2.optString("desc", OrdersActivity.typeLabel(optJSONObject2.optString("type")))));
                            textView3.setTextSize(13.5f);
                            textView3.setTypeface(null, 1);
                            textView3.setTextColor(UiHelper.getPrimaryTextColor());
                            textView3.setEllipsize(TextUtils.TruncateAt.END);
                            textView3.setMaxLines(1);
                            linearLayout.addView(textView3, new LinearLayout.LayoutParams(0, -2, 1.0f));
                            TextView textView4 = new TextView(ordersActivity2);
                            textView4.setText("¥" + optJSONObject2.optInt("amount", 0));
                            textView4.setTextSize(14.0f);
                            textView4.setTypeface(null, 1);
                            textView4.setTextColor(-2520552);
                            linearLayout.addView(textView4);
                            uiCard.addView(linearLayout);
                            LinearLayout linearLayout2 = new LinearLayout(ordersActivity2);
                            linearLayout2.setOrientation(0);
                            linearLayout2.setGravity(16);
                            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                            layoutParams2.topMargin = UiHelper.dp(7.0f);
                            linearLayout2.setLayoutParams(layoutParams2);
                            TextView textView5 = new TextView(ordersActivity2);
                            textView5.setText(OrdersActivity.typeLabel(optJSONObject2.optString("type")));
                            textView5.setTextSize(11.0f);
                            textView5.setTextColor(UiHelper.getMutedColor());
                            linearLayout2.addView(textView5, new LinearLayout.LayoutParams(0, -2, 1.0f));
                            TextView textView6 = new TextView(ordersActivity2);
                            String optString2 = optJSONObject2.optString("status");
                            String status = optString2 == null ? "" : optString2;
                            // Known statuses get a label, any other is shown as it came
                            switch (status) {
                                case "confirmed":
                                    optString2 = UiHelper.translate("✅ 已确认");
                                    break;
                                case "pending":
                                    optString2 = UiHelper.translate("⏳ 处理中");
                                    break;
                                case "rejected":
                                    optString2 = UiHelper.translate("❌ 已拒绝");
                                    break;
                                case "paid":
                                    optString2 = UiHelper.translate("✅ 已到账");
                                    break;
                                default:
                                    break;
                            }
                            textView6.setText(optString2);
                            textView6.setTextSize(11.5f);
                            textView6.setTypeface(null, 1);
                            String optString3 = optJSONObject2.optString("status");
                            int statusColor;
                            // Confirmed and paid share one colour; unknown statuses get the muted
                            // colour, matching the text shown as it came.
                            switch (optString3 != null ? optString3 : "") {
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
                            textView6.setTextColor(statusColor);
                            linearLayout2.addView(textView6);
                            uiCard.addView(linearLayout2);
                            String optString4 = optJSONObject2.optString("order_no", "");
                            String optString5 = optJSONObject2.optString("apply_time", optJSONObject2.optString("time", ""));
                            // The footer row is added only when order number or time is present.
                            if (!optString4.isEmpty() || !optString5.isEmpty()) {
                                TextView textView7 = new TextView(ordersActivity2);
                                // Both present, "A1" and "t" give "A1  ·  t"; with only one
                                // present, it is shown alone with no separator.
                                textView7.setText((optString4.isEmpty() ? "" : optString4.concat(optString5.isEmpty() ? "" : "  ·  ")) + optString5);
                                textView7.setTextSize(10.5f);
                                textView7.setTextColor(-10193781);
                                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
                                layoutParams3.topMargin = UiHelper.dp(5.0f);
                                textView7.setLayoutParams(layoutParams3);
                                uiCard.addView(textView7);
                            }
                            viewGroup.addView(uiCard);
                        }
                    }
                    return;
                }
                ordersActivity2.addMessage(UiHelper.translate("暂无记录"));
                return;
            case 6:
                PayWebActivity payWebActivity = (PayWebActivity) this.target;
                String optString6 = jSONObject.optString("status", "pending");
                if (jSONObject.optBoolean("ok") && "paid".equals(optString6)) {
                    // finished is set before the dialog so the polling branch stops rescheduling
                    // itself.
                    payWebActivity.finished = true;
                    payWebActivity.showSuccessDialog();
                    return;
                } else {
                    UiHelper.showToast(UiHelper.translate("还未到账，请稍等几秒再试"));
                    return;
                }
            case 7:
                tasks.BannerTicker bannerTicker2 = (tasks.BannerTicker) this.target;
                PayWebActivity payWebActivity2 = (PayWebActivity) bannerTicker2.host;
                // Polling stops once a manual check or an earlier poll has marked the payment
                // finished.
                if (!payWebActivity2.finished) {
                    String optString7 = jSONObject.optString("status", "pending");
                    if (jSONObject.optBoolean("ok") && "paid".equals(optString7)) {
                        payWebActivity2.finished = true;
                        payWebActivity2.showSuccessDialog();
                        return;
                    } else if (payWebActivity2.counter > 200) {
                        UiHelper.showToast(UiHelper.translate("状态长时间未更新，请到购买记录里查看"));
                        return;
                    } else {
                        // Still pending: poll again in 3000 ms.
                        payWebActivity2.handler.postDelayed(bannerTicker2, 3000L);
                        return;
                    }
                }
                return;
            case 8:
                RankActivity rankActivity = (RankActivity) this.target;
                rankActivity.tabContainer.removeAllViews();
                if (!jSONObject.optBoolean("ok")) {
                    TextView textView8 = new TextView(rankActivity);
                    textView8.setText(UiHelper.translate("加载失败"));
                    textView8.setTextColor(UiHelper.getMutedColor());
                    textView8.setGravity(17);
                    textView8.setPadding(0, UiHelper.dp(40.0f), 0, 0);
                    rankActivity.tabContainer.addView(textView8);
                    return;
                }
                JSONArray optJSONArray4 = jSONObject.optJSONArray("list");
                if (optJSONArray4 == null || optJSONArray4.length() == 0) {
                    TextView textView9 = new TextView(rankActivity);
                    textView9.setText(UiHelper.translate("暂无数据"));
                    textView9.setTextColor(UiHelper.getMutedColor());
                    textView9.setGravity(17);
                    textView9.setPadding(0, UiHelper.dp(40.0f), 0, 0);
                    rankActivity.tabContainer.addView(textView9);
                    return;
                }
                rankActivity.tabContainer.removeAllViews();
                for (int index = 0; index < optJSONArray4.length(); index++) {
                    JSONObject optJSONObject3 = optJSONArray4.optJSONObject(index);
                    if (optJSONObject3 != null) {
                        LinearLayout linearLayout3 = new LinearLayout(rankActivity);
                        linearLayout3.setOrientation(0);
                        linearLayout3.setGravity(16);
                        linearLayout3.setBackgroundResource(2131230811);
                        linearLayout3.setPadding(UiHelper.dp(10.0f), UiHelper.dp(8.0f), UiHelper.dp(12.0f), UiHelper.dp(8.0f));
                        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams4.bottomMargin = UiHelper.dp(8.0f);
                        linearLayout3.setLayoutParams(layoutParams4);
                        // A missing rank falls back to the position, so the third entry shows 3.
                        int optInt = optJSONObject3.optInt("rank", index + 1);
                        TextView textView10 = new TextView(rankActivity);
                        // Ranks 1 to 3 get medals and larger, primary-coloured text; all others
                        // show the number in muted colour.
                        textView10.setText(optInt == 1 ? "🥇" : optInt == 2 ? "🥈" : optInt == 3 ? "🥉" : String.valueOf(optInt));
                        textView10.setTextSize(optInt <= 3 ? 18.0f : 14.0f);
                        textView10.setTypeface(null, 1);
                        textView10.setTextColor(optInt <= 3 ? UiHelper.getPrimaryTextColor() : UiHelper.getMutedColor());
                        textView10.setGravity(17);
                        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(UiHelper.dp(34.0f), UiHelper.dp(34.0f));
                        layoutParams5.rightMargin = UiHelper.dp(8.0f);
                        textView10.setLayoutParams(layoutParams5);
                        linearLayout3.addView(textView10);
                        androidx.appcompat.widget.AppCompatImageView coverView = new androidx.appcompat.widget.AppCompatImageView(rankActivity);
                        coverView.setBackgroundColor(-14802390);
                        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(UiHelper.dp(46.0f), UiHelper.dp(62.0f));
                        layoutParams6.rightMargin = UiHelper.dp(10.0f);
                        coverView.setLayoutParams(layoutParams6);
                        String optString8 = optJSONObject3.optString("cover", "");
                        // Only values starting with "http" are loaded; any other cover leaves the
                        // plain background.
                        if (optString8.startsWith("http")) {
                            ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(rankActivity.getApplicationContext()).load(optString8).placeholder(2131099693)).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(coverView);
                        }
                        linearLayout3.addView(coverView);
                        LinearLayout linearLayout4 = new LinearLayout(rankActivity);
                        linearLayout4.setOrientation(1);
                        linearLayout4.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                        TextView textView11 = new TextView(rankActivity);
                        textView11.setText(optJSONObject3.optString("title", ""));
                        textView11.setTextSize(13.5f);
                        textView11.setTypeface(null, 1);
                        textView11.setTextColor(UiHelper.getPrimaryTextColor());
                        textView11.setMaxLines(1);
                        textView11.setEllipsize(TextUtils.TruncateAt.END);
                        linearLayout4.addView(textView11);
                        TextView textView12 = new TextView(rankActivity);
                        // The fav tab shows fav_count, every other tab view_count; the episode
                        // count follows either way.
                        textView12.setText(("fav".equals(rankActivity.currentTab) ? "❤️ " + optJSONObject3.optInt("fav_count", 0) : "▶ " + optJSONObject3.optInt("view_count", 0)) + "  ·  " + optJSONObject3.optInt("total_eps", 0) + UiHelper.translate(" 集"));
                        textView12.setTextSize(11.0f);
                        textView12.setTextColor(UiHelper.getMutedColor());
                        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-2, -2);
                        layoutParams7.topMargin = UiHelper.dp(4.0f);
                        textView12.setLayoutParams(layoutParams7);
                        linearLayout4.addView(textView12);
                        linearLayout3.addView(linearLayout4);
                        int optInt2 = optJSONObject3.optInt("id");
                        // The click carries the entry id, with 0 when id is missing.
                        linearLayout3.setOnClickListener(new ClickDispatcher(optInt2, 2, rankActivity));
                        rankActivity.tabContainer.addView(linearLayout3);
                    }
                }
                return;
            default:
                Activity scanPairActivity = (ScanPairActivity) this.target;
                // The reply goes to the UI thread as a CastTask of kind 8.
                scanPairActivity.runOnUiThread(new CastTask(scanPairActivity, 8, jSONObject));
                return;
        }
    }
}
