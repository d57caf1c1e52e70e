/*
 * Runnable on the activity's uiHandler whose mode picks the job. Mode 0 saves progress and checks
 * the trial limit every 30 s, and mode 1 hides the controls once. Any other value refreshes the
 * seek bar, time labels, play icon and trial countdown every 500 ms. Modes 0 and 2 repost the same
 * instance, so they keep running until removed from uiHandler; the refresh loop also ends on any
 * tick where player is null.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

import com.peltarel.app.VideoPlayerActivity;

public final class PlayerTickTask implements Runnable {

    public final int mode;
    public final VideoPlayerActivity activity;

    public PlayerTickTask(VideoPlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // 每 30 秒保存进度
                if (activity.player != null && activity.pendingPlay != null) {
                    // Positions are in milliseconds, and integer division gives whole seconds:
                    // 65400 ms becomes 65 s.
                    long posSec = activity.player.getCurrentPosition() / 1000;
                    activity.saveProgress(posSec, false);
                    VideoPlayerActivity.checkTrialLimit(activity, posSec);
                }
                // Reposted even when player or pendingPlay is null, so the 30 s loop outlives a
                // period with no player.
                activity.uiHandler.postDelayed(this, 30000);
                break;

            case 1:
                // 隐藏控制栏
                activity.setControlsVisible(false);
                break;

            default:
                // 刷新进度、时间与试看倒计时
                if (activity.player != null) {
                    long totalDuration = activity.player.getDuration();
                    long position = activity.player.getCurrentPosition();
                    // A duration of 0 or less leaves the bar and labels unchanged, but the play
                    // icon and trial logic still run.
                    if (totalDuration > 0) {
                        // While the user drags the bar, its range and position are left alone so
                        // the thumb does not jump under the finger.
                        if (!activity.userSeeking) {
                            // The bar works in milliseconds through int casts. A 45-minute video
                            // is 2,700,000, well within int range.
                            activity.progressBar.setMax((int) totalDuration);
                            activity.progressBar.setProgress((int) position);
                        }
                        activity.timeText.setText(UiHelper.formatDuration(position / 1000));
                        activity.durationText.setText(UiHelper.formatDuration(totalDuration / 1000));
                    }
                    activity.updatePlayIcon(activity.player.isPlaying());
                    // The countdown is updated only until trialEnded is set.
                    if (activity.pendingPlay != null && activity.pendingPlay.trial != null
                            && !activity.trialEnded) {
                        long posSec = position / 1000;
                        if (activity.trialHint != null) {
                            long limit = activity.pendingPlay.trial.optInt("limit", 300);
                            long watched = activity.pendingPlay.trial.optInt("watched", 0);
                            // Remaining trial seconds are limit minus seconds already watched
                            // minus current position, floored at 0. With limit 300, watched 120
                            // and position 130 s this gives 50, shown as 00:50; at 200 s it would
                            // be -20, shown as 00:00.
                            long remain = limit - watched - posSec;
                            if (remain < 0) {
                                remain = 0;
                            }
                            activity.trialHint.setText(
                                String.format(UiHelper.translate("⏱ 试看 %02d:%02d"),
                                    remain / 60, remain % 60));
                            activity.trialHint.setVisibility(View.VISIBLE);
                            // The pulse animator is created once and kept on the activity. It
                            // scales the hint to 1.07 over 650 ms and reverses endlessly.
                            if (activity.trialHintPulse == null) {
                                PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.07f);
                                PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.07f);
                                activity.trialHintPulse = ObjectAnimator.ofPropertyValuesHolder(activity.trialHint, scaleX, scaleY);
                                activity.trialHintPulse.setDuration(650);
                                activity.trialHintPulse.setRepeatCount(ValueAnimator.INFINITE);
                                activity.trialHintPulse.setRepeatMode(ValueAnimator.REVERSE);
                                activity.trialHintPulse.start();
                            }
                        }
                    }
                    if (activity.pendingPlay != null && activity.pendingPlay.trial != null) {
                        long posSec = position / 1000;
                        // The limit check runs on every tick while a trial exists, even after
                        // trialEnded, in addition to the 30 s check in mode 0.
                        VideoPlayerActivity.checkTrialLimit(activity, posSec);
                    }
                    // The repost sits inside the player check, so a tick with no player ends this
                    // loop.
                    activity.uiHandler.postDelayed(this, 500);
                }
                break;
        }
    }
}
