/*
 * Records an uncaught exception on disk and then passes it on. uncaughtException builds one text
 * report from the device maker and model, the Android release and API level, the app version,
 * UiHelper.pageTitle and the stack trace. It writes the report to crash_last.txt and to a
 * timestamped file under crash_history, then trims that folder. All reporting sits inside one
 * catch of Throwable, so a failed write still reaches the hand-off to the handler given at
 * construction.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.peltarel.app.App;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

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

        try {
            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            String version = "?";
            // The label takes the form v<versionName>(vc<versionCode>); if either package lookup
            // throws, it stays ?.
            try { version = "v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "(vc" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + ")"; } catch (Exception ignored) {}
            String crashLog = UiHelper.translate("机型:") + Build.MANUFACTURER + " " + Build.MODEL + UiHelper.translate("  安卓:") + Build.VERSION.RELEASE + "(API " + Build.VERSION.SDK_INT + ")  App:" + version + UiHelper.translate("  页面:") + (UiHelper.pageTitle != null ? UiHelper.pageTitle : "?") + "\n\n" + stringWriter;
            File externalDir = context.getExternalFilesDir(null);
            // Both locations use the external files directory when it is available, and internal
            // storage otherwise; crash_last.txt is replaced on every crash.
            File crashFile = externalDir != null ? new File(externalDir, "crash_last.txt") : new File(context.getFilesDir(), "crash_last.txt");
            FileWriter fileWriter = new FileWriter(crashFile);
            fileWriter.write(crashLog);
            fileWriter.close();
            File crashDir = externalDir != null ? new File(externalDir, "crash_history") : new File(context.getFilesDir(), "crash_history");
            if (!crashDir.exists()) crashDir.mkdirs();
            // Names resolve only to the second, so two crashes in the same second share one
            // history file and the later write replaces it.
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
            FileWriter historyWriter = new FileWriter(new File(crashDir, "crash_" + timestamp + ".log"));
            historyWriter.write(crashLog);
            historyWriter.close();
            File[] logs = crashDir.listFiles();
            if (logs != null && logs.length > 5) {
                // oldest first, keep only the five newest logs
                Arrays.sort(logs, new SortComparator(0));
                // Trace: seven logs sorted by modification time lose indices 0 and 1, leaving
                // five.
                for (int i = 0; i < logs.length - 5; i++) logs[i].delete();
            }
        } catch (Throwable ignored) {}
        if (this.previousHandler != null) {
            try { this.previousHandler.uncaughtException(thread, throwable); } catch (Throwable ignored) {}
        } else {
            // With no previous handler the process ends itself here instead of relying on a
            // default handler.
            Process.killProcess(Process.myPid());
            System.exit(10);
        }
    }
}
