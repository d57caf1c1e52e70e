/*
 * Dispatches clicks on the audio player screen by the integer action fixed at construction:
 * closing the screen, opening the sleep-timer dialog, sharing, toggling the episode list, or
 * sending control intents to PlaybackService. Playback state is read from the static
 * PlaybackService.instance, which may be null, so each branch falls back to defaults when no
 * service is running. Commands go out as startService intents with app-specific action strings,
 * and the service applies them. The sleep dialog hands the chosen item index to
 * DialogClickListener action 0, whose minutes table must stay in the same order as the options
 * array here.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.peltarel.app.AudioPlayerActivity;
import com.peltarel.app.PlaybackService;
import com.peltarel.app.R;

public final class AudioPlayerClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 close, 1 sleep timer, 2 share, 3 episode list, 4 previous,
     * 5 next, 6 and 7 seek back and forward, 8 play or pause, 9 speed, and any other value toggles
     * repeat-one.
     */
    public final int action;
    public final AudioPlayerActivity activity;

    public AudioPlayerClickListener(AudioPlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AudioPlayerActivity activity = this.activity;
        switch (action) {
            case 0:
                activity.finish();
                return;
            case 1:
                PlaybackService playbackService = PlaybackService.instance;
                // Zero means no deadline, and it is also the value when no service exists, so the
                // title then shows no remaining time.
                long sleepDeadline = 0L;
                if (playbackService != null) {
                    sleepDeadline = playbackService.sleepDeadline;
                }
                boolean stopAfterChapter = playbackService != null && playbackService.stopAfterChapter;
                // Six entries whose positions 0 to 5 arrive as which in DialogClickListener action
                // 0 and map to 0, 15, 30, 60 and 90 minutes and stop-after-chapter; reordering
                // them here means reordering that table too.
                String[] options = new String[]{
                    UiHelper.translate("不关闭"),
                    UiHelper.translate("15 分钟"),
                    UiHelper.translate("30 分钟"),
                    UiHelper.translate("60 分钟"),
                    UiHelper.translate("90 分钟"),
                    UiHelper.translate("播完当前章节后停")
                };
                StringBuilder title = new StringBuilder();
                title.append(UiHelper.translate("定时关闭"));
                // Stop-after-chapter takes priority over a timed deadline. Remaining minutes are
                // floored and clamped to at least 1: with 90 s left, 90000 / 60000 gives 1; with
                // 20 s left, 0 becomes 1; a deadline already passed also shows 1.
                title.append(
                    stopAfterChapter
                        ? UiHelper.translate("（本章播完即停）")
                        : sleepDeadline > 0
                            ? UiHelper.translate("（剩余 ")
                                + Math.max(1L, (sleepDeadline - System.currentTimeMillis()) / 60000L)
                                + UiHelper.translate(" 分钟）")
                            : ""
                );
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AlertTheme)
                    .setTitle(title.toString());
                DialogClickListener sleepListener = new DialogClickListener(activity, 0);
                dialogBuilder.setItems(options, sleepListener);
                dialogBuilder.show();
                return;
            case 2:
                try {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    // Shares the pending title followed by the API base URL; any exception, such
                    // as a null pendingPlay or no share target, is swallowed and the click does
                    // nothing.
                    intent.putExtra("android.intent.extra.TEXT", activity.pendingPlay.title + " " + ApiClient.getBaseUrl());
                    activity.startActivity(Intent.createChooser(intent, UiHelper.translate("分享")));
                } catch (Exception e) {
                }
                return;
            case 3:
                // A gone list is expanded; a visible or invisible list
                // is collapsed.
                boolean expanding = activity.episodeList.getVisibility() == View.GONE;
                activity.episodeList.setVisibility(
                    expanding
                        ? View.VISIBLE
                        : View.GONE
                );
                ((TextView) activity.findViewById(R.id.seek_backward_btn)).setText(
                    UiHelper.translate(
                        expanding
                            ? "章节列表 ▴"
                            : "章节列表 ▾"
                    )
                );
                ((TextView) activity.findViewById(R.id.seek_forward_btn)).setText(
                    UiHelper.translate(
                        expanding
                            ? "收起 ▴"
                            : "展开 ▾"
                    )
                );
                // Only scrolls when opening, because a list being hidden has nothing to show.
                if (expanding) {
                    RecyclerView episodeList = activity.episodeList;
                    PlaybackService listService = PlaybackService.instance;
                    // episodeIndex is clamped to 0, so a negative index or a missing service
                    // scrolls to the first item.
                    int position = Math.max(
                        0,
                        listService == null
                            ? 0
                            : listService.episodeIndex
                    );
                    // smooth scroll to the current episode
                    episodeList.smoothScrollToPosition(position);
                }
                return;
            case 4:
                activity.startService(
                    new Intent(activity, PlaybackService.class).setAction("com.peltarel.app.PREV")
                );
                return;
            case 5:
                activity.startService(
                    new Intent(activity, PlaybackService.class).setAction("com.peltarel.app.NEXT")
                );
                return;
            case 6:
                activity.startService(
                    new Intent(activity, PlaybackService.class).setAction("com.peltarel.app.SEEK_BY").putExtra("delta", -15L)
                );
                return;
            case 7:
                activity.startService(
                    new Intent(activity, PlaybackService.class).setAction("com.peltarel.app.SEEK_BY").putExtra("delta", 15L)
                );
                return;
            case 8:
                Intent toggleIntent = new Intent(activity, PlaybackService.class);
                PlaybackService toggleService = PlaybackService.instance;
                // PAUSE is sent only when the service exists, has a player, its playing flag is
                // set and the player reports isPlaying; every other state, including no service,
                // sends RESUME.
                activity.startService(
                    toggleIntent.setAction(
                        (toggleService != null
                            && toggleService.player != null
                            && toggleService.playing
                            && toggleService.player.isPlaying()
                            ? "com.peltarel.app.PAUSE"
                            : "com.peltarel.app.RESUME"
                        )
                    )
                );
                return;
            case 9:
                // The rate cycles through these five values in order, wrapping from 2.0 back to
                // 0.75.
                float[] speeds = new float[]{0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
                PlaybackService rateService = PlaybackService.instance;
                float currentRate = 1.0f;
                if (rateService != null) {
                    currentRate = rateService.rate;
                }

                int currentRateIndex = 0;
                int i;
                // Exact float comparison: a current rate not in the table leaves index 0, so the
                // next rate is 1.0. Example: 1.5 is index 3, giving speeds[4] = 2.0; 2.0 is index
                // 4, giving speeds[0] = 0.75.
                for (i = 0; i < 5; i++) {
                    if (speeds[i] == currentRate) {
                        currentRateIndex = i;
                        break;
                    }
                }

                float nextRate = speeds[(currentRateIndex + 1) % 5];
                activity.startService(
                    new Intent(activity, PlaybackService.class).setAction("com.peltarel.app.RATE").putExtra("rate", nextRate)
                );
                // The label is set from the requested rate straight away, without waiting for the
                // service to confirm it.
                activity.speedView.setText(UiHelper.translate("倍速 ") + nextRate + "×");
                return;
            default:

                boolean repeatOneOn = false;
                Intent modeIntent = new Intent(activity, PlaybackService.class).setAction("com.peltarel.app.MODE");
                PlaybackService modeService = PlaybackService.instance;
                // With no service, repeat-one counts as off, so the click asks the service to turn
                // it on.
                if (modeService == null || !modeService.repeatOne) {
                    repeatOneOn = false;
                } else {
                    repeatOneOn = true;
                }

                activity.startService(
                    modeIntent.putExtra("repeatOne", !repeatOneOn)
                );
                return;
        }
    }
}
