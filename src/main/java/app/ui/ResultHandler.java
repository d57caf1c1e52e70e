package app.ui;

import android.view.View;
import android.widget.TextView;

import com.peltarel.app.AccountActivity;
import com.peltarel.app.MineActivity;
import com.peltarel.app.PlaybackService;
import com.peltarel.app.VideoPlayerActivity;

import app.cast.CastState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A 3-argument reply callback: `host` is the screen or service, `extra` what the mode needs. Modes:
 * 0 account-switch login reply (AccountActivity, qq), 1 continue_list (MineActivity, empty-text
 * view); 2 (audio_refresh), 3 (holder for CastTask kind 2), 4 (cast result) and 5 (withdrawals)
 * belong to the screens that build them.
 */
public final class ResultHandler implements JsonCallback, ResultCallback {
    public final Object host;
    public final int mode;
    public final Object extra;

    public ResultHandler(Object activity, int mode, Object dialog) {
        this.host = activity;
        this.mode = mode;
        this.extra = dialog;
    }

    @Override
    public final void onResponse(JSONObject response) {
        switch (mode) {
            case 0: {
                AccountActivity self = (AccountActivity) host;
                if (!response.optBoolean("ok")) {
                    UiHelper.showToast(response.optString("msg", UiHelper.translate("操作失败，请重试")));
                    return;
                }
                ApiClient.setToken(response.optString("token", ""));
                UiHelper.userInfo = response.optJSONObject("user");
                UiHelper.showToast(UiHelper.translate("登录成功"));
                self.renderAccounts();
                return;
            }
            case 1: {
                MineActivity mine = (MineActivity) host;
                TextView emptyText = (TextView) extra;
                @SuppressWarnings("unchecked")
                ArrayList<JSONObject> items = (ArrayList<JSONObject>) mine.historyAdapter.items;
                items.clear();
                JSONArray list = response.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item != null) items.add(item);
                }
                mine.historyAdapter.notifyDataSetChanged();
                if (mine.historyCountTextView != null) {
                    mine.historyCountTextView.setText(String.valueOf(items.size()));
                }
                emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                return;
            }
            case 2: {
                // audio_refresh: fresh urls for the episode play from the first; otherwise tell the user.
                PlaybackService svc = (PlaybackService) host;
                JSONArray urlList = response.optJSONArray("urls");
                String singleUrl = response.optString("url", "");
                String[] urls = new String[urlList != null ? urlList.length() : singleUrl.isEmpty() ? 0 : 1];
                for (int i = 0; i < urls.length; i++) urls[i] = urlList != null ? urlList.optString(i) : singleUrl;
                if (response.optBoolean("ok") && urls.length > 0) {
                    svc.urls = urls;
                    svc.urlIndex = 0;
                    svc.errorCount = 0;
                    svc.startPlayer();
                } else {
                    PlaybackService.showMessage(response.optString("msg", UiHelper.translate("音频加载失败，请稍后重试")));
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onResult(String result, boolean success) {
        switch (mode) {
            case 4: {
                // cast result: the chosen device (dialog) becomes the current one on success.
                VideoPlayerActivity videoPlayer = (VideoPlayerActivity) host;
                if (success) {
                    CastState.current = (NamedItem) extra;
                    videoPlayer.castLabel.setText(UiHelper.translate("已投屏"));
                }
                UiHelper.showToast(result);
                return;
            }
            default:
                return;
        }
    }
}
