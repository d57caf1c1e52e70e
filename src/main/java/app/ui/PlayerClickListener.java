/*
 * A single click handler class for the player screen's controls, where action selects which
 * control an instance serves. Every branch acts on the same VideoPlayerActivity. Branches toggle
 * overlays, screen lock and orientation, change speed, resize mode and repeat, manage favorites,
 * sharing and stream routes, and step between episodes. Dialog choices and server replies are
 * passed on to ConfirmDialogListener, VideoDialogListener and PlayerResponseHandler, which write
 * back to the activity. Several branches read pendingPlay without a null check, so they expect a
 * title to be loaded.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.peltarel.app.PendingPlay;
import com.peltarel.app.R;
import com.peltarel.app.VideoPlayerActivity;

import player.PlaybackEngine;

import org.json.JSONObject;


public final class PlayerClickListener implements View.OnClickListener {
    /**
     * Values 0 to 17 have their own cases. 18 and any other value play the next episode.
     */
    public final int action;

    public final VideoPlayerActivity activity;

    public PlayerClickListener(VideoPlayerActivity videoPlayerActivity, int i) {
        this.action = i;
        this.activity = videoPlayerActivity;
    }

    @Override
    public final void onClick(View view) {
        String str;
        int i = 0;
        int i5 = 0;
        int i6 = 0;
        int i11 = 0;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        int i12 = this.action;
        switch (i12) {
            case 0:
                // Flips controlsVisible through setControlsVisible.
                videoPlayerActivity.setControlsVisible(videoPlayerActivity.controlsVisible ^ true);
                return;
            case 1:
                UiHelper.openMemberCenter(videoPlayerActivity);
                return;
            case 2:
                View view2 = videoPlayerActivity.trialOverlay;
                if (view2 != null) {
                    // Only hides the trial overlay; with no overlay the click does nothing.
                    view2.setVisibility(View.GONE);
                    return;
                }
                return;
            case 5:
                videoPlayerActivity.toggleCast();
                return;
            case 4:
                videoPlayerActivity.togglePlayPause();
                return;
            case 3:
                float[] fArr = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
                String[] strArr = {"0.5×", "0.75×", UiHelper.translate("1.0× 常速"), "1.25×", "1.5×", "2.0×"};
                // Preselect the current speed, falling back to normal speed
                int i18 = 2;
                while (true) {
                    if (i >= 6) {
                        break;
                    } else if (fArr[i] == videoPlayerActivity.playbackSpeed) {
                        i18 = i;
                        break;
                    } else {
                        i++;
                    }
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(videoPlayerActivity, R.style.AlertTheme).setTitle(UiHelper.translate("播放倍速（音调不变）"));
                // ConfirmDialogListener kind 4 holds the same fArr and maps the chosen index to a
                // speed, so items and values must stay in the same order.
                ConfirmDialogListener passwordChangeListener = new ConfirmDialogListener(videoPlayerActivity, fArr, 4);
                alertDialogBuilder.setSingleChoiceItems(strArr, i18, passwordChangeListener);
                alertDialogBuilder.setNegativeButton(UiHelper.translate("取消"), null);
                alertDialogBuilder.show();
                return;
            case 6:
                // retryCount cycles 0, 1, 2, 0 on each tap and doubles as the resize state. 0 maps
                // to resize mode 0, 1 to mode 3 and 2 to mode 4, with labels in the same order.
                videoPlayerActivity.retryCount = (videoPlayerActivity.retryCount + 1) % 3;
                int i19 = videoPlayerActivity.retryCount;
                if (i19 == 1) {
                    i6 = 3;
                } else if (i19 == 2) {
                    i6 = 4;
                }
                videoPlayerActivity.playerView.setResizeMode(i6);
                int i20 = videoPlayerActivity.retryCount;
                String translate = UiHelper.translate(i20 == 0 ? "适配" : i20 == 1 ? "拉伸" : "裁剪");
                // The new label is written to castButton, shown as not active.
                VideoPlayerActivity.setSpeedOption(videoPlayerActivity.castButton, translate, false);
                videoPlayerActivity.showHint(UiHelper.translate("画面比例：").concat(translate));
                return;
            case 7:
                // useSavedSpeed acts as the repeat flag here: true sets repeat mode 1 and false
                // sets 0, and lockButton's label shows it as active.
                videoPlayerActivity.useSavedSpeed = !videoPlayerActivity.useSavedSpeed;
                PlaybackEngine engine = videoPlayerActivity.player;
                if (engine != null) {
                    // With no player, only the flag and label change.
                    engine.setRepeatMode(videoPlayerActivity.useSavedSpeed ? 1 : 0);
                }
                VideoPlayerActivity.setSpeedOption(videoPlayerActivity.lockButton, UiHelper.translate("循环"), videoPlayerActivity.useSavedSpeed);
                UiHelper.showToast(UiHelper.translate(videoPlayerActivity.useSavedSpeed ? "本集播完后自动重播" : "已关闭循环"));
                return;
            case 8:
                videoPlayerActivity.finish();
                return;
            case 9:
                PlaybackEngine player = videoPlayerActivity.player;
                if (player != null) {
                    player.play();
                    return;
                }
                return;
            case 10:
                // A logged-out user gets a toast and no request is sent.
                if (!ApiClient.isLoggedIn()) {
                    UiHelper.showToast(UiHelper.translate("请先登录"));
                    return;
                }
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("type", videoPlayerActivity.pendingPlay.type);
                    jSONObject.put("id", videoPlayerActivity.pendingPlay.id);
                } catch (Exception unused) {
                }
                // PlayerResponseHandler kind 3 handles the toggle reply and sets isFavorite from
                // the server's answer.
                ApiClient.getAsync("fav_toggle", jSONObject, true, new PlayerResponseHandler(videoPlayerActivity, 3));
                return;
            case 11:
                if ("short".equals(videoPlayerActivity.pendingPlay.type)) {
                    str = "/short_player.php?id=";
                } else {
                    str = "/movie_player.php?id=";
                }
                // For example, type "short" with id 42 gives the base URL plus
                // "/short_player.php?id=42"; every other type uses movie_player.php.
                String str2 = ApiClient.getBaseUrl() + str + videoPlayerActivity.pendingPlay.id;
                PendingPlay play = videoPlayerActivity.pendingPlay;
                UiHelper.showInviteDialog(videoPlayerActivity, play.title, play.cover, str2);
                return;
            case 12:
                String[] strArr2 = videoPlayerActivity.pendingPlay.urls;
                // A null list or a single route leaves nothing to switch to.
                if (strArr2 == null || strArr2.length <= 1) {
                    UiHelper.showToast(UiHelper.translate("当前已是最佳播放线路"));
                    return;
                }
                String[] strArr3 = new String[strArr2.length];
                for (int i23 = 0; i23 < videoPlayerActivity.pendingPlay.urls.length; i23++) {
                    StringBuilder sb = new StringBuilder(UiHelper.translate("线路 "));
                    int i24 = i23 + 1;
                    sb.append(i24);
                    // Labels are 1-based while indexes stay 0-based. The entry at episodeIndex
                    // gets the current marker, so index 1 reads as route 2 with the suffix.
                    sb.append(i23 == videoPlayerActivity.episodeIndex ? UiHelper.translate("（当前）") : "");
                    strArr3[i23] = sb.toString();
                }
                AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(videoPlayerActivity, R.style.AlertTheme).setTitle(UiHelper.translate("切换播放线路"));
                // VideoDialogListener kind 2 receives the picked index. Unlike the speed dialog,
                // no item is preselected.
                VideoDialogListener routeSelectListener = new VideoDialogListener(videoPlayerActivity, 2);
                alertDialogBuilder2.setItems(strArr3, routeSelectListener);
                alertDialogBuilder2.setNegativeButton(UiHelper.translate("取消"), null);
                alertDialogBuilder2.show();
                return;
            case 13:
                View view3 = videoPlayerActivity.episodePanel;
                // VISIBLE (0) becomes GONE (8), and any other state becomes VISIBLE.
                if (view3.getVisibility() == View.VISIBLE) {
                    i11 = 8;
                }
                view3.setVisibility(i11);
                // Controls are forced visible whether the panel opened or closed.
                videoPlayerActivity.setControlsVisible(true);
                if (videoPlayerActivity.episodePanel.getVisibility() == View.VISIBLE) {
                    PendingPlay pendingPlay = videoPlayerActivity.pendingPlay;
                    if (!(pendingPlay == null || pendingPlay.eps == null)) {
                        View view4 = videoPlayerActivity.episodeList;
                        if (view4 != null) {
                            // VideoPlayerTask kind 2 runs 120 ms later on episodeList. This happens
                            // only when the panel just opened and the title has an episode list.
                            view4.postDelayed(new VideoPlayerTask(videoPlayerActivity, 2), 120);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 14:
                // Locking hides the controls and shows only moreButton, which the unlock case 15
                // hides again.
                videoPlayerActivity.screenLocked = true;
                videoPlayerActivity.setControlsVisible(false);
                videoPlayerActivity.moreButton.setVisibility(View.VISIBLE);
                UiHelper.showToast(UiHelper.translate("已锁屏，点击右侧解锁"));
                return;
            case 15:
                videoPlayerActivity.screenLocked = false;
                videoPlayerActivity.moreButton.setVisibility(View.GONE);
                videoPlayerActivity.setControlsVisible(true);
                return;
            case 16:
                // Toggle between landscape and portrait
                if (videoPlayerActivity.getRequestedOrientation() == 6) {
                    i5 = 1;
                }
                // 6 and 7 are the ActivityInfo sensor-landscape and sensor-portrait values. A
                // sensor-landscape request switches to sensor-portrait, and any other value,
                // including the default, switches to sensor-landscape.
                videoPlayerActivity.setRequestedOrientation(i5 != 0 ? 7 : 6);
                // UiUpdateTask gets true when switching to portrait. It is posted to that view,
                // so it runs after this click returns.
                videoPlayerActivity.findViewById(R.id.btn_forward).post(new UiUpdateTask(videoPlayerActivity, i5 != 0, 1));
                return;
            case 17:
                // No bounds check is done here: at episode 0 this asks playEpisode for -1, and at
                // the last episode the default case asks for ep + 1.
                videoPlayerActivity.playEpisode(videoPlayerActivity.pendingPlay.ep - 1);
                return;
            default:
                videoPlayerActivity.playEpisode(videoPlayerActivity.pendingPlay.ep + 1);
                return;
        }
    }
}
