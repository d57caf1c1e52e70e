/*
 * Applies a paged list response to one of five screens, chosen by kind: 0 category, 1 main, 2
 * novel, 3 search, and any other value short drama. Each branch clears loading first. When ok is
 * true it then stores page and has_more, replaces or extends the item list depending on append,
 * and notifies the adapter. The loading and hasMore flags gate further requests, as in
 * CategoryCallback's scroll check. Only the main and search branches report a failed response; the
 * others leave the list as it was.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.peltarel.app.CategoryActivity;
import com.peltarel.app.MainActivity;
import com.peltarel.app.NovelActivity;
import com.peltarel.app.R;
import com.peltarel.app.SearchActivity;
import com.peltarel.app.ShortDramaActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ListResponseHandler implements JsonCallback {
    public final int kind;
    public final AppCompatActivity activity;
    /**
     * When true, existing items are kept and the page is added after them; when false, they are
     * replaced.
     */
    public final boolean append;

    public ListResponseHandler(AppCompatActivity activity, boolean append, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.append = append;
    }

    @Override
    public final void onResponse(JSONObject payload) {
        switch (kind) {
            case 0: {
                CategoryActivity activity = (CategoryActivity) this.activity;
                // Cleared before ok is checked, so a failed or malformed response still lets the
                // next request start.
                activity.loading = false;

                if (payload.optBoolean("ok")) {
                    // A missing page defaults to 1, and a missing has_more reads as false, which
                    // stops the scroll check from asking for more.
                    activity.page = payload.optInt("page", 1);
                    activity.hasMore = payload.optBoolean("has_more");
                    JSONArray array = payload.optJSONArray("items");

                    if (!append) {
                        ((ArrayList) activity.categoryAdapter.items).clear();
                    }
                    // A missing items array still reaches notifyDataSetChanged, so a replace with
                    // no items shows an empty list.
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            // Null entries in the array are skipped here and in every other
                            // branch.
                            if (item != null) {
                                ((ArrayList) activity.categoryAdapter.items).add(item);
                            }
                        }
                    }
                    activity.categoryAdapter.notifyDataSetChanged();
                }
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) this.activity;
                activity.loading = false;
                // Stamped on every response, failed or not.
                activity.lastLoadTime = System.currentTimeMillis();

                if (!payload.optBoolean("ok")) {
                    // Shows the server's msg when present, otherwise a translated fallback.
                    UiHelper.showToast(payload.optString("msg", UiHelper.translate("网络连接失败")));
                } else {
                    activity.currentPage = payload.optInt("page", 1);
                    activity.hasMore = payload.optBoolean("has_more");

                    TextView totalText = activity.findViewById(R.id.total_text);
                    if (totalText != null) {
                        // A missing total shows as 0, and the null check tolerates layouts that
                        // have no total_text view.
                        totalText.setText("🔥" + payload.optInt("total", 0));
                    }

                    JSONArray array = payload.optJSONArray("items");
                    if (!append) {
                        activity.gridAdapter.items.clear();
                    }
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            if (item != null) {
                                activity.gridAdapter.items.add(item);
                            }
                        }
                    }
                    activity.gridAdapter.notifyDataSetChanged();
                }
                return;
            }
            case 2: {
                NovelActivity activity = (NovelActivity) this.activity;
                activity.loading = false;

                if (payload.optBoolean("ok")) {
                    activity.page = payload.optInt("page", 1);
                    activity.hasMore = payload.optBoolean("has_more");
                    JSONArray array = payload.optJSONArray("items");

                    if (!append) {
                        ((ArrayList) activity.adapter.items).clear();
                    }
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            if (item != null) {
                                ((ArrayList) activity.adapter.items).add(item);
                            }
                        }
                    }
                    activity.adapter.notifyDataSetChanged();
                }
                return;
            }
            case 3: {
                SearchActivity activity = (SearchActivity) this.activity;
                activity.loading = false;

                if (!payload.optBoolean("ok")) {
                    UiHelper.showToast(payload.optString("msg", UiHelper.translate("搜索失败")));
                } else {
                    activity.page = payload.optInt("page", 1);
                    activity.hasMore = payload.optBoolean("has_more");
                    JSONArray array = payload.optJSONArray("items");
                    // Results collect in results. resultAdapter is refreshed only after the
                    // list is rebuilt.
                    ArrayList items = activity.results;

                    if (!append) {
                        items.clear();
                    }
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            if (item != null) {
                                items.add(item);
                            }
                        }
                    }

                    activity.resultAdapter.notifyDataSetChanged();
                    // The empty-result view shows only when no items
                    // remain after this response.
                    activity.emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    // The message is set even when the view is hidden, and it always uses the
                    // current keyword.
                    activity.emptyText.setText("「" + activity.keyword + UiHelper.translate("」没有找到结果"));
                }
                return;
            }
        }

        // Reached for any kind other than 0 to 3, because every case returns; such a kind is
        // treated as the short drama screen.
        ShortDramaActivity activity = (ShortDramaActivity) this.activity;
        activity.loading = false;

        // As in kinds 0 and 2, a failed response is dropped here without notice.
        if (payload.optBoolean("ok")) {
            activity.page = payload.optInt("page", 1);
            activity.hasMore = payload.optBoolean("has_more");
            JSONArray array = payload.optJSONArray("items");

            if (!append) {
                ((ArrayList) activity.dramaAdapter.items).clear();
            }
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        ((ArrayList) activity.dramaAdapter.items).add(item);
                    }
                }
            }
            activity.dramaAdapter.notifyDataSetChanged();
        }
    }
}
