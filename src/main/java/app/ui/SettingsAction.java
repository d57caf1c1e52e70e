/*
 * Runs actions for the settings screen, and mode picks one: the about dialog, diagnostics
 * collection, the after-clear toast and cache rescan, the change-password dialog, or opening the
 * accounts or help page. Diagnostics span two modes. The default mode starts a new Thread that
 * runs mode 1, and mode 1 reads files into a report and posts it back through runOnUiThread with
 * CastTask mode 9. Every other mode shows UI or starts an activity, so those modes are meant to
 * run on the main thread.
 */
package app.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.peltarel.app.AccountActivity;
import com.peltarel.app.HelpActivity;
import com.peltarel.app.R;
import com.peltarel.app.SettingsActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public final class SettingsAction implements Runnable {
    public final int mode;
    public final SettingsActivity activity;
    public SettingsAction(SettingsActivity activity, int mode) { this.mode = mode; this.activity = activity; }

    @Override
    public final void run() {
        SettingsActivity self = activity;
        switch (mode) {
            case 0:
                // about: shows app version and site
    
                    AlertDialog.Builder aboutDialog = new AlertDialog.Builder(self, R.style.AlertTheme)
                        .setTitle(UiHelper.translate("ℹ️ 关于 Esel"));
                    // The version name and code come from the activity's getters and are shown as
                    // "v<name> (<code>)".
                    aboutDialog.setMessage(
                            ("Esel 影视 v" + self.getVersionName() + " (" + self.getVersionCode() + ")\n\n")
                            + UiHelper.translate("影视 · 有声书 · 短剧，每日更新")
                            + "\nmedia.example\n\nSample Studio 出品");
                    aboutDialog.setPositiveButton(UiHelper.translate("好的"), null);
                    aboutDialog.show();
    
                return;
            case 1:
                // collect_diag: runs on background thread, collects device info + log + crash history
                String appVersion = "?";
                try    {
                        PackageInfo packageInfo = self.getPackageManager().getPackageInfo(self.getPackageName(), 0);
                        // The version name and code are joined into one label, for example
                        // "v1.2(versionCode 12)".
                        appVersion = "v" + packageInfo.versionName + "(versionCode " + packageInfo.versionCode + ")";
                    }        catch (Exception ignored) {}
                StringBuilder diagLog = new StringBuilder();
                diagLog.append(UiHelper.translate("=== Esel 诊断日志 ===\n"))
                    .append(UiHelper.translate("机型:")).append(Build.MANUFACTURER).append(" ")
                    .append(Build.MODEL)
                    .append(UiHelper.translate("\n安卓:")).append(Build.VERSION.RELEASE)
                    .append("(API ").append(Build.VERSION.SDK_INT).append(")")
                    .append("\nApp:").append(appVersion)
                    .append(UiHelper.translate("\n页面:")).append(UiHelper.pageTitle != null ? UiHelper.pageTitle : "?")
                    .append(UiHelper.translate("\n时间:"))
                    .append(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()))
                    .append("\n");
                // nested try: startup_log.txt — startup timing log, optional
                try    {
                        // The log is looked for in the external app files directory, falling back
                        // to the internal files directory when that returns null. Any exception
                        // skips only this section, and the rest of the report still builds.
                        File startupDir = self.getExternalFilesDir(null);
                        File startupLogFile = startupDir != null
                            ? new File(startupDir, "startup_log.txt")
                            : new File(self.getFilesDir(), "startup_log.txt");
                        // A missing or empty log adds no section, not even its heading.
                        if (startupLogFile.exists() && startupLogFile.length() > 0) {
                            diagLog.append(UiHelper.translate("\n--- 启动耗时 ---\n"));
                            BufferedReader startupLogReader = new BufferedReader(new InputStreamReader(new FileInputStream(startupLogFile), StandardCharsets.UTF_8));
                            String logLine;
                            while ((logLine = startupLogReader.readLine()) != null) {
                                diagLog.append(logLine).append("\n");
                            }
                            startupLogReader.close();
                        }
                    }        catch (Exception ignored) {}
                // nested try: crash_history/ directory — last 2 crash files
                try    {
                        // The crash folder uses the same external-then-internal fallback, and an
                        // exception here likewise drops only this section.
                        File crashBaseDir = self.getExternalFilesDir(null);
                        File crashDir = crashBaseDir != null
                            ? new File(crashBaseDir, "crash_history")
                            : new File(self.getFilesDir(), "crash_history");
                        // listFiles can return null, for example when the path is not a directory;
                        // that case shows the same no-crash message as an empty folder.
                        File[] crashFiles = crashDir.exists() ? crashDir.listFiles() : null;
                        if (crashFiles != null && crashFiles.length > 0) {
                            // The header counts every file, but only the first two in
                            // SortComparator mode 1 order are read; for example, 5 files give a
                            // header of 5 and entries 1 and 2.
                            Arrays.sort(crashFiles, new SortComparator(1));
                            diagLog.append(UiHelper.translate("\n--- 最近崩溃（共 ")).append(crashFiles.length)
                                .append(UiHelper.translate(" 份，展示最新 2 份）---\n"));
                            for (int j = 0; j < Math.min(2, crashFiles.length); j++) {
                                BufferedReader crashReader = new BufferedReader(new InputStreamReader(new FileInputStream(crashFiles[j]), StandardCharsets.UTF_8));
                                StringBuilder crashContent = new StringBuilder();
                                // Each file is read in 2048-char chunks with no size cap, so its
                                // whole text goes into the report.
                                char[] buffer = new char[2048];
                                int count;
                                while ((count = crashReader.read(buffer)) > 0) {
                                    crashContent.append(buffer, 0, count);
                                }
                                crashReader.close();
                                diagLog.append(UiHelper.translate("[崩溃")).append(j + 1).append("] ").append(crashContent).append("\n");
                            }
                        }        else {
                                // This line is reached only when no files are found; if an
                                // exception is thrown earlier, neither this text nor any crash
                                // entries appear.
                                diagLog.append(UiHelper.translate("\n无崩溃记录 ✅"));
                            }
                    }        catch (Exception ignored) {}
                String diagText = diagLog.toString();
                // The finished text is handed to CastTask mode 9 on the UI thread, because this
                // mode runs on a background thread.
                self.runOnUiThread(new CastTask(self, 9, diagText));
    
            
                return;
            case 2:
                // confirm_clear: toast, then rescan cache sizes
    
    
                UiHelper.showToast(UiHelper.translate("清理完成 ✅"));
                // This case only toasts and rescans sizes; the clearing itself happens elsewhere
                // before it runs.
                self.scanCacheSizes();
    
                
                return;
            case 3:
                // change_password: two-field dialog
    
    
                LinearLayout passwordLayout = new LinearLayout(self);
                passwordLayout.setOrientation(LinearLayout.VERTICAL);
                passwordLayout.setPadding(UiHelper.dp(20), UiHelper.dp(10), UiHelper.dp(20), 0);
    
                EditText oldPwInput = new EditText(self);
                oldPwInput.setHint(UiHelper.translate("原密码"));
                oldPwInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                oldPwInput.setTextColor(UiHelper.getPrimaryTextColor());
                oldPwInput.setHintTextColor(UiHelper.getMutedColor());
                passwordLayout.addView(oldPwInput);
    
                EditText newPwInput = new EditText(self);
                newPwInput.setHint(UiHelper.translate("新密码（至少 6 位）"));
                newPwInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                newPwInput.setTextColor(UiHelper.getPrimaryTextColor());
                newPwInput.setHintTextColor(UiHelper.getMutedColor());
                passwordLayout.addView(newPwInput);
    
                AlertDialog.Builder passwordDialog = new AlertDialog.Builder(self, R.style.AlertTheme)
                    .setTitle(UiHelper.translate("🔑 修改密码"))
                    .setView(passwordLayout);
                // Both input views go to ConfirmDialogListener, which reads them on press. The
                // hint asks for at least 6 characters, but nothing checks that here.
                passwordDialog.setPositiveButton(UiHelper.translate("确定"), new ConfirmDialogListener(oldPwInput, newPwInput));
                passwordDialog.setNegativeButton(UiHelper.translate("取消"), null);
                passwordDialog.show();
    
                return;
            case 4:
                // page_accounts: start AccountActivity
                self.startActivity(new Intent(self, AccountActivity.class));
                return;
            case 5:
                // page_help: start HelpActivity
                self.startActivity(new Intent(self, HelpActivity.class));
                return;
            default:
                // collect_thread: run the diagnostics collection on a background thread
                new Thread(new SettingsAction(self, 1)).start();
        }
    }
}
