/*
 * Runs audiobook playback as a foreground service driven by Intents whose com.peltarel.app.*
 * actions reach onStartCommand, from the activity or from the notification buttons. Each command
 * updates the shared fields (collection id, episode index, URL list, rate, position and sleep
 * settings) and then calls startPlayer, playEpisode, saveProgress, updateNotification or updateUi.
 * startPlayer builds a fresh ExoPlayer for urls[urlIndex] and starts a background cover download.
 * updateNotification builds the media-style notification by hand and re-posts it through
 * startForeground, and updateMediaSession pushes state and metadata to the framework session.
 * saveSession keeps the session in the "audio_session" preferences, so a restart with no Intent
 * can resume, and onDestroy releases the player, the session and the receiver.
 */
package com.peltarel.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import androidx.core.graphics.drawable.IconCompat;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem.ClippingConfiguration;
import androidx.media3.common.MediaItem.LiveConfiguration;
import androidx.media3.common.MediaItem.RequestMetadata;
import androidx.media3.common.util.Assertions;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import com.google.common.base.Suppliers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.ApiClient;
import app.ui.CastTask;
import app.ui.MultiActionReceiver;
import app.ui.PlaybackEventListener;
import app.ui.PlaybackSessionCallback;
import app.ui.ProgressSaveTask;
import app.ui.SwitchEpisodeTask;
import app.ui.UiHelper;
import channels.ChannelHelper;
import checks.TypeChecks;
import mediasession.MetadataBuilder;
import http.HttpConfig;
import media.ClipSettings;
import media.DrmConfig;
import media.DrmConfigBuilder;
import media.LiveSettings;
import media.MediaItemConfig;
import media.MetadataConfig;
import media.MetadataHolder;
import media.SourceConfig;
import mediasession.ControllerCallback;
import mediasession.SessionCompat;
import mediasession.SessionImpl;
import mediasession.SessionMetadata;
import mediasession.SessionState;
import mediasession.StateApi21;
import mediasession.StateApi22;
import mediastyle.MediaStyle;
import mediastyle.MediaStyleApi21;
import mediastyle.MediaStyleApi34;
import notifcompat.BuilderApi23;
import notifcompat.BuilderApi24;
import notifcompat.BuilderApi26;
import notifcompat.BuilderApi28;
import notifcompat.BuilderApi29;
import notifcompat.BuilderApi31;
import notifcompat.NotificationAction;
import notifcompat.NotificationBuilderData;
import player.PlayerBuilder;
import tasks.PeriodicTask;

// 有声书播放前台服务：Activity 通过 Intent action 发指令，Service 执行并在后台播放
public class PlaybackService extends Service {
    /**
     * Static link to the visible player screen, used by showMessage and updateUi; every use in
     * this class checks it for null first, so playback works with no activity attached.
     */
    public static AudioPlayerActivity currentActivity; // 给静态方法用
    /**
     * Set by the constructor, so the running service can be reached statically.
     */
    public static PlaybackService instance;

    /**
     * Null before the first startPlayer, after startPlayer finds no URL and after onDestroy; each
     * method here checks for null before touching it. startPlayer releases the old instance and
     * builds a new one on every call.
     */
    public ExoPlayer player;

    /**
     * Registered in onCreate for ACTION_AUDIO_BECOMING_NOISY and unregistered in onDestroy; the
     * reference is cleared so the unregister happens at most once.
     */
    public MultiActionReceiver noisyReceiver;

    public SessionCompat mediaSession;

    /**
     * Main-looper handler that schedules progressTicker; startPlayer and onDestroy remove the
     * ticker from it before the player goes away.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * collectionId must be above zero for saveProgress to run and for the no-Intent restore to go
     * ahead. episodeIndex is zero-based and is shown to the user as episodeIndex + 1.
     */
    public int collectionId = 0, episodeIndex = 0;
    /**
     * Episode list as JSON objects; playEpisode uses its length as the upper bound and reads each
     * entry's "locked" flag.
     */
    public JSONArray episodes = new JSONArray();
    /**
     * Candidate stream addresses for the current episode, which travel as one newline-joined
     * string in the PLAY Intent and in the preferences. startPlayer plays urls[urlIndex], so
     * urlIndex must stay below urls.length; PLAY and restore reset it to 0.
     */
    public String[] urls = new String[0];
    public int urlIndex = 0;
    public String title = "", artist = UiHelper.translate("Esel 有声书"), cover = "";
    /**
     * Playback speed; startPlayer applies it to each new player, and updateMediaSession reports it
     * as the session speed while the player is actually playing.
     */
    public float rate = 1.0f;
    /**
     * position is the fallback position: SEEK stores it when no player is playing,
     * updateNotification shows it and saveSession persists it.
     */
    public long position = 0, lastNotificationTime = 0;   // position：起播位置

    /**
     * Guards every read of the player's position or duration here; startPlayer resets it to false
     * whenever a new player is built.
     */
    public boolean playing = false;

    /**
     * Decoded cover, used as the notification large icon and as the session album art; startPlayer
     * compares the cover URL with lastCover so an unchanged cover is not fetched again.
     */
    public Bitmap coverBitmap = null;
    public String lastCover = "";

    public long sleepDeadline = 0;                    // 定时关闭的截止时间（0=未设置）
    /**
     * Set by SLEEP; when true, sleepDeadline is forced to 0, so the two sleep modes never both
     * apply.
     */
    public boolean stopAfterChapter = false;
    /**
     * Toggled only by the MODE command, which also shows the chosen mode in a toast.
     */
    public boolean repeatOne = false;

    /**
     * Reset to 0 whenever a new session starts, by PLAY or by the no-Intent restore.
     */
    public int errorCount = 0;

    public boolean resumePending = false;
    /**
     * When true, playEpisode skips saving the old episode's progress once, then clears the flag
     * before it starts the switch thread.
     */
    public boolean skipProgressSave = false;

    /**
     * Periodic job bound to this service; it is unscheduled from handler before each player
     * rebuild and in onDestroy.
     */
    public final PeriodicTask progressTicker = new PeriodicTask(this, 4);

    /**
     * The system creates the service, and the constructor records the new object in the static
     * instance field.
     */
    public PlaybackService() {
        instance = this;
    }

    /**
     * Reports an error state: it resets the activity's play icon to "not playing" if a screen is
     * attached, then shows the message as a toast, as startPlayer does when there is nothing to
     * play.
     */
    public static void showMessage(String msg) {
        if (currentActivity != null) currentActivity.updatePlayIcon(false);
        UiHelper.showToast(msg);
    }

    /**
     * Returning null means the service can only be started with Intents and not bound.
     */
    @Override public final IBinder onBind(Intent intent) { return null; }

    /**
     * Sets up the media session with PlaybackSessionCallback on a Handler for the calling thread's
     * looper, marks the framework session active so controllers can find it, and starts listening
     * for the noisy-audio broadcast.
     */
    @Override public final void onCreate() {
        super.onCreate();

        SessionCompat session = mediaSession = new SessionCompat(this, 0);
        PlaybackSessionCallback sessionCallback = new PlaybackSessionCallback(this);
        ((SessionImpl) session.impl).setCallback(sessionCallback, new Handler());
        ((SessionImpl) mediaSession.impl).sessionFwk.setActive(true);
        Iterator iterator = ((ArrayList) mediaSession.activeListeners).iterator();
        if (iterator.hasNext()) {
            TypeChecks.fail(iterator.next());
            throw null;
        }

        // The receiver is kept in a field because onDestroy must pass the same object to
        // unregisterReceiver.
        registerReceiver(noisyReceiver = new MultiActionReceiver(this, 0),
                new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    /**
     * Dispatches one command per Intent; every path returns START_STICKY, including unknown
     * actions, which change nothing.
     */
    @Override public final int onStartCommand(Intent intent, int flags, int startId) {
        // 系统无 Intent 重建 Service 时，用已保存的会话恢复播放
        if (intent == null || intent.getAction() == null) {
            // Restores the last saved session field by field. For example, a saved pos of 45000 ms
            // becomes 42000 ms and a saved 2000 ms becomes 0, because 3000 ms is taken off and the
            // result is clamped at zero.
            try {
                SharedPreferences prefs = getSharedPreferences("audio_session", 0);
                collectionId = prefs.getInt("id", 0);
                // With no saved collection there is nothing to resume, so the service stops
                // itself, though it still returns START_STICKY.
                if (collectionId <= 0) { stopSelf(); return START_STICKY; }
                episodeIndex = prefs.getInt("ep", 0);
                rate = prefs.getFloat("rate", 1.0f);
                title = prefs.getString("title", UiHelper.translate("Esel 有声书"));
                artist = prefs.getString("artist", UiHelper.translate("Esel 有声书"));
                cover = prefs.getString("cover", "");
                try { episodes = new JSONArray(prefs.getString("eps", "[]")); } catch (Exception e) { episodes = new JSONArray(); }
                String savedUrls = prefs.getString("urls", "");
                // Splitting an empty string would give one empty URL, so an empty value becomes an
                // empty array and startPlayer then reports that no address is available.
                urls = savedUrls.isEmpty() ? new String[0] : savedUrls.split("\n");
                urlIndex = 0; errorCount = 0; resumePending = false;
                position = Math.max(0, prefs.getLong("pos", 0) - 3000);
                sleepDeadline = 0; stopAfterChapter = false;
                // Posts the foreground notification before the player is built; since playing is
                // false at this point, it shows the restored position and no progress bar.
                updateNotification();
                startPlayer();
            } catch (Exception e) { stopSelf(); }
            return START_STICKY;
        }
        String action = intent.getAction();
        switch (action) {
            // Starts a new session from the extras and resets URL selection and error state.
            // saveSession runs before startPlayer, so a later restart with no Intent resumes this
            // episode.
            case "com.peltarel.app.PLAY":
                collectionId = intent.getIntExtra("id", 0);
                episodeIndex = intent.getIntExtra("ep", 0);
                rate = intent.getFloatExtra("rate", 1.0f);
                position = intent.getLongExtra("position", 0);
                // These extras may be null. saveSession stores a null as an empty string; a missing
                // artist falls back to the default one.
                title = intent.getStringExtra("title");
                artist = intent.getStringExtra("artist") != null ? intent.getStringExtra("artist") : UiHelper.translate("Esel 有声书");
                cover = intent.getStringExtra("cover");
                String epsJson = intent.getStringExtra("eps");
                try { episodes = new JSONArray(epsJson != null ? epsJson : "[]"); } catch (Exception e) { episodes = new JSONArray(); }
                String urlsStr = intent.getStringExtra("urls");
                urls = (urlsStr == null || urlsStr.isEmpty()) ? new String[0] : urlsStr.split("\n");
                urlIndex = 0; errorCount = 0; resumePending = false;
                saveSession();
                updateNotification();
                startPlayer();
                break;
            // saveProgress only does anything while playing is set, and the notification and UI
            // are refreshed afterwards so they show the paused state.
            case "com.peltarel.app.PAUSE":
                if (player != null) player.pause();
                saveProgress(false);
                updateNotification();
                updateUi();
                break;
            case "com.peltarel.app.RESUME":
                if (player != null) player.play();
                updateNotification();
                updateUi();
                break;
            // Progress is saved before stopSelf; onDestroy then tears down the player, the session
            // and the receiver.
            case "com.peltarel.app.STOP":
                saveProgress(false);
                stopSelf();
                break;
            // Positions are in milliseconds. With a playing player the seek is immediate;
            // otherwise the value is only kept in position, which the notification and saveSession
            // read.
            case "com.peltarel.app.SEEK":
                if (player != null && playing) {
                    player.seekTo(intent.getLongExtra("position", 0));
                } else {
                    position = intent.getLongExtra("position", 0);
                }
                break;
            // Ignored unless a player is playing. For example, delta -15 at 10000 ms gives -5000,
            // clamped to 0; delta 30 at 595000 ms in a 600000 ms track gives 625000, capped at
            // 599500.
            case "com.peltarel.app.SEEK_BY":
                // 以当前位置为基准偏移（delta 为秒，可负）
                if (player != null && playing) {
                    long delta = intent.getLongExtra("delta", 0) * 1000L;
                    long target = player.getCurrentPosition() + delta;
                    long duration = player.getDuration();
                    if (duration > 0) target = Math.min(target, duration - 500);
                    player.seekTo(Math.max(0, target));
                 } break;
            // The new rate is stored even with no player, so the next startPlayer applies it.
            case "com.peltarel.app.RATE":
                rate = intent.getFloatExtra("rate", 1.0f);
                if (player != null) player.setPlaybackSpeed(rate);
                updateUi();
                break;
            // NEXT and PREV move one step from episodeIndex; playEpisode turns -1 into 0 and
            // refuses an index past the last episode.
            case "com.peltarel.app.NEXT":
                playEpisode(episodeIndex + 1);
                break;
            case "com.peltarel.app.PREV":
                playEpisode(episodeIndex - 1);
                break;
            // A missing "target" extra jumps to the first episode.
            case "com.peltarel.app.JUMP":
                playEpisode(intent.getIntExtra("target", 0));
                break;
            // For example, minutes 30 without afterChapter sets the deadline to now + 1,800,000
            // ms. afterChapter wins over minutes and leaves the deadline at 0, and minutes 0
            // without afterChapter cancels both modes.
            case "com.peltarel.app.SLEEP":
                int minutes = intent.getIntExtra("minutes", 0);
                stopAfterChapter = intent.getBooleanExtra("afterChapter", false);
                sleepDeadline = (minutes > 0 && !stopAfterChapter)
                        ? System.currentTimeMillis() + minutes * 60000L : 0;
                if (stopAfterChapter) UiHelper.showToast(UiHelper.translate("定时：播完当前章节后停止"));
                else if (minutes > 0) UiHelper.showToast(UiHelper.translate("定时关闭：") + minutes + UiHelper.translate(" 分钟后"));
                else UiHelper.showToast(UiHelper.translate("已取消定时关闭"));
                updateUi();
                break;
            // Only stores the flag and confirms it with a toast; the notification is not
            // refreshed.
            case "com.peltarel.app.MODE":
                repeatOne = intent.getBooleanExtra("repeatOne", false);
                UiHelper.showToast(repeatOne ? UiHelper.translate("播放模式：单曲循环") : UiHelper.translate("播放模式：顺序连播"));
                break;
        }
        return START_STICKY;
    }

    /**
     * Replaces any current player with a new one for urls[urlIndex], starts buffering with
     * play-when-ready set, starts a cover fetch if needed, and refreshes the notification.
     */
    public final void startPlayer() {
        // The ticker is unscheduled before the old player is released, so it does not fire between
        // release and rebuild.
        handler.removeCallbacks(progressTicker);
        if (player != null) {
            try { player.release(); } catch (Exception ignored) {}
            player = null;
        }

        // Cleared so that nothing here reads position or duration from the new player until it is
        // marked playing again.
        playing = false;

        // With no URL the player stays null and the method returns before it reaches the
        // notification refresh.
        if (urls.length == 0) {
            showMessage(UiHelper.translate("该集暂无可播放地址"));
            return;
        }

        // Relies on urlIndex being within urls; PLAY and restore set it to 0 before calling here.
        final String url = urls[urlIndex];

        // Connect timeout 12 s, read timeout 20 s; cross-protocol redirects let an http address
        // redirect to https and the other way round.
        final HttpConfig httpConfig = new HttpConfig(1);
        httpConfig.connectTimeoutMs = 12000;
        httpConfig.readTimeoutMs = 20000;
        httpConfig.userAgent = "Mozilla/5.0 (Linux; Android) EselApp/2.0";
        httpConfig.allowCrossProtocolRedirects = true;
        // 经 video_proxy.php 的地址不带 Referer
        boolean needReferer = !url.contains("video_proxy.php");
        if (needReferer) {
            Map<String, String> headers = new HashMap<>();
            // The Referer is the API base URL plus a trailing slash.
            headers.put("Referer", ApiClient.getBaseUrl().concat("/"));
            httpConfig.setDefaultRequestProperties(headers);
        }
        // Each builder field is set only after checkState confirms build has not been called;
        // buildCalled is set just before build(), so any later change to this builder would fail
        // the check.
        PlayerBuilder builder = new PlayerBuilder(this);
        DefaultMediaSourceFactory dataSourceFactory = new DefaultMediaSourceFactory(httpConfig);
        Assertions.checkState(!builder.buildCalled);
        builder.mediaSourceFactorySupplier = Suppliers.ofInstance(dataSourceFactory);
        // Music content with media usage, and handleAudioFocus lets the player pause or duck for
        // other apps' audio.
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).setUsage(C.USAGE_MEDIA).build();
        Assertions.checkState(!builder.buildCalled);
        builder.audioAttributes = audioAttributes;
        builder.handleAudioFocus = true;
        Assertions.checkState(!builder.buildCalled);
        builder.wakeMode = 2;
        Assertions.checkState(!builder.buildCalled);
        builder.buildCalled = true;
        player = builder.build();

        // Title and artist go into the media item's own metadata, separate from the session
        // metadata that updateMediaSession publishes.
        MetadataConfig metadataConfig = new MetadataConfig();
        metadataConfig.title = title;
        metadataConfig.artist = artist;
        MetadataHolder metadata = new MetadataHolder(metadataConfig);

        ClippingConfiguration.Builder clip = new ClippingConfiguration.Builder();
        DrmConfigBuilder drm = new DrmConfigBuilder();
        List streamKeys = Collections.emptyList();
        List subtitles = Collections.EMPTY_LIST;
        LiveConfiguration.Builder live = new LiveConfiguration.Builder();
        RequestMetadata requestInfo = RequestMetadata.EMPTY;
        // A SourceConfig is made only when Uri.parse returns a Uri; otherwise the item is built
        // with a null source.
        Uri uri = Uri.parse(url);
        Assertions.checkState(drm.licenseUri == null || drm.scheme != null);
        SourceConfig source;
        if (uri != null) {
            source = new SourceConfig(uri, null, drm.scheme != null ? new DrmConfig(drm) : null, streamKeys, null,
                    subtitles, null, -9223372036854775807L);
        } else {
            source = null;
        }
        MediaItemConfig item = new MediaItemConfig("", new ClipSettings(clip), source, new LiveSettings(live), metadata,
                requestInfo);
        // Order matters: the item and speed are set and the listener attached before prepare, and
        // play-when-ready makes playback start as soon as enough data is buffered.
        player.setMediaItem(item.toMediaItem());
        player.setPlaybackSpeed(rate);
        player.addListener(new PlaybackEventListener(this, 0));

        player.prepare();
        player.setPlayWhenReady(true);

        // 封面在后台线程加载
        String coverUrl = cover == null ? "" : cover.trim();
        if (!coverUrl.isEmpty() && (!coverUrl.equals(lastCover) || coverBitmap == null)) {
            new Thread(new CastTask(this, 5, coverUrl), "esel-cover").start();
        }

        // Posted right after prepare, so it shows the fallback position until the player is marked
        // playing.
        updateNotification();
    }

     /** 刷新 Activity 里的进度条和状态，并同步 MediaSession */
    public final void updateUi() {
        if (player == null) return;
            // Positions and duration passed to the activity are in milliseconds, straight from the
            // player.
            boolean isPlaying = playing && player.isPlaying();
        if (currentActivity != null) {
            currentActivity.updateProgress(player.getCurrentPosition(), player.getDuration(), episodeIndex, isPlaying);
        }
        updateMediaSession();
    }

     /** 在后台线程保存当前播放进度 */
    public final void saveProgress(boolean asyncNow) {
        if (player == null) return;
        if (!playing) return;
        if (collectionId <= 0) return;
        try {
            long posMs = player.getCurrentPosition();
            long totalMs = player.getDuration();
            new Thread(new ProgressSaveTask(this, posMs, totalMs, asyncNow),
                    "esel-prog").start();
        } catch (Exception ignored) {}
     }

     /** 保存播放会话，供无 Intent 重建 Service 时恢复 */
     public final void saveSession() {
         try {
             // urls 用 \n 拼接
             StringBuilder sb = new StringBuilder();
             // For example, {"a", "b"} becomes "a\nb", which the restore path splits back into the
             // same two entries.
             for (int i = 0; i < urls.length; i++) { if (i > 0) sb.append('\n'); sb.append(urls[i]); }
             // Null strings are stored as empty strings and a negative position as 0, so the
             // restore path never reads a null or a negative value.
             getSharedPreferences("audio_session", 0).edit()
                     .putInt("id", collectionId).putInt("ep", episodeIndex).putFloat("rate", rate)
                     .putLong("pos", Math.max(0, position))
                     .putString("title", title == null ? "" : title).putString("artist", artist == null ? "" : artist)
                     .putString("cover", cover == null ? "" : cover).putString("eps", episodes.toString())
                     .putString("urls", sb.toString()).apply();
         } catch (Exception ignored) {}
     }

     /** 切换到指定集，锁定的章节会被跳过 */
    public final void playEpisode(int target) {
        // Negative targets, such as PREV from the first episode, are clamped to 0; targets past
        // the end are refused with a toast.
        if (target < 0) target = 0;
        if (target >= episodes.length()) {
            UiHelper.showToast(UiHelper.translate("已经是最后一集了")); return;
        }
        JSONObject ep = episodes.optJSONObject(target);
        if (ep == null) return;

        // 锁定的章节沿切换方向继续查找可播放的一集
        if (ep.optBoolean("locked")) {
            // Direction follows the request: for example, from episode 3 with target 4 locked, 5
            // locked and 6 open, the scan lands on 6. A target equal to episodeIndex scans
            // backwards.
            int dir = target > episodeIndex ? 1 : -1;
            for (; target >= 0 && target < episodes.length(); target += dir) {
                JSONObject next = episodes.optJSONObject(target);
                if (next != null && !next.optBoolean("locked")) break;
            }
            // The scan ran off either end without finding an open episode, so the switch is
            // refused.
            if (target < 0 || target >= episodes.length()) {
                UiHelper.showToast(UiHelper.translate("后面的章节需要会员，请先开通")); return;
            }
        }

        // 切集前先保存当前章节进度（仅在有效播放时）
        {
            // Converted to seconds only for the zero test: 800 ms of play gives 0 and saves
            // nothing, while 1500 ms gives 1 and triggers saveProgress.
            long posMs = player != null && playing ? player.getCurrentPosition() / 1000L : 0L;
            if (posMs > 0 && !skipProgressSave) saveProgress(false);
        }

        // 用后台线程切集
        final int finalTarget = target;
        // Cleared before the thread starts, so one skipped save affects only this switch.
        skipProgressSave = false;
        new Thread(new SwitchEpisodeTask(finalTarget, 0, this), "esel-switch").start();
    }

    /**
     * Rebuilds the whole notification from the current fields on every call and posts it with the
     * fixed id 4001, so each call replaces the previous one and keeps the service in the
     * foreground.
     */
    public final void updateNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // 8.0+ 需要通知渠道；渠道不存在时才创建
        if (Build.VERSION.SDK_INT >= 26 && ChannelHelper.findChannel(notificationManager) == null) {
            ChannelHelper.prepare();
            NotificationChannel channel = ChannelHelper.newChannel(UiHelper.translate("有声书播放"));
            ChannelHelper.configure(channel);
            notificationManager.createNotificationChannel(channel);
        }

        // Without an active playing player, totalMs is 0, which leaves the progress bar off, and
        // posMs falls back to position.
        boolean active = player != null && playing && player.isPlaying();
        long totalMs = player != null && playing ? player.getDuration() : 0;
        long posMs = player != null && playing ? player.getCurrentPosition() : position;

        String chap = UiHelper.translate("第 ") + (episodeIndex + 1) + UiHelper.translate(" 集 · ") + artist;
        String text = chap;
        if (sleepDeadline > 0) {
            // Rounds the remaining time up: 90 s left gives 1 + 1 = 2 minutes, 30 s gives 1, and a
            // passed deadline still shows at least 1.
            long minsLeft = Math.max(1, (sleepDeadline - System.currentTimeMillis()) / 60000 + 1);
            text += UiHelper.translate(" · 定时剩余 ") + minsLeft + UiHelper.translate(" 分钟");
        } else if (stopAfterChapter) {
            text += UiHelper.translate(" · 本章播完即停");
        }
        // Tapping the notification opens the player screen for this collection; SINGLE_TOP reuses
        // the screen if it is already on top.
        Intent open = new Intent(this, AudioPlayerActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        open.putExtra("id", collectionId);
        PendingIntent openPi = PendingIntent.getActivity(this, 1, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationBuilderData notif = new NotificationBuilderData();
        ArrayList<NotificationAction> actions = notif.actions = new ArrayList<>();
        notif.persons = new ArrayList<>();
        notif.invisibleActions = new ArrayList<>();
        notif.showWhen = true;
        notif.visibility = 0;
        Notification base = new Notification();
        notif.notification = base;
        base.when = System.currentTimeMillis();
        base.audioStreamType = -1;
        notif.people = new ArrayList<>();
        notif.allowSystemGeneratedContextualActions = true;
        base.icon = 2131230997;
        String titleText = this.title;
        // Title and text are cut to 5120 characters before they reach the builder.
        notif.contentTitle = titleText != null && titleText.length() > 5120 ? titleText.subSequence(0, 5120) : titleText;
        notif.contentText = text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
        notif.contentIntent = openPi;

        // 只提醒一次；播放中常驻
        Notification target = notif.notification;
        int flags = target.flags;
        // With starting flags 0, alertOnce is 8; active playback gives 0 | 0xa = 10, which sets
        // both bit 8 and bit 2, and paused gives 8 & ~2 = 8. setOngoing and setOnlyAlertOnce below
        // read bits 2 and 8 back.
        int alertOnce = target.flags = flags | 8;
        if (active) {
            target.flags = flags | 0xa;
        } else {
            target.flags = alertOnce & ~2;
        }
        // Replaces the 0 set earlier; setVisibility below reads this value.
        notif.visibility = 1;

        String prevLabel = UiHelper.translate("上一集");
        Intent prevIntent = new Intent(this, PlaybackService.class);
        prevIntent.setAction("com.peltarel.app.PREV");
        // Each button uses its own request code (2, 3, 4), distinct from the content intent's 1,
        // so each keeps its own PendingIntent.
        PendingIntent prevPi = PendingIntent.getService(this, 2, prevIntent, 201326592);
        notif.actions.add(new NotificationAction(2131230982, prevLabel, prevPi));

        // The middle button mirrors the state: PAUSE with the pause icon while active, RESUME with
        // the play icon otherwise.
        int toggleIcon = active ? 2131230980 : 2131230981;
        String toggleLabel = UiHelper.translate(active ? "暂停" : "播放");
        String toggleAction = active ? "com.peltarel.app.PAUSE" : "com.peltarel.app.RESUME";
        Intent toggleIntent = new Intent(this, PlaybackService.class);
        toggleIntent.setAction(toggleAction);
        PendingIntent togglePi = PendingIntent.getService(this, 3, toggleIntent, 201326592);
        notif.actions.add(new NotificationAction(toggleIcon, toggleLabel, togglePi));

        String nextLabel = UiHelper.translate("下一集");
        Intent nextIntent = new Intent(this, PlaybackService.class);
        nextIntent.setAction("com.peltarel.app.NEXT");
        PendingIntent nextPi = PendingIntent.getService(this, 4, nextIntent, 201326592);
        notif.actions.add(new NotificationAction(2131230979, nextLabel, nextPi));

        if (coverBitmap != null) {
            Bitmap largeIcon = coverBitmap;
            // Scaling happens only below API 27; on newer levels the bitmap is passed unchanged.
            if (Build.VERSION.SDK_INT < 27) {
                // 旧系统需把封面缩到通知大图标尺寸以内
                Resources res = getResources();
                int maxWidth = res.getDimensionPixelSize(2131165271);
                int maxHeight = res.getDimensionPixelSize(2131165270);
                if (largeIcon.getWidth() > maxWidth || largeIcon.getHeight() > maxHeight) {
                    // Scales by the tighter of the two ratios and rounds up. For example, 1024x512
                    // into 256x256 gives scale = 0.25 and a 256x128 icon. Math.max(1, ...) keeps a
                    // zero-sized bitmap from dividing by zero.
                    double scale = Math.min((double) maxWidth / Math.max(1, largeIcon.getWidth()),
                            (double) maxHeight / Math.max(1, largeIcon.getHeight()));
                    largeIcon = Bitmap.createScaledBitmap(largeIcon,
                            (int) Math.ceil(largeIcon.getWidth() * scale),
                            (int) Math.ceil(largeIcon.getHeight() * scale), true);
                }
            }
            notif.largeIcon = largeIcon;
        }

        // The cast to int holds for any track shorter than about 24.8 days; when totalMs is 0 the
        // progress fields keep their defaults.
        if (totalMs > 0) {
            notif.progressMax = (int) totalMs;
            notif.progress = (int) posMs;
            notif.progressIndeterminate = false;
        }

        // 媒体样式
        MediaStyle style = new MediaStyle(3);
        style.actionsToShowInCompact = null;
        style.token = ((SessionImpl) mediaSession.impl).token;
        // The indices 0, 1, 2 choose the compact-view buttons by their position in notif.actions, so
        // they rely on the previous, toggle, next order in which the actions are added above.
        style.actionsToShowInCompact = new int[]{0, 1, 2};
        // Attaches the style only if it is not already attached; setBuilder gives the style a
        // back-reference to this data.
        if (notif.style != style) {
            notif.style = style;
            style.setBuilder(notif);
        }

        Bundle legacyExtras = new Bundle();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 the builder is tied to the playback channel by its id; older levels use
            // the plain constructor.
            builder = BuilderApi26.newBuilder(this, "esel_playback");
        } else {
            builder = new Notification.Builder(this);
        }
        // Copies fields from the base Notification and the builder data onto the framework
        // builder; the ongoing, only-alert-once, auto-cancel and full-screen settings are all read
        // from bits of base.flags.
        builder.setWhen(base.when).setSmallIcon(base.icon, base.iconLevel)
                .setContent(base.contentView).setTicker(base.tickerText, null)
                .setVibrate(base.vibrate)
                .setLights(base.ledARGB, base.ledOnMS, base.ledOffMS)
                .setOngoing((base.flags & 2) != 0).setOnlyAlertOnce((base.flags & 8) != 0)
                .setAutoCancel((base.flags & 0x10) != 0).setDefaults(base.defaults)
                .setContentTitle(notif.contentTitle).setContentText(notif.contentText).setContentInfo(null)
                .setContentIntent(notif.contentIntent)
                .setDeleteIntent(base.deleteIntent)
                .setFullScreenIntent(null, (base.flags & 0x80) != 0).setLargeIcon(notif.largeIcon).setNumber(0)
                .setProgress(notif.progressMax, notif.progress, notif.progressIndeterminate);
        builder.setSubText(null).setUsesChronometer(false).setPriority(0);
        // Converts each NotificationAction into a framework action, creating an icon from its
        // resource id when none is set.
        for (NotificationAction action : actions) {
            int sdk = Build.VERSION.SDK_INT;
            if (action.icon == null) {
                int iconRes = action.iconRes;
                if (iconRes != 0) {
                    action.icon = IconCompat.createWithResource(null, "", iconRes);
                }
            }
            IconCompat icon = action.icon;
            PendingIntent actionIntent = action.actionIntent;
            CharSequence actionTitle = action.title;
            Notification.Action.Builder actionBuilder;
            // From API 23 the action takes an Icon object; older levels can only take the icon's
            // resource id.
            if (sdk >= 23) {
                actionBuilder = BuilderApi23.newActionBuilder(icon != null ? icon.toIcon(null) : null, actionTitle,
                        actionIntent);
            } else {
                int resId = icon != null ? icon.getResId() : 0;
                actionBuilder = new Notification.Action.Builder(resId, actionTitle, actionIntent);
            }
            // A copy of the action's extras carries the generated-replies, semantic-action and
            // shows-UI values; the same values also go to the version-gated builder setters.
            Bundle extras = action.extras;
            Bundle actionExtras;
            if (extras != null) {
                actionExtras = new Bundle(extras);
            } else {
                actionExtras = new Bundle();
            }
            boolean allowReplies = action.allowGeneratedReplies;
            actionExtras.putBoolean("android.support.allowGeneratedReplies", allowReplies);
            if (sdk >= 24) {
                BuilderApi24.setAllowGeneratedReplies(actionBuilder, allowReplies);
            }
            actionExtras.putInt("android.support.action.semanticAction", 0);
            if (sdk >= 28) {
                BuilderApi28.setSemanticAction(actionBuilder, 0);
            }
            if (sdk >= 29) {
                BuilderApi29.setContextual(actionBuilder, false);
            }
            if (sdk >= 31) {
                BuilderApi31.setAuthenticationRequired(actionBuilder, false);
            }
            actionExtras.putBoolean("android.support.action.showsUserInterface", action.showsUserInterface);
            actionBuilder.addExtras(actionExtras);
            builder.addAction(actionBuilder.build());
        }
        // legacyExtras collects notif.extras; the builder uses it only below API 24.
        Bundle notifExtras = notif.extras;
        if (notifExtras != null) {
            legacyExtras.putAll(notifExtras);
        }
        int sdkLevel = Build.VERSION.SDK_INT;
        builder.setShowWhen(notif.showWhen);
        builder.setLocalOnly(false).setGroup(null).setGroupSummary(false).setSortKey(null);
        builder.setCategory(null).setColor(0).setVisibility(notif.visibility).setPublicVersion(null)
                .setSound(base.sound, base.audioAttributes);
        // Below API 28, person URIs are merged with the plain people list through an ArraySet, so
        // duplicates collapse and the URIs come first.
        ArrayList people = notif.people;
        ArrayList persons = notif.persons;
        if (sdkLevel < 28) {
            ArrayList personUris;
            if (persons == null) {
                personUris = null;
            } else {
                int size = persons.size();
                personUris = new ArrayList<>(size);
                Iterator iterator = persons.iterator();
                if (iterator.hasNext()) {
                    TypeChecks.fail(iterator.next());
                    throw null;
                }
            }
            if (personUris != null) {
                if (people == null) {
                    people = personUris;
                } else {
                    int size = personUris.size();
                    int total = people.size() + size;
                    ArraySet merged = new ArraySet(total);
                    merged.addAll(personUris);
                    merged.addAll(people);
                    people = new ArrayList<>(merged);
                }
            }
        }
        // Each remaining entry is added by its string form.
        if (people != null && !people.isEmpty()) {
            Iterator iterator = people.iterator();
            while (iterator.hasNext()) {
                builder.addPerson((String) iterator.next());
            }
        }
        // Hidden actions are stored as bundles keyed "0", "1" and so on under "invisible_actions"
        // inside the "android.car.EXTENSIONS" bundle, both in notif.extras and in the legacy copy.
        ArrayList invisible = notif.invisibleActions;
        if (invisible.size() > 0) {
            if (notif.extras == null) {
                notif.extras = new Bundle();
            }
            Bundle carExtensions = notif.extras.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            // The copy is taken before the invisible actions are added, so the legacy extras get a
            // separate bundle that carries the same actions.
            Bundle carExtensionsCopy = new Bundle(carExtensions);
            Bundle invisibleBundle = new Bundle();
            for (int idx = 0; idx < invisible.size(); idx++) {
                String key = Integer.toString(idx);
                NotificationAction hidden = (NotificationAction) invisible.get(idx);
                Bundle actionBundle = new Bundle();
                if (hidden.icon == null) {
                    int iconRes = hidden.iconRes;
                    if (iconRes != 0) {
                        hidden.icon = IconCompat.createWithResource(null, "", iconRes);
                    }
                }
                IconCompat hiddenIcon = hidden.icon;
                actionBundle.putInt("icon", hiddenIcon != null ? hiddenIcon.getResId() : 0);
                actionBundle.putCharSequence("title", hidden.title);
                actionBundle.putParcelable("actionIntent", hidden.actionIntent);
                Bundle hiddenExtras = hidden.extras;
                Bundle hiddenExtrasCopy;
                if (hiddenExtras != null) {
                    hiddenExtrasCopy = new Bundle(hiddenExtras);
                } else {
                    hiddenExtrasCopy = new Bundle();
                }
                hiddenExtrasCopy.putBoolean("android.support.allowGeneratedReplies", hidden.allowGeneratedReplies);
                actionBundle.putBundle("extras", hiddenExtrasCopy);
                actionBundle.putParcelableArray("remoteInputs", null);
                actionBundle.putBoolean("showsUserInterface", hidden.showsUserInterface);
                actionBundle.putInt("semanticAction", 0);
                invisibleBundle.putBundle(key, actionBundle);
            }
            carExtensions.putBundle("invisible_actions", invisibleBundle);
            carExtensionsCopy.putBundle("invisible_actions", invisibleBundle);
            if (notif.extras == null) {
                notif.extras = new Bundle();
            }
            notif.extras.putBundle("android.car.EXTENSIONS", carExtensions);
            legacyExtras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
        }
        int level = Build.VERSION.SDK_INT;
        if (level >= 24) {
            // From API 24, notif.extras goes straight to the builder and any remote-input history
            // is cleared.
            BuilderApi24.clearRemoteInputHistory(builder.setExtras(notif.extras));
        }
        if (level >= 26) {
            BuilderApi26.setGroupAlertBehavior(BuilderApi26.setTimeoutAfter(BuilderApi26.setShortcutId(
                    BuilderApi26.setSettingsText(BuilderApi26.setBadgeIconType(builder)))));
            // The channel id is a non-empty literal, so this always runs on API 26 and up, and
            // sound, defaults, lights and vibration are cleared in favour of the channel's
            // settings.
            if (!TextUtils.isEmpty("esel_playback")) {
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if (level >= 28) {
            Iterator iterator = persons.iterator();
            if (iterator.hasNext()) {
                TypeChecks.fail(iterator.next());
                throw null;
            }
        }
        // From API 29, system-generated contextual actions are allowed, since the flag was set
        // true above, and any bubble metadata is cleared.
        if (level >= 29) {
            BuilderApi29.setAllowSystemGeneratedContextualActions(builder,
                    notif.allowSystemGeneratedContextualActions);
            BuilderApi29.clearBubbleMetadata(builder);
        }
        // Builds the framework MediaStyle with the compact-view indices and the session token;
        // from API 34 remote playback info is also set, with empty values and false.
        MediaStyle attachedStyle = notif.style;
        if (attachedStyle != null) {
            if (level >= 34) {
                MediaStyleApi21.setStyle(builder,
                        MediaStyleApi21.fillMediaStyle(
                                MediaStyleApi34.setRemotePlaybackInfo(MediaStyleApi21.newMediaStyle(), null, 0,
                                        null, Boolean.FALSE),
                                (int[]) attachedStyle.actionsToShowInCompact, (MediaSession.Token) attachedStyle.token));
            } else {
                MediaStyleApi21.setStyle(builder, MediaStyleApi21.fillMediaStyle(
                        MediaStyleApi21.newMediaStyle(), (int[]) attachedStyle.actionsToShowInCompact,
                        (MediaSession.Token) attachedStyle.token));
            }
        }

        Notification notification;
        if (level >= 26) {
            notification = builder.build();
        } else if (level >= 24) {
            notification = builder.build();
        } else {
            // Legacy extras are attached only below API 24. Higher levels already received
            // notif.extras through setExtras above.
            builder.setExtras(legacyExtras);
            notification = builder.build();
        }
        if (attachedStyle != null) {
        }
        if (attachedStyle != null) {
            Bundle builtExtras = notification.extras;
        }

        // From API 29 the media-playback foreground type is passed; older levels use the
        // two-argument form.
        if (level >= 29) {
            startForeground(4001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(4001, notification);
        }
    }

    /** 更新 MediaSession 的播放状态和元数据（含封面） */
    public final void updateMediaSession() {
        if (mediaSession == null) return;

        if (player != null) {
            int state = playing && player.isPlaying() ? 3 : 2; // STATE_PLAYING=3, STATE_PAUSED=2
            SessionCompat holder = mediaSession;
            ArrayList<SessionState.CustomAction> customActions = new ArrayList<>();
            long currentPosition = player.getCurrentPosition();
            // Speed is 0 whenever the player is not actually playing, so controllers that project
            // the position from the update time keep it fixed while paused.
            float speed = player.isPlaying() ? rate : 0.0F;
            // elapsedRealtime is the update time controllers measure elapsed time from; it pairs
            // with currentPosition read just above.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            SessionState stateCompat = new SessionState(
                    state, currentPosition, 0L, speed,
                    PlaybackStateCompat.ACTION_PLAY_PAUSE
                            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                            | PlaybackStateCompat.ACTION_SEEK_TO,
                    0,
                    null,
                    elapsedRealtime,
                    customActions,
                    -1L,
                    null
            );
            // The new state is stored on the session impl first; callbacks are then notified under
            // the impl lock, walking down from the last index, and finishBroadcast closes the
            // broadcast that beginBroadcast opened. A RemoteException from one callback does not
            // stop the rest.
            SessionImpl impl = (SessionImpl) holder.impl;
            impl.playbackState = stateCompat;
            synchronized (impl.lock) {
                for (int idx = impl.extraControllerCallbacks.beginBroadcast() - 1; idx >= 0; idx--) {
                    ControllerCallback callback = (ControllerCallback) impl.extraControllerCallbacks.getBroadcastItem(idx);
                    try {
                        callback.onPlaybackStateChanged(stateCompat);
                    } catch (RemoteException ignored) {}
                }
                impl.extraControllerCallbacks.finishBroadcast();
            }
            MediaSession session = impl.sessionFwk;
            // The framework PlaybackState is built at most once per SessionState object and cached
            // in stateFwk.
            if (stateCompat.stateFwk == null) {
                PlaybackState.Builder stateBuilder = StateApi21.newBuilder();
                float stateSpeed = stateCompat.speed;
                long updateTime = stateCompat.updateTime;
                StateApi21.setState(stateBuilder, stateCompat.state, stateCompat.position, stateSpeed, updateTime);
                StateApi21.setBufferedPosition(stateBuilder, stateCompat.bufferedPosition);
                StateApi21.setActions(stateBuilder, stateCompat.actions);
                StateApi21.setErrorMessage(stateBuilder, stateCompat.errorMessage);
                for (SessionState.CustomAction customAction : (ArrayList<SessionState.CustomAction>) stateCompat.customActions) {
                    CharSequence actionName = customAction.name;
                    int actionIcon = customAction.icon;
                    PlaybackState.CustomAction.Builder actionBuilder = StateApi21.newCustomAction(customAction.action, actionName, actionIcon);
                    StateApi21.setExtras(actionBuilder, customAction.extras);
                    StateApi21.addCustomAction(stateBuilder, StateApi21.build(actionBuilder));
                }
                StateApi21.setActiveQueueItemId(stateBuilder, stateCompat.activeItemId);
                if (Build.VERSION.SDK_INT >= 22) {
                    StateApi22.setExtras(stateBuilder, stateCompat.extras);
                }
                stateCompat.stateFwk = StateApi21.build(stateBuilder);
            }
            session.setPlaybackState(stateCompat.stateFwk);

            // 元数据：标题、作者、集数、时长、封面
            MetadataBuilder meta = new MetadataBuilder(14);
            meta.putString("android.media.metadata.TITLE", title);
            meta.putString("android.media.metadata.ARTIST", artist);
            meta.putString("android.media.metadata.ALBUM",
                    UiHelper.translate("第 ") + (episodeIndex + 1) + UiHelper.translate(" 集"));
            long duration = playing ? player.getDuration() : 0L;
            // Throws if KEY_TYPES maps the duration key to a non-zero type; otherwise the long is
            // put directly into the bundle.
            ArrayMap keyTypes = SessionMetadata.KEY_TYPES;
            if (keyTypes.containsKey("android.media.metadata.DURATION")
                    && ((Integer) keyTypes.getOrDefault("android.media.metadata.DURATION", null)).intValue() != 0) {
                throw new IllegalArgumentException("The android.media.metadata.DURATION key cannot be used to put a long");
            }
            ((Bundle) meta.bundle).putLong("android.media.metadata.DURATION", duration);
            Bitmap art = coverBitmap;
            if (art != null) meta.putBitmap("android.media.metadata.ALBUM_ART", art);
            SessionCompat metaHolder = mediaSession;
            SessionMetadata metadata = new SessionMetadata((Bundle) meta.bundle);
            SessionImpl metaImpl = (SessionImpl) metaHolder.impl;
            metaImpl.metadata = metadata;
            if (metadata.metadataFwk == null) {
                // Converts to the framework MediaMetadata by writing the compat object to a
                // Parcel, rewinding to position 0 so the read starts at the beginning, reading it
                // back and recycling the Parcel.
                Parcel parcel = Parcel.obtain();
                metadata.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                metadata.metadataFwk = android.media.MediaMetadata.CREATOR.createFromParcel(parcel);
                parcel.recycle();
            }
            metaImpl.sessionFwk.setMetadata(metadata.metadataFwk);
        }
    }

    /**
     * saveProgress must come first, because it returns early once the player is null or playing is
     * false, which the steps after it cause.
     */
    @Override public final void onDestroy() {
        saveProgress(false);
        handler.removeCallbacks(progressTicker);
        if (player != null) {
            try { player.release(); } catch (Exception ignored) {}
            player = null;
        }
        playing = false;
        if (mediaSession != null) {
            SessionImpl impl = (SessionImpl) mediaSession.impl;
            impl.extraControllerCallbacks.kill();
            // Only on API 27, reflection clears pending messages on the framework session's
            // mCallback handler before the callback is removed; any failure is logged and teardown
            // continues.
            if (Build.VERSION.SDK_INT == 27) {
                try {
                    Field callbackField = impl.sessionFwk.getClass().getDeclaredField("mCallback");
                    callbackField.setAccessible(true);
                    Handler callbackHandler = (Handler) callbackField.get(impl.sessionFwk);
                    if (callbackHandler != null) callbackHandler.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                    Log.w("MediaSessionCompat", "Exception happened while accessing MediaSession.mCallback.", e);
                }
            }
            // Detaches the callback and the binder's session reference before releasing the
            // framework session, and nulls the field so updateMediaSession becomes a no-op.
            impl.sessionFwk.setCallback(null);
            impl.extraBinder.session.set(null);
            impl.sessionFwk.release();
            mediaSession = null;
        }
        if (noisyReceiver != null) {
            // Exceptions from unregistering are ignored, so a receiver that was never registered
            // cannot stop the teardown.
            try { unregisterReceiver(noisyReceiver); } catch (Exception ignored) {}
            noisyReceiver = null;
        }
        // true also removes the notification posted by updateNotification.
        stopForeground(true);
        super.onDestroy();
    }
}
