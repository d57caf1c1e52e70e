/*
 * Shows the audio player screen for the play request stored in PendingPlay.pending: a rotating
 * cover, title and episode labels, a seek bar, control buttons and an optional episode list.
 * onCreate closes the screen when there is no request or no URLs. Otherwise it binds views and
 * wires listeners. It then either copies the state of a PlaybackService already playing this
 * collection or asks the server for saved progress. onStart registers the activity as
 * PlaybackService.currentActivity and onDestroy clears it. In between, updatePlaybackState and
 * updateProgress copy position, duration, episode, speed, loop mode and sleep-timer state into the
 * views.
 */
package com.peltarel.app;

import keyboard.content.ActionHandler;

import app.ui.UiHelper;
import app.ui.ApiClient;
import app.ui.AudioPlayerClickListener;
import app.ui.PlayerSeekBarListener;
import app.ui.EpisodeListAdapter;

import androidx.appcompat.app.AppCompatActivity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import org.json.JSONObject;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * 音频播放器：旋转封面 + 集列表
 */
public class AudioPlayerActivity extends AppCompatActivity {


    /**
     * Play request read once in onCreate; the title, episode label, cover, episode list and
     * progress request all come from it.
     */
    public PendingPlay pendingPlay;
    /**
     * While true, both refresh methods leave the seek bar progress and the position label
     * untouched, so a drag in progress is not overwritten.
     */
    public boolean userSeeking = false;
    public boolean paused = false;
    public boolean playStarted = false;

    // Cover animation
    public ObjectAnimator rotateAnimator;

    // Views
    public ImageView coverView, playIcon;
    public TextView titleView, episodeView, positionView, durationView;
    public TextView speedView, loopModeView, timerView;
    public View playPauseButton;
    public RecyclerView episodeList;
    public SeekBar seekBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // With no request, a null URL array or an empty one there is nothing to play, so the
        // activity finishes before any view is touched.
        pendingPlay = PendingPlay.pending;
        if (pendingPlay == null || pendingPlay.urls == null || pendingPlay.urls.length == 0) {
            finish();
            return;
        }

        // Views must be bound first because setupUI and setupSeekBar dereference them.
        bindViews();
        setupUI();
        setupSeekBar();

        // Sync with playing service — only if service is playing THIS collection
        int playingCollectionId = PlaybackService.instance != null ? PlaybackService.instance.collectionId : 0;
        // The service is mirrored only when it has a player, its playing flag is set and its
        // collection id equals this request's id; a stopped service, or one on another collection,
        // falls through to the server lookup.
        if (PlaybackService.instance != null && PlaybackService.instance.player != null
                && PlaybackService.instance.playing && playingCollectionId == pendingPlay.id) {
            updatePlaybackState();
            // Force episode list adapter to refresh on re-entry
            RecyclerView.Adapter adapter = episodeList.getAdapter();
            // Forces every episode row to rebind after the service state has been copied into the
            // views.
            if (adapter != null) adapter.notifyDataSetChanged();
        } else {
            // Fetch progress from server
            JSONObject params = new JSONObject();
            try {
                // The progress lookup names the item by type "novel" and the collection id, and
                // its reply is handled asynchronously by ActionHandler with code 2.
                params.put("type", "novel");
                params.put("id", pendingPlay.id);
            } catch (Exception ignored) {
            }
            ApiClient.getAsync("progress_get", params, true, new ActionHandler(this, 2));
        }
    }

    private void bindViews() {
        coverView = findViewById(R.id.cover_view);
        titleView = findViewById(R.id.title_view);
        episodeView = findViewById(R.id.episode_view);
        positionView = findViewById(R.id.position_view);
        durationView = findViewById(R.id.duration_view);
        playPauseButton = findViewById(R.id.play_pause_button);
        playIcon = findViewById(R.id.play_icon);
        speedView = findViewById(R.id.speed_view);
        loopModeView = findViewById(R.id.loop_mode_view);
        timerView = findViewById(R.id.timer_view);
        seekBar = findViewById(R.id.seek_bar);
        episodeList = findViewById(R.id.episode_list);
    }

    private void setupUI() {
        titleView.setText(pendingPlay.title);
        // ep is zero-based, so ep 0 is shown as episode 1; a non-empty episode title is appended
        // after a middle dot.
        episodeView.setText(UiHelper.translate("第 ") + (pendingPlay.ep + 1) + UiHelper.translate(" 集")
                + (pendingPlay.epTitle.isEmpty() ? "" : " · " + pendingPlay.epTitle));

        // Load cover
        if (pendingPlay.cover.startsWith("http")) {
            // Only cover strings starting with "http" are loaded; the image is circle-cropped into
            // coverView, with a fallback drawable until it arrives.
            View coverArea = findViewById(R.id.cover_area);
            coverArea.setClipToOutline(true);
            ((RequestBuilder) ((RequestBuilder) Glide.with(getApplicationContext()).load(pendingPlay.cover).transform(new CircleCrop()))
                    .placeholder(R.drawable.cover_fallback)).into(coverView);

            // The same image is decoded at only 32 by 32 pixels and center-cropped for the
            // background view.
            ImageView backgroundView = (ImageView) findViewById(R.id.cover_background);
            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(getApplicationContext()).load(pendingPlay.cover).override(32, 32))
                    .centerCrop()).placeholder(R.drawable.background_fallback)).into(backgroundView);
        } else {
            // Any other cover value gets a solid color, and no background image is loaded.
            coverView.setImageResource(R.color.default_cover);
        }

        // Cover rotation animator
        rotateAnimator = ObjectAnimator.ofFloat(coverView, View.ROTATION, 0f, 360f);
        // One full turn every 20,000 ms, repeating forever at constant speed; the animator is
        // built here but not started.
        rotateAnimator.setDuration(20000);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        // Runs after the animator exists, so it shows the play icon and leaves the animator
        // unstarted.
        updatePlayIcon(false);

        // The list and its count header are set up only when eps is non-null; for example 12
        // entries give the header 共 12 集.
        if (pendingPlay.eps != null) {
            ((TextView) findViewById(R.id.episode_list_title))
                    .setText(UiHelper.translate("共 ") + pendingPlay.eps.length() + UiHelper.translate(" 集"));
            episodeList.setLayoutManager(new LinearLayoutManager(this));
            episodeList.setAdapter(new EpisodeListAdapter(this, 0));
        }

        // Every button shares the AudioPlayerClickListener class, told apart only by the action
        // code passed with this activity.
        findViewById(R.id.speed_up_btn).setOnClickListener(new AudioPlayerClickListener(this, 0));

        findViewById(R.id.sleep_timer_btn).setOnClickListener(new AudioPlayerClickListener(this, 4));
        findViewById(R.id.next_btn).setOnClickListener(new AudioPlayerClickListener(this, 5));
        findViewById(R.id.prev_btn).setOnClickListener(new AudioPlayerClickListener(this, 6));
        findViewById(R.id.back_btn).setOnClickListener(new AudioPlayerClickListener(this, 7));
        playPauseButton.setOnClickListener(new AudioPlayerClickListener(this, 8));
        speedView.setOnClickListener(new AudioPlayerClickListener(this, 9));
        loopModeView.setOnClickListener(new AudioPlayerClickListener(this, 10));
        timerView.setOnClickListener(new AudioPlayerClickListener(this, 1));
        findViewById(R.id.exit_btn).setOnClickListener(new AudioPlayerClickListener(this, 2));

        // DPAD focus
        UiHelper.makeFocusable(findViewById(R.id.speed_up_btn));
        UiHelper.makeFocusable(findViewById(R.id.sleep_timer_btn));
        UiHelper.makeFocusable(findViewById(R.id.next_btn));
        UiHelper.makeFocusable(findViewById(R.id.prev_btn));
        UiHelper.makeFocusable(findViewById(R.id.back_btn));
        UiHelper.makeFocusable(playPauseButton);
        UiHelper.makeFocusable(speedView);
        UiHelper.makeFocusable(loopModeView);
        UiHelper.makeFocusable(timerView);
        UiHelper.makeFocusable(findViewById(R.id.exit_btn));
        UiHelper.makeFocusable(findViewById(R.id.seek_backward_btn));
        UiHelper.makeFocusable(findViewById(R.id.seek_forward_btn));
        // The seek bar is kept out of DPAD focus, so arrow keys cannot land on it and change its
        // progress.
        seekBar.setFocusable(false);

        // One listener instance with code 3 serves both seek buttons.
        AudioPlayerClickListener seekListener = new AudioPlayerClickListener(this, 3);
        findViewById(R.id.seek_backward_btn).setOnClickListener(seekListener);
        findViewById(R.id.seek_forward_btn).setOnClickListener(seekListener);
    }

    private void setupSeekBar() {
        seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this, 0));
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always gets default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        // Let focused control buttons handle navigation and Enter click themselves
        View focused = getCurrentFocus();
        // When one of these nine controls has focus, keys get default handling, so the DPAD moves
        // focus and center or Enter clicks the focused view. speed_up_btn and the two seek buttons
        // are not in the list and fall through to the shortcuts below.
        if (focused != null && focused.isFocusable()) {
            int id = focused.getId();
            if (id == R.id.play_pause_button || id == R.id.sleep_timer_btn || id == R.id.next_btn
                    || id == R.id.prev_btn || id == R.id.back_btn || id == R.id.speed_view
                    || id == R.id.loop_mode_view || id == R.id.timer_view || id == R.id.exit_btn) {
                return super.onKeyDown(keyCode, event);
            }
        }

        // Shortcuts, each consumed: play/pause, center and Enter click play/pause. Up and
        // media-previous click the sleep-timer button. Down and media-next click next. Left and
        // rewind click prev. Right and fast-forward click back_btn.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                findViewById(R.id.play_pause_button).performClick();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                findViewById(R.id.sleep_timer_btn).performClick();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                findViewById(R.id.sleep_timer_btn).performClick();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                findViewById(R.id.next_btn).performClick();
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                findViewById(R.id.next_btn).performClick();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                findViewById(R.id.prev_btn).performClick();
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                findViewById(R.id.prev_btn).performClick();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                findViewById(R.id.back_btn).performClick();
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                findViewById(R.id.back_btn).performClick();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registered on every start, before the refresh, so the shared reference always names the
        // visible player screen.
        PlaybackService.currentActivity = this;
        updatePlaybackState();
    }

    public final void updatePlaybackState() {
        // Nothing changes unless the service exists, has a player and its playing flag is set;
        // otherwise the labels keep what setupUI wrote.
        if (PlaybackService.instance != null && PlaybackService.instance.player != null
                && PlaybackService.instance.playing) {
            final long duration = PlaybackService.instance.player.getDuration();
            final long position = PlaybackService.instance.player.getCurrentPosition();
            final boolean playing = PlaybackService.instance.playing;
            // A non-positive duration leaves the maximum and duration label unchanged. The seek
            // bar uses the raw value while the labels get it divided by 1000; for example 185000
            // gives max 185000 and formatDuration(185).
            if (duration > 0) {
                seekBar.setMax((int) duration);
                durationView.setText(UiHelper.formatDuration(duration / 1000));
            }
            if (!userSeeking) {
                seekBar.setProgress((int) position);
                positionView.setText(UiHelper.formatDuration(position / 1000));
            }
            // The icon shows pause only when the service flag and player.isPlaying() are both true.
            updatePlayIcon(playing && PlaybackService.instance.player.isPlaying());
            episodeView.setText(UiHelper.translate("第 ") + ((PlaybackService.instance != null ? PlaybackService.instance.episodeIndex : 0) + 1)
                    + UiHelper.translate(" 集"));
            // The speed label shows the service rate followed by ×, and the loop label picks the
            // single-repeat text when repeatOne is set and the sequential text otherwise.
            speedView.setText(UiHelper.translate("倍速 ") + (PlaybackService.instance == null ? 1.0f : PlaybackService.instance.rate) + "×");
            loopModeView.setText(UiHelper.translate(PlaybackService.instance != null && PlaybackService.instance.repeatOne ? "单曲循环" : "顺序连播"));
        }
    }

    public final void updateProgress(final long position, final long duration, final int episode, final boolean playing) {
        // The maximum is reset only when the duration is positive and differs from the current
        // one, so repeated ticks with the same duration do not relabel it.
        if (duration > 0 && seekBar.getMax() != (int) duration) {
            seekBar.setMax((int) duration);
            durationView.setText(UiHelper.formatDuration(duration / 1000));
        }
        if (!userSeeking) {
            seekBar.setProgress((int) position);
            positionView.setText(UiHelper.formatDuration(position / 1000));
        }
        // Unlike updatePlaybackState, the icon and rotation follow the passed flag alone.
        updatePlayIcon(playing);
        episodeView.setText(UiHelper.translate("第 ") + (episode + 1) + UiHelper.translate(" 集"));

        // Update sleep timer text
        final long deadline = PlaybackService.instance == null ? 0 : PlaybackService.instance.sleepDeadline;
        if (deadline > 0) {
            final long remaining = deadline - System.currentTimeMillis();
            final long minutes = Math.max(1, remaining / 60000 + 1);
            timerView.setText(UiHelper.translate("定时 ") + minutes + "′");
        } else {
            // Without a deadline, stop-after-chapter mode shows its own label; otherwise the plain
            // timer label is shown.
            if (PlaybackService.instance != null && PlaybackService.instance.stopAfterChapter) {
                timerView.setText(UiHelper.translate("本章完停"));
            } else {
                timerView.setText(UiHelper.translate("定时"));
            }
        }
    }

    public final void updatePlayIcon(boolean playing) {
        // Both null checks let this be called before the views or the animator exist.
        if (playIcon != null) {
            playIcon.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
        }
        // Cover rotation sync with play state
        if (rotateAnimator != null) {
            if (playing) {
                // A paused animator is resumed, so the cover continues from its current angle
                // instead of restarting at 0°. start is used only when the animator is neither
                // paused nor running.
                if (rotateAnimator.isPaused()) {
                    rotateAnimator.resume();
                } else if (!rotateAnimator.isRunning()) {
                    rotateAnimator.start();
                }
            } else {
                // Only a running, unpaused animator is paused; one never started stays idle.
                if (rotateAnimator.isRunning() && !rotateAnimator.isPaused()) {
                    rotateAnimator.pause();
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelling stops the infinite rotation once the screen is gone.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        // The shared reference is cleared only if it still points here, so a newer player screen
        // that registered in its own onStart stays registered.
        if (PlaybackService.currentActivity == this) {
            PlaybackService.currentActivity = null;
        }
    }
}
