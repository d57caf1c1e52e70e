/*
 * Plays one video described by the static PendingPlay.pending and drives its on-screen and
 * remote-control UI. onCreate checks the pending item, inflates a layout chosen by its type, binds
 * views to numbered listener objects and asks the server for saved progress and details;
 * startPlayback, which onCreate does not call itself, builds the ExoPlayer for the chosen URL. The
 * public fields are the state shared with those listener and task classes, which read and change
 * them. Progress is saved from onPause, onDestroy, the trial check and the progressSaver task, and
 * saveProgress keeps lastSavedPosition as the baseline for trial reporting.
 */
package com.peltarel.app;

import app.ui.ApiClient;
import app.ui.CastTask;
import app.ui.EpisodeAdapter2;
import app.ui.MultiActionReceiver;
import app.ui.PlayResponseHandler;
import app.ui.PlayerClickListener;
import app.ui.PlayerGestureListener;
import app.ui.PlayerResponseHandler;
import app.ui.PlayerSeekBarListener;
import app.ui.PlayerTickTask;
import app.ui.VideoPlayerTask;
import app.ui.PlaybackEventListener;
import app.ui.ResultHandler;
import app.ui.ThemeToggleListener;
import app.ui.UiHelper;
import app.ui.VideoDialogListener;
import app.ui.PlayerTouchListener;

import app.cast.CastState;

import androidx.media3.common.MediaItem.RequestMetadata;

import http.HttpConfig;

import androidx.media3.common.MediaItem.LiveConfiguration;
import media.SourceConfig;
import media.MediaItemConfig;
import media.MetadataConfig;
import media.MetadataHolder;
import androidx.media3.common.MediaItem.ClippingConfiguration;
import androidx.media3.common.MediaItem.LiveConfiguration;
import androidx.media3.common.MediaItem.RequestMetadata;
import media.ClipSettings;
import media.DrmConfigBuilder;
import media.DrmConfig;

import androidx.media3.common.util.Assertions;

import androidx.media3.exoplayer.ExoPlayer;
import com.google.common.base.Suppliers;
import player.PlayerBuilder;

import android.animation.ObjectAnimator;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import androidx.appcompat.app.AlertDialog;
import media.LiveSettings;
import androidx.appcompat.app.AppCompatActivity;

import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 视频播放页
 */
public class VideoPlayerActivity extends AppCompatActivity {

    public static final int ZERO_VALUE               = 0;

    public ExoPlayer       player;
    public MultiActionReceiver  headsetReceiver;
    public PendingPlay          pendingPlay;
    public PlayerView           playerView;
    public ImageView            playIcon;
    public LinearLayout         controlsPanel;
    public LinearLayout         gesturePanel;
    public LinearLayout         topBar;
    public LinearLayout         detailPanel;
    public RecyclerView         episodeList;
    public LinearLayout         episodePanel;
    public FrameLayout          videoContainer;
    public View                 infoArea;
    public View                 centerPlayButton;
    public ImageView            coverImage;

    /**
     * Index into pendingPlay.urls that startPlayback plays, so it must stay below urls.length.
     */
    public int               lineIndex     = ZERO_VALUE;
    public boolean           resumeSeekPending         = true;
    public long              resumeSeconds         = 0;
    public float             playbackSpeed    = 1.0f;
    public boolean           screenLocked     = false;
    public boolean           controlsVisible  = true;
    public boolean urlRefreshTried = false;
    /**
     * Bound to the main looper, so every task posted here runs on the UI thread and can touch
     * views directly.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public int resizeChoice = ZERO_VALUE;
    public boolean repeatEpisode=false;

    public boolean trialEnded          = false;
    public boolean detailsBuilt        = false;

    public boolean isFavorite       = false;
    public View   favoriteButton;
    public ImageView favoriteIcon;
    public TextView  favoriteText;
    public int                 categoryId       = 0;
    public String              introText        = "";

    public TextView  timeText;
    public TextView  durationText;
    public TextView  titleText;
    public TextView  hintText;
    public SeekBar   progressBar;
    public View      resizeButton;
    public View      speedButton;
    public TextView  castLabel;
    public View      repeatButton;
    public View      unlockButton;
    /**
     * The three tick tasks are final so each removeCallbacks call removes the same instance that
     * was posted. progressSaver is posted 30 seconds after startPlayback and hideControlsTask 4
     * seconds after the controls are shown.
     */
    public final PlayerTickTask progressSaver = new PlayerTickTask(this, 0);
    public final PlayerTickTask hideControlsTask = new PlayerTickTask(this, 1);
    public final PlayerTickTask progressTicker = new PlayerTickTask(this, 2);

    /* ========== 手势/进度/试看变量 ========== */
    public float          touchStartX;
    public float          touchStartY;
    public int            volumePercent = ZERO_VALUE;
    public boolean        userSeeking = false;
    public long           seekStartPosition = 0;
    public long           seekTargetPosition = -1;
    public int            gestureMode = ZERO_VALUE;
    public float          savedBrightness = -1.0f;
    public TextView trialHint, trialMessage;
    public View     trialOverlay;
    public ObjectAnimator       trialHintPulse;

    public View prevButton;   // 上一集
    public View nextButton;   // 下一集
    public View playPauseButton;  // 播放/暂停

    /**
     * Posted 700 ms after showHint and cancelled each time a new hint appears.
     */
    public final VideoPlayerTask hideHintTask = new VideoPlayerTask(this, 1);
    /**
     * Position in seconds at the last saveProgress call, used there to work out trial_add.
     */
    public long lastSavedPosition = 0;

    /**
     * Stops playback once the position reaches the trial seconds still allowed. With limit 300 and
     * watched 120 the allowance is 180, so positions 0 to 179 return early and 180 pauses, saves
     * progress as unfinished and shows the trial-ended UI. Missing keys default to 0 watched and a
     * 300 limit. Setting trialEnded first means later calls return at the first check, so the
     * pause and save happen only once.
     */
    public static void checkTrialLimit(VideoPlayerActivity activity, long positionSec) {
        if (activity.trialEnded) return;
        JSONObject trial = activity.pendingPlay.trial;
        if (trial == null) return;
        if (activity.player == null) return;
        int watched = trial.optInt("watched", 0);
        int limit = trial.optInt("limit", 300);
        int allow = limit - watched;
        if (positionSec < allow) return;
        activity.trialEnded = true;
        activity.player.pause();
        activity.saveProgress(positionSec, false);
        activity.showTrialEnded();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The item to play is handed over through a static field, so the activity closes at once
        // if it is missing or has no URLs.
        pendingPlay = PendingPlay.pending;
        if (null == pendingPlay || pendingPlay.urls == null || pendingPlay.urls.length == 0) { finish(); return; }
        
        // Type "short" selects a separate layout, so several views below may be absent and are
        // null-checked before use.
        setContentView("short".equals(pendingPlay.type) ? R.layout.activity_play_single : R.layout.activity_play);
        UiHelper.pageTitle = UiHelper.translate("播放器");

        // 防息屏：播放页保持亮屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 监听音频输出断开（ACTION_AUDIO_BECOMING_NOISY）
        headsetReceiver = new MultiActionReceiver(this, 1);
        // Registered here and unregistered in onDestroy; the try there tolerates a receiver that
        // is no longer registered.
        registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        videoContainer = findViewById(R.id.video_container);
        infoArea       = findViewById(R.id.info_area);
        detailPanel    = findViewById(R.id.detail_panel);

        // 部分布局没有此控件，需判空
        centerPlayButton = findViewById(R.id.fullscreen_button);
        if (null != centerPlayButton) centerPlayButton.setOnClickListener(new PlayerClickListener(this, 9));

        // 按屏幕宽度算出 16:9 高度
        updateVideoLayout();

        if (null == pendingPlay || pendingPlay.urls == null || pendingPlay.urls.length == ZERO_VALUE) { finish(); return; }

        playerView = findViewById(R.id.video_view);
        playerView.setUseController(false);
        playerView.setOnClickListener(new PlayerClickListener(this, 0));

        episodePanel = findViewById(R.id.episode_panel);
        episodeList = findViewById(R.id.episode_list);
        gesturePanel  = findViewById(R.id.gesture_panel);
        topBar        = findViewById(R.id.top_bar);
        controlsPanel = findViewById(R.id.controls_panel);

        castLabel   = findViewById(R.id.cast_label);
        speedButton = findViewById(R.id.speed_container);
        timeText    = findViewById(R.id.time_text);
        durationText= findViewById(R.id.duration_text);
        titleText   = findViewById(R.id.title_text);
        hintText    = findViewById(R.id.hint_text);
        prevButton  = findViewById(R.id.btn_prev);
        nextButton  = findViewById(R.id.btn_next);
        playPauseButton = findViewById(R.id.share_button);
        playIcon    = findViewById(R.id.play_icon);
        resizeButton    = findViewById(R.id.cast_container);
        repeatButton    = findViewById(R.id.lock_container);
        coverImage = findViewById(R.id.cover_image);
        progressBar = findViewById(R.id.progress_bar);
        unlockButton    = findViewById(R.id.more_container);
        trialHint     = findViewById(R.id.trial_hint);
        trialOverlay  = findViewById(R.id.trial_overlay);
        trialMessage  = findViewById(R.id.trial_message);
        findViewById(R.id.left_double_tap).setOnClickListener(new PlayerClickListener(this, 1));
        findViewById(R.id.right_double_tap).setOnClickListener(new PlayerClickListener(this, 2));
        titleText.setText(pendingPlay.title);
        if (null != CastState.current) castLabel.setText(UiHelper.translate("已投屏"));
        if (null != pendingPlay.cover && pendingPlay.cover.startsWith("http")) {
            Glide.with(getApplicationContext()).load(pendingPlay.cover).placeholder(android.R.color.black).into(coverImage);
        } else { coverImage.setVisibility(View.GONE); }

        speedButton.setOnClickListener(new PlayerClickListener(this, 3));
        playPauseButton.setOnClickListener(new PlayerClickListener(this, 4));
        castLabel.setOnClickListener(new PlayerClickListener(this, 5));
        resizeButton.setOnClickListener(new PlayerClickListener(this, 6));
        repeatButton.setOnClickListener(new PlayerClickListener(this, 7));
        findViewById(R.id.favorite_container).setOnClickListener(new PlayerClickListener(this, 8));
        findViewById(R.id.episode_button).setOnClickListener(new PlayerClickListener(this, 13));
        findViewById(R.id.btn_rewind).setOnClickListener(new PlayerClickListener(this, 14));
        findViewById(R.id.btn_play_pause).setOnClickListener(new PlayerClickListener(this, 15));
        findViewById(R.id.btn_forward).setOnClickListener(new PlayerClickListener(this, 16));

        // === TV/遥控器适配 ===
        // 1) 进度条不参与焦点
        progressBar.setFocusable(false);

        // 2) 控制区按钮设为可聚焦
        UiHelper.makeFocusable(findViewById(R.id.favorite_container));
        UiHelper.makeFocusable(findViewById(R.id.episode_button));
        UiHelper.makeFocusable(findViewById(R.id.btn_rewind));
        UiHelper.makeFocusable(findViewById(R.id.btn_play_pause));
        UiHelper.makeFocusable(findViewById(R.id.btn_forward));
        UiHelper.makeFocusable(prevButton);   // 上一集
        UiHelper.makeFocusable(nextButton);   // 下一集
        UiHelper.makeFocusable(playPauseButton); // 播放/暂停
        UiHelper.makeFocusable(speedButton); // 倍速
        UiHelper.makeFocusable(resizeButton);  // 画面比例
        UiHelper.makeFocusable(repeatButton);  // 单集循环
        UiHelper.makeFocusable(castLabel);    // 投屏文字

        // 3) 上一集/下一集按钮点击事件
        prevButton.setOnClickListener(new PlayerClickListener(this, 17));
        nextButton.setOnClickListener(new PlayerClickListener(this, 18));

        progressBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this, 1));

        GestureDetector detector = new GestureDetector(this, new PlayerGestureListener(this));
        gesturePanel.setOnTouchListener(new PlayerTouchListener(this, detector));
        gesturePanel.setOnClickListener(new ThemeToggleListener(1));

        // Asks the server for saved progress of this type and id; PlayerResponseHandler mode 0
        // handles the reply. JSON put errors are swallowed, so the request may go out with fewer
        // fields.
        JSONObject progressQuery = new JSONObject();
        try { progressQuery.put("type",pendingPlay.type); progressQuery.put("id",pendingPlay.id); } catch (Exception e) {}
        ApiClient.getAsync("progress_get", progressQuery, true, new PlayerResponseHandler(this, 0));
        // Details are only fetched when the layout has a detail panel to show them in; the third
        // argument is taken from ApiClient.isLoggedIn() here, while the progress request passes
        // true.
        if (detailPanel != null) {
            JSONObject detailQuery = new JSONObject();
            try { detailQuery.put("type",pendingPlay.type); detailQuery.put("id",pendingPlay.id); } catch (Exception ignored) {}
            ApiClient.getAsync("detail", detailQuery,ApiClient.isLoggedIn(), new PlayerResponseHandler(this, 1));
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation without recreation arrives here, so the 16:9 or full-height sizing is
        // recomputed for the new orientation.
        updateVideoLayout();
    }

    /**
     * 横屏时视频区铺满并隐藏信息区；竖屏时按屏幕宽度设置 16:9 高度。
     */
    public final void updateVideoLayout() {
        if (videoContainer == null || infoArea == null) return;
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        ViewGroup.LayoutParams lp = videoContainer.getLayoutParams();
        if (isLandscape) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            infoArea.setVisibility(View.GONE);
        } else {
            // Portrait height is nine sixteenths of the screen width: 1080 px wide gives 607.5,
            // cast down to 607.
            int screenW = getResources().getDisplayMetrics().widthPixels;
            lp.height = (int) (screenW * 9f / 16f);
            infoArea.setVisibility(View.VISIBLE);
        }
        videoContainer.setLayoutParams(lp);
    }

    public final void updateFavoriteButton() {
        // onCreate never assigns these three views, so the method does nothing until other code
        // sets them.
        if (favoriteButton == null || favoriteIcon == null || favoriteText == null) return;
        GradientDrawable bg = new GradientDrawable();
        int tint;
        if (isFavorite) {
            bg.setColor(0xFFFFE4EC);
            // Same 24dp radius in both states; only the fill, label text and icon tint change with
            // isFavorite.
            bg.setCornerRadius(UiHelper.dp(24f));
            favoriteText.setText(UiHelper.translate("已收藏"));
            tint = 0xFFE8536B;
        } else {
            bg.setColor(0xFFE3EEFF);
            bg.setCornerRadius(UiHelper.dp(24f));
            favoriteText.setText(UiHelper.translate("收藏"));
            tint = 0xFF2957C9;
        }
        favoriteButton.setBackground(bg);
        favoriteIcon.setColorFilter(tint);
    }

    public final LinearLayout createCardLayout() {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(2131230811);
        card.setPadding(UiHelper.dp(14f), UiHelper.dp(12f), UiHelper.dp(14f), UiHelper.dp(12f));
        return card;
    }

    /** 圆形图标 + 文字的竖排操作按钮 */
    public final LinearLayout createActionButton(String text, int iconRes, View.OnClickListener listener) {
        LinearLayout item = new LinearLayout(this);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 makes items placed in a horizontal LinearLayout share its width
        // equally.
        item.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        FrameLayout iconBox = new FrameLayout(this);
        iconBox.setLayoutParams(new LinearLayout.LayoutParams(UiHelper.dp(48f), UiHelper.dp(48f)));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFE3EEFF);
        bg.setCornerRadius(UiHelper.dp(24f));
        iconBox.setBackground(bg);
        ImageView icon = new ImageView(this);
        icon.setImageResource(iconRes);
        icon.setColorFilter(0xFF2957C9);
        icon.setLayoutParams(new FrameLayout.LayoutParams(UiHelper.dp(22f), UiHelper.dp(22f), Gravity.CENTER));
        iconBox.addView(icon);
        item.addView(iconBox);
        TextView label = new TextView(this);
        label.setText(text);
        label.setTextColor(UiHelper.getPrimaryTextColor());
        label.setTextSize(12f);
        label.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = UiHelper.dp(6f);
        label.setLayoutParams(lp);
        item.addView(label);
        item.setOnClickListener(listener);
        UiHelper.bindTouchFeedback(item);
        return item;
    }

    /**
     * Returns a 34dp square with 10dp rounded corners and an 18dp icon centred in it; the icon has
     * no tint, unlike createActionButton.
     */
    public final FrameLayout createIconBadge(int iconRes) {
        FrameLayout badge = new FrameLayout(this);
        badge.setLayoutParams(new LinearLayout.LayoutParams(UiHelper.dp(34f), UiHelper.dp(34f)));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF297CFF);
        bg.setCornerRadius(UiHelper.dp(10f));
        badge.setBackground(bg);
        ImageView icon = new ImageView(this);
        icon.setImageResource(iconRes);
        icon.setLayoutParams(new FrameLayout.LayoutParams(UiHelper.dp(18f), UiHelper.dp(18f), Gravity.CENTER));
        badge.addView(icon);
        return badge;
    }

    /**
     * Releases any earlier player first, so calling this again for a new line or episode never
     * leaves two players decoding.
     */
    public final void startPlayback() {
        if (null != player) { player.release(); player = null; }
        String url = pendingPlay.urls[lineIndex];
        // A Referer header of the API base URL plus "/" is only attached when the URL does not go
        // through video_proxy.php.
        boolean needsReferer = !url.contains("video_proxy.php");

        HttpConfig httpFactory = new HttpConfig(1);
        httpFactory.connectTimeoutMs = 12000;
        httpFactory.readTimeoutMs = 20000;
        httpFactory.userAgent = "Mozilla/5.0 (Linux; Android) EselApp/2.0";
        
        if (needsReferer) {
            httpFactory.setDefaultRequestProperties(Collections.singletonMap("Referer", ApiClient.getBaseUrl().concat("/")));
        }

        PlayerBuilder playerBuilder = new PlayerBuilder(this);
        DefaultMediaSourceFactory defaultSourceFactory = new DefaultMediaSourceFactory(httpFactory);
        // The builder's buildCalled flag is checked before the factory is set and set by hand
        // before build(), the same guard ExoPlayer.Builder uses to forbid reuse.
        Assertions.checkState(!playerBuilder.buildCalled);
        playerBuilder.mediaSourceFactorySupplier = Suppliers.ofInstance(defaultSourceFactory);
        Assertions.checkState(!playerBuilder.buildCalled);
        playerBuilder.buildCalled = true;
        player = playerBuilder.build();
        // The view's built-in controller is off (onCreate), so this only attaches video output;
        // all controls are custom.
        playerView.setPlayer(player);

        MetadataConfig mediaMetadata = new MetadataConfig();
        mediaMetadata.title = pendingPlay.title;
        mediaMetadata.artist = pendingPlay.artist;
        MetadataHolder metadata = new MetadataHolder(mediaMetadata);

        // 组装媒体项：只设置播放地址与元数据
        ClippingConfiguration.Builder clippingBuilder = new ClippingConfiguration.Builder();
        DrmConfigBuilder drmBuilder = new DrmConfigBuilder();
        List streamKeys = Collections.emptyList();
        List subtitles = Collections.EMPTY_LIST;
        LiveConfiguration.Builder liveBuilder = new LiveConfiguration.Builder();
        RequestMetadata requestMetadata = RequestMetadata.EMPTY;
        Uri uri = Uri.parse(url);
        // Fails if a license URI is set without a DRM scheme; with the fresh builder neither is
        // set, so no DrmConfig is created.
        Assertions.checkState(drmBuilder.licenseUri == null || drmBuilder.scheme != null);
        SourceConfig localConfiguration;
        if (uri != null) {
            localConfiguration = new SourceConfig(uri, null, drmBuilder.scheme != null ? new DrmConfig(drmBuilder) : null, streamKeys, null, subtitles, null, -9223372036854775807L);
        } else {
            localConfiguration = null;
        }
        player.setMediaItem(new MediaItemConfig("", new ClipSettings(clippingBuilder), localConfiguration, new LiveSettings(liveBuilder), metadata, requestMetadata).toMediaItem());
        
        // Speed and repeat are re-applied because the new player starts with defaults. The speed
        // label reads e.g. "1.5×" and is highlighted whenever speed is not 1.0; repeatEpisode maps
        // to Media3 repeat mode 1 (repeat current item), else 0.
        player.setPlaybackSpeed(playbackSpeed);
        setOptionLabel(speedButton, playbackSpeed + "×", playbackSpeed != 1.0f);
        player.setRepeatMode(repeatEpisode ? 1 : 0);
        player.addListener(new PlaybackEventListener(this, 1));
        player.prepare();
        player.setPlayWhenReady(true);

        // Removing before posting keeps one pending save even when startPlayback runs several
        // times.
        uiHandler.removeCallbacks(progressSaver);
        uiHandler.postDelayed(progressSaver, 30000);

        // Without an episode array the list keeps whatever adapter it had; with one, the adapter
        // is sized to its length.
        if (pendingPlay.eps != null) {
            episodeList.setLayoutManager(new LinearLayoutManager(this));
            int count=pendingPlay.eps.length();
            episodeList.setAdapter(new EpisodeAdapter2(this,count));
        }
    }

    /**
     * Walks up the parent chain from child, counting child itself as a match. The walk ends when a
     * parent is not a View, as at the top of the hierarchy, and a null ancestor never matches.
     */
    public static boolean isDescendantOf(View child, View ancestor) {
        if (ancestor == null) return false;
        View cur = child;
        while (cur != null) {
            if (cur == ancestor) return true;
            if (!(cur.getParent() instanceof View)) break;
            cur = (View) cur.getParent();
        }
        return false;
    }

    /* === 工具 === */
    
    public static void setOptionLabel(View row, String text, boolean active) {
        try {
            ViewGroup group = (ViewGroup) row;
            ImageView icon = (ImageView) group.getChildAt(0);
            TextView label = (TextView) group.getChildAt(1);
            label.setText(text);
            int color = active ? 0xFFFFC53D : 0xCCFFFFFF; // 金色 : 半透明白
            label.setTextColor(color);
            icon.setColorFilter(color);
        } catch(Exception e) {}
    }

    /**
     * Each call restarts the 4-second auto-hide: the old pending hide is removed and a new one is
     * only posted when showing.
     */
    public final void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        int visibility = visible ? View.VISIBLE : View.GONE;
        topBar.setVisibility(visibility);
        controlsPanel.setVisibility(visibility);
        uiHandler.removeCallbacks(hideControlsTask);
        if (visible) uiHandler.postDelayed(hideControlsTask, 4000);
        // The centre play button depends on controlsVisible, so it is refreshed after that flag
        // changes.
        updateCenterPlayButton();
    }

    public final void updatePlayIcon(boolean playing) {
        int iconRes=playing?R.drawable.ic_pause:R.drawable.ic_play_btn;
        if(playIcon!=null)
            playIcon.setImageResource(iconRes);
    }

    public final void showHint(String text) {
        hintText.setText(text);
        hintText.setVisibility(View.VISIBLE);
        uiHandler.removeCallbacks(hideHintTask);
        uiHandler.postDelayed(hideHintTask, 700);
    }

    /**
     * Prefers the inline overlay when the layout has it, else falls back to a dialog. Minutes are
     * limit / 60 with a floor of 1: limit 300 shows 5, limit 30 gives 0 and is shown as 1.
     */
    public final void showTrialEnded() {
        if (trialOverlay != null && trialMessage != null) {
            int limit = (null != pendingPlay.trial) ? pendingPlay.trial.optInt("limit", 300) : 300;
            int mins = Math.max(1, limit / 60);
            trialMessage.setText(UiHelper.translate("免费试看 ") + mins + UiHelper.translate(" 分钟已用完，开通会员后可观看完整影片"));
            if (trialHint != null) trialHint.setVisibility(View.GONE);
            // The hint and its pulse animation are cleared so they do not run behind the overlay;
            // the overlay then fades in over 220 ms.
            if (trialHintPulse != null) { trialHintPulse.cancel(); trialHintPulse = null; }
            trialOverlay.setAlpha(0f);
            trialOverlay.setVisibility(View.VISIBLE);
            trialOverlay.animate().alpha(1f).setDuration(220).start();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertTheme).setTitle(UiHelper.translate("试看结束"));
        builder.setMessage(UiHelper.translate("免费试看已用完，开通会员后可继续观看全片。"));
        builder.setPositiveButton(UiHelper.translate("去开通会员"), new VideoDialogListener(this, 0));
        builder.setNegativeButton(UiHelper.translate("取消"), null);
        builder.show();
    }

    /**
     * Rejects negative indexes and, when the episode array is known, indexes past its end, each
     * with a toast. With no array there is no upper check and the server decides; the reply goes
     * to PlayResponseHandler along with the requested index.
     */
    public final void playEpisode(int index) {
        if (index < 0) { UiHelper.showToast(UiHelper.translate("已经是第一集了")); return; }
        if (pendingPlay.eps != null && index >= pendingPlay.eps.length()) { UiHelper.showToast(UiHelper.translate("已经是最后一集了")); return; }
        JSONObject reqData = new JSONObject();
        try {
            reqData.put("type",pendingPlay.type);
            reqData.put("id",pendingPlay.id);
            reqData.put("ep",index);
        }catch(Exception ignored){}
        ApiClient.getAsync("play", reqData, true, new PlayResponseHandler(index,1,this));
    }

    public final void toggleCast() {
        // While casting, only a disconnect confirmation is shown; otherwise local playback pauses
        // and a device scan starts.
        if (CastState.current != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertTheme).setTitle(UiHelper.translate("投屏中"));
            builder.setMessage(UiHelper.translate("正在投屏到「") + CastState.current.label + UiHelper.translate("」，是否断开？"));
            builder.setPositiveButton(UiHelper.translate("断开"), new VideoDialogListener(this, 1));
            builder.setNegativeButton(UiHelper.translate("取消"), null);
            builder.show();
        } else {
            if (player != null) player.pause();
            updatePlayIcon(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertTheme).setTitle(UiHelper.translate("投屏"));
            builder.setMessage(UiHelper.translate("正在搜索局域网内的电视/盒子…"));
            // The scan dialog cannot be dismissed by the user; the ResultHandler holds it so the
            // scan result can close it.
            builder.setCancelable(false);
            final AlertDialog scanDialog = builder.show();
            final ResultHandler scanCallback = new ResultHandler(this, 3, scanDialog);
            // 在后台线程搜索投屏设备
            new Thread(new CastTask(this, 0, scanCallback)).start();
        }
    }
    
    /* === 播放/暂停 === */
    public final void togglePlayPause() {
        if (null == player) return;
        // After the trial ends, play requests show the trial message instead of resuming.
        if (trialEnded) { showTrialEnded(); return; }
        if (player.isPlaying()) player.pause();
        else player.play();
        // The icon follows the player's state after the toggle, and showing the controls restarts
        // their auto-hide timer.
        updatePlayIcon(player.isPlaying());
        setControlsVisible(true);
    }

    /** 暂停且控制栏隐藏（未锁屏、试看未结束）时显示中央按钮 */
    public final void updateCenterPlayButton() {
        if (centerPlayButton == null) return;
        // Shown only when a player exists, is paused, the controls are hidden, the trial has not
        // ended and the screen is not locked; every other case hides it.
        boolean show = (player != null && !player.isPlaying() && !controlsVisible && !trialEnded && !screenLocked);
        centerPlayButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancels posted tasks so none runs against this finished activity.
        uiHandler.removeCallbacks(progressSaver);
        uiHandler.removeCallbacks(progressTicker);
        uiHandler.removeCallbacks(hideControlsTask);
        if (null != headsetReceiver) {
            try { unregisterReceiver(headsetReceiver); } catch (Exception e) {}
            headsetReceiver = null;
        }
        // The last save counts as finished when the player is in state 4, Media3's ended state; it
        // happens before release because it reads the player's position and duration.
        if (player != null) { saveProgress(player.getCurrentPosition() / 1000, player.getPlaybackState() == 4); }
        if (player != null) { player.release(); player = null; }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Saves the position in whole seconds whenever the activity leaves the foreground, always
        // as unfinished.
        if (player != null) saveProgress(player.getCurrentPosition() / 1000, false);
    }

    /**
     * Sends one progress_save request without waiting for a reply (null handler). JSON errors are
     * swallowed, so a partial object may still be sent.
     */
    public final void saveProgress(long position, boolean finished) {
        JSONObject progress = new JSONObject();
        try {
            progress.put("type", pendingPlay.type);
            progress.put("id", pendingPlay.id);
            progress.put("ep", pendingPlay.ep);
            progress.put("ep_title", pendingPlay.epTitle);
            progress.put("position", position);
            // Sent as the getDuration() value divided by 1000.0, or 0.0 when there is no player.
            progress.put("duration", player != null ? player.getDuration() / 1000.0 : 0.0);
            progress.put("playing", !finished);
            progress.put("finished", finished);
            // 试看时上报本次新增的观看秒数
            if (pendingPlay.trial != null && !finished) {
                long added = position - lastSavedPosition;
                if (added > 0 && added <= 60) progress.put("trial_add", added);
            }
        } catch (Exception e) {}
        // Updated on every call, including finished and skipped trial cases, so the next delta
        // starts from here.
        lastSavedPosition = position;
        ApiClient.getAsync("progress_save", progress, true, null);
    }

    public final void seekBy(long ms) {
        // Does nothing while the duration is 0 or less, so there is a real end to clamp to.
        if (null != player && player.getDuration() > 0) {
            long newPos = player.getCurrentPosition() + ms;
            // Clamped to between 0 and 500 below the getDuration() value. From 10000 with -15000 the target
            // is 0. From 50000 with +15000 and getDuration() at 60000 it is 59500. If getDuration() is under 500 the
            // result is 0.
            newPos = Math.max(0, Math.min(player.getDuration() - 500, newPos));
            player.seekTo(newPos);
            // The hint shows whole seconds: -15000 gives "⏪ -15 秒" and 15000 gives "⏩ +15 秒".
            showHint((ms >= 0 ? "⏩ +" : "⏪ -") + Math.abs(ms / 1000) + UiHelper.translate(" 秒"));
            setControlsVisible(true);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes one layer at a time in this order: lock toast, trial overlay, episode panel,
        // controls. Only when none of them applies does the activity handle back normally.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (screenLocked) { UiHelper.showToast(UiHelper.translate("已锁屏，点击右侧🔓解锁")); return true; }
            if (trialOverlay != null && trialOverlay.getVisibility() == View.VISIBLE) { trialOverlay.setVisibility(View.GONE); return true; }
            if (episodePanel.getVisibility() == View.VISIBLE) { episodePanel.setVisibility(View.GONE); return true; }
            if (controlsVisible) { setControlsVisible(false); return true; }
            return super.onKeyDown(keyCode, event);
        }
        // 锁屏时只放行音量键，其余拦截
        if (screenLocked) {
            if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE) {
                UiHelper.showToast(UiHelper.translate("已锁屏，请先解锁"));
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        // 焦点在手势层、选集面板或信息区内时，交给系统焦点处理
        View focused = getCurrentFocus();
        if (focused != null) {
            if (isDescendantOf(focused, gesturePanel)
                    || isDescendantOf(focused, episodePanel)
                    || isDescendantOf(focused, infoArea)) {
                return super.onKeyDown(keyCode, event);
            }
        }

        switch (keyCode) {
            // OK / Enter / 播放暂停键：控制栏隐藏时先显示，否则切换播放/暂停
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // The first press only reveals the controls; a press while they are visible
                // toggles playback. Both paths put focus on the play/pause button.
                if (!controlsVisible) { setControlsVisible(true); focusPlayPauseLater(); return true; }
                togglePlayPause();
                focusPlayPauseLater();
                return true;

            // 左右方向键 = 快退/快进 15 秒
            case KeyEvent.KEYCODE_DPAD_LEFT:
                seekBy(-15000);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                seekBy(15000);
                return true;

            // 上下方向键 / 上一曲下一曲键 = 上一集/下一集
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                // With the episode panel open, up and down move focus in the list rather than
                // switching episodes.
                if (episodePanel.getVisibility() == View.VISIBLE) return super.onKeyDown(keyCode, event);
                // Episode index is pendingPlay.ep minus or plus one, and playEpisode rejects
                // values out of range.
                playEpisode(pendingPlay.ep - 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if (episodePanel.getVisibility() == View.VISIBLE) return super.onKeyDown(keyCode, event);
                playEpisode(pendingPlay.ep + 1);
                return true;

            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // Unlike togglePlayPause, these keys do not check trialEnded or show the controls.
                if (player != null) {
                    player.play();
                    updatePlayIcon(true);
                }
                return true;

            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (player != null) {
                    player.pause();
                    updatePlayIcon(false);
                }
                return true;

            // 遥控器 MediaRewind / MediaFastForward 键
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                seekBy(-15000);
                return true;

            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                seekBy(15000);
                return true;

            // 遥控器 MENU 键 = 显示 / 隐藏控制栏
            case KeyEvent.KEYCODE_MENU:
                setControlsVisible(!controlsVisible);
                // Focus moves to play/pause only when this press showed the controls.
                if (controlsVisible) { focusPlayPauseLater(); }
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Gives play/pause focus after the current event, once setControlsVisible has shown the panel.
     * Posting to the button defers the work to the UI thread's queue, and it is skipped when focus
     * is already in the gesture layer.
     */
    public final void focusPlayPauseLater() {
        // 焦点已在手势层内时不处理
        View focused = getCurrentFocus();
        if (null != focused && isDescendantOf(focused, gesturePanel)) return;
        playPauseButton.post(new VideoPlayerTask(this, 0));
    }
}
