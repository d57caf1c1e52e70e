/*
 * Sets up process-wide state when the application starts. It records the start time, sets up
 * shared preferences for ApiClient and UiHelper, sets Glide's disk cache, installs a crash
 * handler, and registers lifecycle callbacks. logColdStart measures the time since that start and
 * keeps the newest five results in a text file.
 */
package com.peltarel.app;

import app.ui.EmptyLifecycleCallbacks;
import app.ui.ApiClient;
import app.ui.CrashReporter;
import app.ui.UiHelper;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

public class App extends Application {
    public static long startTimeMillis;
    public static final int DEFAULT_MODE = 0;

    @Override
    public final void onCreate() {
        super.onCreate();
        // elapsedRealtime does not change when the wall clock is changed, so the difference taken
        // in logColdStart stays valid.
        startTimeMillis = SystemClock.elapsedRealtime();
        // 初始化 ApiClient 的 SharedPreferences
        if (ApiClient.prefs == null) {
            // Preferences already set are kept, so only the first caller chooses the file.
            ApiClient.prefs = getApplicationContext().getSharedPreferences("esel_app", MODE_PRIVATE);
        }

        // 初始化 UiHelper
        UiHelper.init(this);

        // Covers are cached in <cache>/glide, the folder that Settings and Mine measure and clear.
        Glide.init(this, new GlideBuilder().setDiskCache(
                new InternalCacheDiskCacheFactory(this, "glide", DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE)));

        // 安装全局未捕获异常处理器，并保留原有处理器
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is passed in, so CrashReporter can hand the crash on to it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this, defaultHandler));

        // 注册 Activity 生命周期回调
        registerActivityLifecycleCallbacks(new EmptyLifecycleCallbacks());
    }

    /** 把冷启动耗时追加到 startup_log.txt */
    public static void logColdStart(Context context) {
        try {
            // A value of zero or less means onCreate has not run, and nothing is written.
            if (startTimeMillis <= 0) return;
            long elapsed = SystemClock.elapsedRealtime() - startTimeMillis;
            String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            String line = timestamp + " | cold_start=" + elapsed + "ms";
            File externalDir = context.getExternalFilesDir(null);
            // The external files directory is used when it exists; otherwise the file goes in
            // internal storage under the same name.
            File logFile = externalDir != null ? new File(externalDir, "startup_log.txt") : new File(context.getFilesDir(), "startup_log.txt");
            // 读已有内容，最多保留5条
            LinkedList<String> lines = new LinkedList<>();
            if (logFile.exists()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(logFile), StandardCharsets.UTF_8));
                String existing;
                while ((existing = reader.readLine()) != null) lines.add(existing);
                reader.close();
            }
            lines.add(line);
            while (lines.size() > 5) lines.removeFirst();
            // The file is rewritten from the start with the kept lines, and any error in reading
            // or writing is silently ignored.
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(logFile), StandardCharsets.UTF_8);
            for (String entry : lines) writer.write(entry + "\n");
            writer.close();
        } catch (Exception ignored) {}
    }
}
