package app.ui;

import android.content.Context;

import com.peltarel.app.App;

import java.io.File;

/**
 * Uncaught-exception handler that writes a crash report first and then passes the exception to the
 * handler it replaced.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler previousHandler;
    public final App app;

    public CrashReporter(App app, Thread.UncaughtExceptionHandler defaultHandler) {
        this.app = app;
        this.previousHandler = defaultHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        Context context = (Context) this.app;

        // Any failure while writing the report is swallowed, so the exception still reaches the
        // previous handler or the process kill below.
        try {
            java.io.StringWriter stringWriter = new java.io.StringWriter();
            throwable.printStackTrace(new java.io.PrintWriter(stringWriter));
            String pkg = "?";
            // If the version lookup fails, the report keeps "?" instead of being abandoned.
            try { pkg = "v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "(vc" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + ")"; } catch (Exception ignored) {}
            String crashLog = UiHelper.translate("机型:") + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + UiHelper.translate("  安卓:") + android.os.Build.VERSION.RELEASE + "(API " + android.os.Build.VERSION.SDK_INT + ")  App:" + pkg + UiHelper.translate("  页面:") + (UiHelper.pageTitle != null ? UiHelper.pageTitle : "?") + "\n\n" + stringWriter;
            File externalDir = context.getExternalFilesDir(null);
            // Uses internal storage when external storage is unavailable. crash_last.txt is
            // overwritten on every crash.
            File crashFile = externalDir != null ? new File(externalDir, "crash_last.txt") : new File(context.getFilesDir(), "crash_last.txt");
            java.io.FileWriter fileWriter = new java.io.FileWriter(crashFile);
            fileWriter.write(crashLog);
            fileWriter.close();
            File crashDir = externalDir != null ? new File(externalDir, "crash_history") : new File(context.getFilesDir(), "crash_history");
            if (!crashDir.exists()) crashDir.mkdirs();
            // Names have one-second resolution, so two crashes in the same second share one
            // history file.
            String timestamp = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.CHINA).format(new java.util.Date());
            java.io.FileWriter historyWriter = new java.io.FileWriter(new File(crashDir, "crash_" + timestamp + ".log"));
            historyWriter.write(crashLog);
            historyWriter.close();
            File[] logs = crashDir.listFiles();
            if (logs != null && logs.length > 5) {
                // oldest first, keep only the five newest logs
                java.util.Arrays.sort(logs, new SortComparator(0));
                // Deletes logs.length - 5 files. With 8 logs, the three oldest are removed.
                for (int i2 = 0; i2 < logs.length - 5; i2++) logs[i2].delete();
            }
        } catch (Throwable ignore) {}
        if (this.previousHandler != null) {
            try { this.previousHandler.uncaughtException(thread, throwable); } catch (Throwable ignore) {}
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
