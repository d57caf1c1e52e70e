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

import androidx.media3.exoplayer.ExoPlayer;

import org.json.JSONObject;


public final class PlayerClickListener implements View.OnClickListener {
    /**
     * Values 0 to 17 have their own cases. 18 and any other value play the next episode.
     */
    public final int action;

    public final VideoPlayerActivity activity;

    public PlayerClickListener(VideoPlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String playerPage;
        int speedIndex = 0;
        int toPortrait = 0;
        int resizeMode = 0;
        int panelVisibility = 0;
        VideoPlayerActivity activity = this.activity;
        int action = this.action;
        switch (action) {
            case 0:
                // Flips controlsVisible through setControlsVisible.
                activity.setControlsVisible(activity.controlsVisible ^ true);
                return;
            case 1:
                UiHelper.openMemberCenter(activity);
                return;
            case 2:
                View overlay = activity.trialOverlay;
                if (overlay != null) {
                    // Only hides the trial overlay; with no overlay the click does nothing.
                    overlay.setVisibility(View.GONE);
                    return;
                }
                return;
            case 5:
                activity.toggleCast();
                return;
            case 4:
                activity.togglePlayPause();
                return;
            case 3:
                float[] speeds = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
                String[] speedLabels = {"0.5×", "0.75×", UiHelper.translate("1.0× 常速"), "1.25×", "1.5×", "2.0×"};
                // Preselect the current speed, falling back to normal speed
                int checkedIndex = 2;
                while (true) {
                    if (speedIndex >= 6) {
                        break;
                    } else if (speeds[speedIndex] == activity.playbackSpeed) {
                        checkedIndex = speedIndex;
                        break;
                    } else {
                        speedIndex++;
                    }
                }
                AlertDialog.Builder speedDialog = new AlertDialog.Builder(activity, R.style.AlertTheme).setTitle(UiHelper.translate("播放倍速（音调不变）"));
                // ConfirmDialogListener mode 4 holds the same speeds and maps the chosen index to a
                // speed, so items and values must stay in the same order.
                ConfirmDialogListener speedListener = new ConfirmDialogListener(activity, speeds, 4);
                speedDialog.setSingleChoiceItems(speedLabels, checkedIndex, speedListener);
                speedDialog.setNegativeButton(UiHelper.translate("取消"), null);
                speedDialog.show();
                return;
            case 6:
                // resizeChoice cycles 0, 1, 2, 0 on each tap and doubles as the resize state. 0 maps
                // to resize mode 0, 1 to mode 3 and 2 to mode 4, with labels in the same order.
                activity.resizeChoice = (activity.resizeChoice + 1) % 3;
                int modeChoice = activity.resizeChoice;
                if (modeChoice == 1) {
                    resizeMode = 3;
                } else if (modeChoice == 2) {
                    resizeMode = 4;
                }
                activity.playerView.setResizeMode(resizeMode);
                int labelChoice = activity.resizeChoice;
                String resizeLabel = UiHelper.translate(labelChoice == 0 ? "适配" : labelChoice == 1 ? "拉伸" : "裁剪");
                // The new label is written to resizeButton, shown as not active.
                VideoPlayerActivity.setOptionLabel(activity.resizeButton, resizeLabel, false);
                activity.showHint(UiHelper.translate("画面比例：").concat(resizeLabel));
                return;
            case 7:
                // repeatEpisode acts as the repeat flag here: true sets repeat mode 1 and false
                // sets 0, and repeatButton's label shows it as active.
                activity.repeatEpisode = !activity.repeatEpisode;
                ExoPlayer engine = activity.player;
                if (engine != null) {
                    // With no player, only the flag and label change.
                    engine.setRepeatMode(activity.repeatEpisode ? 1 : 0);
                }
                VideoPlayerActivity.setOptionLabel(activity.repeatButton, UiHelper.translate("循环"), activity.repeatEpisode);
                UiHelper.showToast(UiHelper.translate(activity.repeatEpisode ? "本集播完后自动重播" : "已关闭循环"));
                return;
            case 8:
                activity.finish();
                return;
            case 9:
                ExoPlayer player = activity.player;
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
                JSONObject favRequest = new JSONObject();
                try {
                    favRequest.put("type", activity.pendingPlay.type);
                    favRequest.put("id", activity.pendingPlay.id);
                } catch (Exception unused) {
                }
                // PlayerResponseHandler kind 3 handles the toggle reply and sets isFavorite from
                // the server's answer.
                ApiClient.getAsync("fav_toggle", favRequest, true, new PlayerResponseHandler(activity, 3));
                return;
            case 11:
                if ("short".equals(activity.pendingPlay.type)) {
                    playerPage = "/short_player.php?id=";
                } else {
                    playerPage = "/movie_player.php?id=";
                }
                // For example, type "short" with id 42 gives the base URL plus
                // "/short_player.php?id=42"; every other type uses movie_player.php.
                String shareUrl = ApiClient.getBaseUrl() + playerPage + activity.pendingPlay.id;
                PendingPlay play = activity.pendingPlay;
                UiHelper.showInviteDialog(activity, play.title, play.cover, shareUrl);
                return;
            case 12:
                String[] urls = activity.pendingPlay.urls;
                // A null list or a single route leaves nothing to switch to.
                if (urls == null || urls.length <= 1) {
                    UiHelper.showToast(UiHelper.translate("当前已是最佳播放线路"));
                    return;
                }
                String[] lineLabels = new String[urls.length];
                for (int line = 0; line < urls.length; line++) {
                    StringBuilder sb = new StringBuilder(UiHelper.translate("线路 "));
                    int lineNumber = line + 1;
                    sb.append(lineNumber);
                    // Labels are 1-based while indexes stay 0-based. The entry at episodeIndex
                    // gets the current marker, so index 1 reads as route 2 with the suffix.
                    sb.append(line == activity.lineIndex ? UiHelper.translate("（当前）") : "");
                    lineLabels[line] = sb.toString();
                }
                AlertDialog.Builder lineDialog = new AlertDialog.Builder(activity, R.style.AlertTheme).setTitle(UiHelper.translate("切换播放线路"));
                // VideoDialogListener mode 2 receives the picked index. Unlike the speed dialog,
                // no item is preselected.
                VideoDialogListener lineListener = new VideoDialogListener(activity, 2);
                lineDialog.setItems(lineLabels, lineListener);
                lineDialog.setNegativeButton(UiHelper.translate("取消"), null);
                lineDialog.show();
                return;
            case 13:
                View panel = activity.episodePanel;
                // VISIBLE (0) becomes GONE (8), and any other state becomes VISIBLE.
                if (panel.getVisibility() == View.VISIBLE) {
                    panelVisibility = 8;
                }
                panel.setVisibility(panelVisibility);
                // Controls are forced visible whether the panel opened or closed.
                activity.setControlsVisible(true);
                if (activity.episodePanel.getVisibility() == View.VISIBLE) {
                    PendingPlay pendingPlay = activity.pendingPlay;
                    if (!(pendingPlay == null || pendingPlay.eps == null)) {
                        View list = activity.episodeList;
                        if (list != null) {
                            // VideoPlayerTask mode 2 runs 120 ms later on episodeList. This happens
                            // only when the panel just opened and the title has an episode list.
                            list.postDelayed(new VideoPlayerTask(activity, 2), 120);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 14:
                // Locking hides the controls and shows only unlockButton, which the unlock case 15
                // hides again.
                activity.screenLocked = true;
                activity.setControlsVisible(false);
                activity.unlockButton.setVisibility(View.VISIBLE);
                UiHelper.showToast(UiHelper.translate("已锁屏，点击右侧解锁"));
                return;
            case 15:
                activity.screenLocked = false;
                activity.unlockButton.setVisibility(View.GONE);
                activity.setControlsVisible(true);
                return;
            case 16:
                // Toggle between landscape and portrait
                if (activity.getRequestedOrientation() == 6) {
                    toPortrait = 1;
                }
                // 6 and 7 are the ActivityInfo sensor-landscape and sensor-portrait values. A
                // sensor-landscape request switches to sensor-portrait, and any other value,
                // including the default, switches to sensor-landscape.
                activity.setRequestedOrientation(toPortrait != 0 ? 7 : 6);
                // UiUpdateTask gets true when switching to portrait. It is posted to that view,
                // so it runs after this click returns.
                activity.findViewById(R.id.btn_forward).post(new UiUpdateTask(activity, toPortrait != 0, 1));
                return;
            case 17:
                // No bounds check is done here: at episode 0 this asks playEpisode for -1, and at
                // the last episode the default case asks for ep + 1.
                activity.playEpisode(activity.pendingPlay.ep - 1);
                return;
            default:
                activity.playEpisode(activity.pendingPlay.ep + 1);
                return;
        }
    }
}
