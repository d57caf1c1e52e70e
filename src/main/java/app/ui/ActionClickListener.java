/*
 * Handles clicks for many screens, choosing the behavior by the action code fixed at construction
 * and casting target and payload to the types that action expects. Most actions read an "id" from
 * a JSONObject payload and open DetailActivity with a "type" extra, which comes from a constant,
 * from a field of the host screen, or from the item itself. The other actions build and submit a
 * payment order, switch the rank tab, or copy a string to the clipboard. Because each branch casts
 * blindly, the target and payload must match the action code, or a ClassCastException is thrown
 * when the click happens.
 */
package app.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.peltarel.app.CategoryActivity;
import com.peltarel.app.DetailActivity;
import com.peltarel.app.FavActivity;
import com.peltarel.app.MainActivity;
import com.peltarel.app.MemberActivity;
import com.peltarel.app.MineActivity;
import com.peltarel.app.NovelActivity;
import com.peltarel.app.RankActivity;
import com.peltarel.app.SearchActivity;
import com.peltarel.app.ShortDramaActivity;
import com.peltarel.app.VideoPlayerActivity;

import org.json.JSONObject;

import app.tasks.ReplyToastCallback;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: values 0 through 11 have their own branches, and everything
     * else takes the default branch.
     */
    public final int action;
    /**
     * The concrete type depends on the action: an adapter whose host activity is read, an activity
     * used directly, or a MemberActivity or RankActivity whose fields are read.
     */
    public final Object target;
    /**
     * A JSONObject item for the navigation actions, whose "id" is read with optInt, so a missing
     * id becomes 0; for actions 5, 8 and 11 it is a String.
     */
    public final Object payload;

    public ActionClickListener(Object target, int action, Object payload) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object payload = this.payload;
        String novelType = "novel";
        Object target = this.target;
        switch (this.action) {
            case 0:
                ContentAdapter categoryAdapter = (ContentAdapter) target;
                Context categoryActivity = (CategoryActivity) categoryAdapter.activity;
                // The adapter's activity is cast to CategoryActivity only to start the detail
                // screen, with the type fixed to "movie".
                categoryActivity.startActivity(new Intent(categoryActivity, (Class<?>) DetailActivity.class).putExtra("type", "movie").putExtra("id", ((JSONObject) payload).optInt("id")));
                break;
            case 1:
                EpisodeAdapter detailAdapter = (EpisodeAdapter) target;
                DetailActivity detailActivity = detailAdapter.activity;
                // Reuses the current detail screen's contentType, so a related item opens with the
                // same type as the screen it was tapped on.
                detailActivity.startActivity(new Intent(detailActivity, (Class<?>) DetailActivity.class).putExtra("type", detailActivity.contentType).putExtra("id", ((JSONObject) payload).optInt("id")));
                break;
            case 2:
                EpisodeListAdapter favAdapter = (EpisodeListAdapter) target;
                FavActivity favActivity = (FavActivity) favAdapter.host;
                // On the favorites screen, the type follows isNovel: "novel" when it is set,
                // otherwise "movie".
                favActivity.startActivity(new Intent(favActivity, (Class<?>) DetailActivity.class).putExtra("type", !favActivity.isNovel ? "movie" : novelType).putExtra("id", ((JSONObject) payload).optInt("id")));
                break;
            case 3:
                // Here the target is the activity itself rather than an adapter.
                Context mainActivity = (MainActivity) target;
                mainActivity.startActivity(new Intent(mainActivity, (Class<?>) DetailActivity.class).putExtra("type", "movie").putExtra("id", ((JSONObject) payload).optInt("id")));
                break;
            case 4:
                HomeMovieAdapter categoryOpener = (HomeMovieAdapter) target;
                categoryOpener.activity.startActivity(new Intent(categoryOpener.activity, (Class<?>) DetailActivity.class).putExtra("type", "movie").putExtra("id", ((JSONObject) payload).optInt("id")));
                break;
            case 5:
                MemberActivity memberActivity = (MemberActivity) target;
                String requestedMethod = (String) payload;
                String payMethod;
                // The literals call equals, so a null payload does not throw, and any value other
                // than the first two falls to the third method string.
                if ("alipay".equals(requestedMethod)) {
                    payMethod = "alipay";
                } else if ("qq".equals(requestedMethod)) {
                    payMethod = "qq";
                } else {
                    payMethod = "wechat";
                }
                JSONObject order = new JSONObject();

                // A put that throws is swallowed, so the order is still submitted with whatever
                // keys were set before the failure.
                try {
                    order.put("goods_type", memberActivity.selectedType);
                    order.put("goods_name", memberActivity.planName);
                    order.put("amount", memberActivity.planPrice);
                    // Orders whose goods type is "vip" carry days and level; every other goods
                    // type carries coins instead.
                    if ("vip".equals(memberActivity.selectedType)) {
                        order.put("days", memberActivity.planDays);
                        order.put("level", memberActivity.planLevel);
                    } else {
                        order.put("coins", memberActivity.planCoins);
                    }
                    order.put("pay_method", payMethod);
                } catch (Exception ignored) {
                }

                // The request runs asynchronously and ReplyToastCallback(1) handles the reply, so
                // this click returns before the server answers.
                ApiClient.getAsync("submit_pay_order", order, true, new ReplyToastCallback(1));
                break;
            case 6:
                ContentAdapter mineAdapter = (ContentAdapter) target;
                Context mineActivity = (MineActivity) mineAdapter.activity;
                JSONObject item = (JSONObject) payload;
                // Items on the mine screen carry their own type, which defaults to "movie" when
                // the key is absent.
                mineActivity.startActivity(new Intent(mineActivity, (Class<?>) DetailActivity.class).putExtra("type", item.optString("type", "movie")).putExtra("id", item.optInt("id")));
                break;
            case 7:
                ContentAdapter novelAdapter = (ContentAdapter) target;
                NovelActivity novelActivity = (NovelActivity) novelAdapter.activity;
                novelActivity.startActivity(new Intent(novelActivity, (Class<?>) DetailActivity.class).putExtra("type", "novel").putExtra("id", ((JSONObject) payload).optInt("id")));
                break;
            case 8:
                RankActivity rankActivity = (RankActivity) target;
                String currentTab = rankActivity.currentTab;
                String selectedTab = (String) payload;
                // Only a tab different from the current one reaches selectTab; tapping the active
                // tab leaves the screen unchanged.
                if (!selectedTab.equals(currentTab)) {
                    rankActivity.selectTab(selectedTab);
                    break;
                }
                break;
            case 9:
                EpisodeListAdapter searchAdapter = (EpisodeListAdapter) target;
                SearchActivity searchActivity = (SearchActivity) searchAdapter.host;
                // The type follows the search screen's searchType, so results open as whatever
                // kind was searched.
                searchActivity.startActivity(new Intent(searchActivity, (Class<?>) DetailActivity.class).putExtra("type", searchActivity.searchType).putExtra("id", ((JSONObject) payload).optInt("id")));
                break;
            case 10:
                ContentAdapter shortAdapter = (ContentAdapter) target;
                ShortDramaActivity shortDramaActivity = (ShortDramaActivity) shortAdapter.activity;
                shortDramaActivity.startActivity(new Intent(shortDramaActivity, (Class<?>) DetailActivity.class).putExtra("type", "short").putExtra("id", ((JSONObject) payload).optInt("id")));
                break;
            case 11:
                Activity activity = (Activity) target;
                String link = (String) payload;
                try {
                    ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("kestrel", link));
                    UiHelper.showToast(UiHelper.translate("链接已复制，去粘贴给好友吧"));
                    break;
                } catch (Exception e) {
                    UiHelper.showToast(UiHelper.translate("复制失败"));
                    break;
                }
            // Action 12 and any unlisted action land here, so the target must then be a
            // ContentAdapter hosted by VideoPlayerActivity.
            default:
                ContentAdapter playerAdapter = (ContentAdapter) target;
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) playerAdapter.activity;
                // The type is read from pendingPlay, so that field must be non-null whenever a
                // related item is tapped.
                videoPlayerActivity.startActivity(new Intent(videoPlayerActivity, (Class<?>) DetailActivity.class).putExtra("type", videoPlayerActivity.pendingPlay.type).putExtra("id", ((JSONObject) payload).optInt("id")));
                break;
        }
    }
}
