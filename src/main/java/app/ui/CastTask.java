/*
 * Runs one of thirteen small jobs, picked by kind, casting target and argument to whatever that
 * job expects; a mismatched type fails with a ClassCastException. Kind 0 searches the network for
 * DLNA renderers on a worker thread, then posts a kind 2 task, built by the two-argument
 * constructor, to the main looper to show the results. Kind 1 sends an AVTransport SOAP action,
 * and the single-device constructor builds the Stop form of it. The other kinds handle order
 * creation, cache clearing, cover downloads, scan-line animation, pairing-code parsing and
 * results, log sharing, the forced-update dialog and APK install.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.peltarel.app.LoginActivity;
import com.peltarel.app.MemberActivity;
import com.peltarel.app.MineActivity;
import com.peltarel.app.PlaybackService;
import com.peltarel.app.R;
import com.peltarel.app.ScanPairActivity;
import com.peltarel.app.SettingsActivity;
import com.peltarel.app.SplashActivity;
import com.peltarel.app.VideoPlayerActivity;

import androidx.appcompat.app.AlertDialog;

import dlna.DlnaUtil;

import java.io.File;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Runnable that performs one of several small tasks, chosen by {@code kind},
 * on the given target and argument.
 */
public final class CastTask implements Runnable {
    /**
     * Default group address for SSDP, used when settings hold no "ssdp_address" value.
     */
    public static final String SSDP_ADDRESS = "239.255.255.250";
    /** Selects the branch in run(): 0 to 12; any other value does nothing. */
    public final int kind;
    /**
     * Meaning depends on kind: a Context for kind 0, the SOAP action name for kind 1, the device
     * list for kind 2, and otherwise the activity, service or dialog holder the job acts on.
     */
    public final Object target;
    /**
     * Second input whose type also depends on kind: the result handler for kind 0, the device for
     * kind 1, a File, URL string, JSON result or layout in the other kinds.
     */
    public final Object argument;

    /**
     * Stores the three values unchanged; the kind must match what target and argument hold,
     * because run() casts them without checks.
     */
    public CastTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                // SSDP search for DLNA renderers on the local network; the result is posted to the main thread.
                Context context = (Context) this.target;
                // devices collects parsed renderers in arrival order, and seen holds each USN
                // already handled, so repeated replies add one device only.
                ArrayList<NamedItem> devices = new ArrayList<>();
                HashMap<String, Boolean> seen = new HashMap<>();
                WifiManager.MulticastLock multicastLock = null;
                MulticastSocket socket = null;
                try {
                    // The multicast lock lets Wi-Fi deliver multicast replies to the app; with
                    // reference counting off, the single release in finally undoes the acquire.
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
                    if (wifiManager != null) {
                        multicastLock = wifiManager.createMulticastLock("acmeDlna");
                        multicastLock.setReferenceCounted(false);
                        multicastLock.acquire();
                    }
                    socket = new MulticastSocket();
                    // The SSDP address and port come from settings; only a multicast address is joined.
                    SharedPreferences prefs = context.getSharedPreferences("esel_app", Context.MODE_PRIVATE);
                    InetAddress groupAddress = InetAddress.getByName(prefs.getString("ssdp_address", SSDP_ADDRESS));
                    int ssdpPort = prefs.getInt("ssdp_port", 1900);
                    if (groupAddress.isMulticastAddress()) socket.joinGroup(groupAddress);
                    // With a 500 ms receive timeout, receive never blocks long, so the loop
                    // rechecks the deadline and the resend interval at least twice a second.
                    socket.setSoTimeout(500);
                    // A TTL of 4 keeps the search packets within a few router hops of the local
                    // network.
                    socket.setTimeToLive(4);
                    // One M-SEARCH request per search target, built once and reused on every
                    // resend; MX 2 asks devices to answer within two seconds.
                    byte[][] requests = new byte[3][];
                    String[] searchTargets = {"urn:schemas-upnp-org:device:MediaRenderer:1", "upnp:rootdevice", "ssdp:all"};
                    for (int i = 0; i < 3; i++) {
                        requests[i] = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: " + searchTargets[i] + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    }
                    // The search lasts 8 seconds. Because lastSent starts at 0, the first burst
                    // goes out at once, and later bursts follow at about 2, 4 and 6 seconds, four
                    // rounds in all.
                    long deadline = System.currentTimeMillis() + 8000;
                    long lastSent = 0;
                    while (System.currentTimeMillis() < deadline) {
                        if (System.currentTimeMillis() - lastSent >= 2000) {
                            for (int i = 0; i < 3; i++) {
                                byte[] request = requests[i];
                                try {
                                    // A failed send is ignored for that target only; the other
                                    // targets and the receive step still run.
                                    socket.send(new DatagramPacket(request, request.length, groupAddress, ssdpPort));
                                } catch (Exception ignored) {
                                }
                            }
                            lastSent = System.currentTimeMillis();
                        }
                        try {
                            byte[] buffer = new byte[2048];
                            DatagramPacket packet = new DatagramPacket(buffer, 2048);
                            socket.receive(packet);
                            String response = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                            // Only HTTP-style replies count, which are the answers to M-SEARCH;
                            // other multicast traffic, such as NOTIFY messages, is skipped.
                            if (response.contains("HTTP/1.")) {
                                String usn = DlnaUtil.parseUsn(response);
                                if (usn != null && !seen.containsKey(usn)) {
                                    seen.put(usn, Boolean.TRUE);
                                    NamedItem device = DlnaUtil.parseDevice(usn);
                                    // A reply whose parsed device is null or has an empty value is
                                    // dropped, but its USN stays in seen, so later copies of the
                                    // same reply are skipped too.
                                    if (device != null && device.value != null && !device.value.isEmpty()) {
                                        devices.add(device);
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    // Cleanup runs even when setup throws, for example on a bad address from
                    // settings; close and release errors are swallowed.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (multicastLock != null) {
                        try {
                            multicastLock.release();
                        } catch (Exception ignored) {
                        }
                    }
                }
                // Posted whatever happened above, so the UI always gets an answer, possibly an
                // empty list, which kind 2 shows as the no-device dialog.
                new Handler(Looper.getMainLooper()).post(new CastTask((ResultHandler) this.argument, devices));
                return;
            }
            case 1: {
                String action = (String) this.target;
                NamedItem device = (NamedItem) this.argument;
                try {
                    // Builds a SOAP envelope named after the action. Play also carries Speed 1,
                    // while any other action, such as Stop, sends only InstanceID 0.
                    String body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:")
                            .append(action).append(" xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">")
                            .append(action.equals("Play") ? "<InstanceID>0</InstanceID><Speed>1</Speed>" : "<InstanceID>0</InstanceID>")
                            .append("</u:").append(action)
                            .append("></s:Body></s:Envelope>").toString();
                    // device.value is the destination handed to the SOAP sender; any failure is
                    // swallowed and nothing is reported.
                    DlnaUtil.sendSoapAction(device.value, action, body);
                    return;
                } catch (Exception ignored) {
                    return;
                }
            }
            // Runs on the main thread after discovery: it closes the loading dialog, then shows
            // either the device picker or help text. A null callback means no UI is shown.
            case 2: {
                List devices = (List) this.target;
                ResultHandler responseCallback = (ResultHandler) this.argument;
                if (responseCallback != null) {
                    AlertDialog loadingDialog = (AlertDialog) responseCallback.extra;
                    VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) responseCallback.host;
                    try {
                        // A failed dismiss is ignored so the results are still shown.
                        loadingDialog.dismiss();
                    } catch (Exception ignored) {
                    }
                    try {
                        if (!devices.isEmpty()) {
                            // Labels keep list order, so the picked index maps straight back to
                            // the same device in devices.
                            String[] labels = new String[devices.size()];
                            for (int i = 0; i < devices.size(); i++) {
                                labels[i] = ((NamedItem) devices.get(i)).label;
                            }
                            AlertDialog.Builder pickerBuilder = new AlertDialog.Builder(videoPlayerActivity, R.style.AlertTheme).setTitle(UiHelper.translate("选择投屏设备"));
                            // The listener gets the same devices list and kind 5, so the index of
                            // the chosen label picks the matching device.
                            ConfirmDialogListener listener = new ConfirmDialogListener(videoPlayerActivity, devices, 5);
                            pickerBuilder.setItems(labels, listener);
                            pickerBuilder.setNegativeButton(UiHelper.translate("取消"), null);
                            pickerBuilder.show();
                            return;
                        }
                        // Empty result: the help text tells the user to check that both devices
                        // share one Wi-Fi network, that DLNA is enabled on the TV and that AP
                        // isolation is off.
                        AlertDialog.Builder emptyBuilder = new AlertDialog.Builder(videoPlayerActivity, R.style.AlertTheme).setTitle(UiHelper.translate("未发现设备"));
                        emptyBuilder.setMessage(UiHelper.translate("请检查：\n1. 手机与电视连接同一个 Wi-Fi\n2. 电视已开启「DLNA / 多屏互动」开关（一般在电视设置的「网络」或「通用」里）\n3. 路由器未开启「AP 隔离」\n\n可以重新搜索试试。"));
                        // The retry button hands the activity to a VideoDialogListener with kind
                        // 3.
                        emptyBuilder.setPositiveButton(UiHelper.translate("重新搜索"), new VideoDialogListener(videoPlayerActivity, 3));
                        emptyBuilder.setNegativeButton(UiHelper.translate("取消"), null);
                        emptyBuilder.show();
                        return;
                    } catch (Exception ignored) {
                        // Any failure while building or showing a dialog becomes a single "casting
                        // error, try again" toast.
                        UiHelper.showToast(UiHelper.translate("投屏异常，请重试"));
                        return;
                    }
                }
                return;
            }
            // Builds the order request from the plan fields on MemberActivity and the payment
            // channel passed as argument.
            case 3: {
                String channel = (String) this.argument;
                MemberActivity memberActivity = (MemberActivity) this.target;
                JSONObject params = new JSONObject();
                try {
                    params.put("goods_type", memberActivity.selectedType);
                    params.put("name", memberActivity.planName);
                    params.put("channel", channel);
                    // VIP orders send days and level; any other goods type sends coins instead. A
                    // JSON error is swallowed, so the request still goes out with whatever fields
                    // were set.
                    if ("vip".equals(memberActivity.selectedType)) {
                        params.put("days", memberActivity.planDays);
                        params.put("level", memberActivity.planLevel);
                    } else {
                        params.put("coins", memberActivity.planCoins);
                    }
                } catch (Exception ignored) {
                }
                UiHelper.showToast(UiHelper.translate("正在创建订单…"));
                // The PayCallback is built with kind 1 and the activity, and it receives the
                // pay_create reply.
                ApiClient.getAsync("pay_create", params, true, new PayCallback(memberActivity, 1));
                return;
            }
            case 4: {
                MineActivity mineActivity = (MineActivity) this.target;
                try {
                    Glide glide = Glide.get(mineActivity.getApplicationContext());
                    // Glide only clears its disk cache off the main thread, so this check throws
                    // on the main looper. The catch swallows that, and the cache is then left in
                    // place, so this job belongs on a background thread.
                    if (!(Looper.myLooper() == Looper.getMainLooper())) {
                        glide.clearDiskCache();
                    } else {
                        throw new IllegalArgumentException("You must call this method on a background thread");
                    }
                } catch (Throwable ignored) {
                }
                // The argument directory is deleted whether or not the Glide clear worked, and the
                // UI callback then runs on the main thread.
                MineActivity.deleteRecursive((File) this.argument);
                mineActivity.runOnUiThread(new CleanDoneRunnable());
                return;
            }
            // Downloads a cover image for the playback service with 8-second connect and read
            // timeouts.
            case 5: {
                String coverUrl = (String) this.argument;
                PlaybackService playbackService = (PlaybackService) this.target;
                Bitmap bitmap = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(coverUrl).openConnection();
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.setRequestProperty("User-Agent", "AcmeApp/2.0");
                    // Only a 200 response is decoded. Any other status, a network error or
                    // undecodable data leaves bitmap null, and the service is left unchanged.
                    if (connection.getResponseCode() == 200) {
                        bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                    }
                } catch (Exception ignored) {
                } finally {
                    if (connection != null) connection.disconnect();
                }
                if (bitmap != null) {
                    // Both fields are set before posting, so the task run on the service's handler
                    // sees the new bitmap and its URL together.
                    playbackService.coverBitmap = bitmap;
                    playbackService.lastCover = coverUrl;
                    playbackService.handler.post(new DeferredTask(playbackService, 1));
                    return;
                }
                return;
            }
            // Starts the scanning line and its glow moving down and back, forever, within the scan
            // frame.
            case 6: {
                ScanPairActivity scanPairActivity = (ScanPairActivity) this.target;
                // A height of 0 means the frame has not been laid out yet, and no animation
                // starts.
                int height = ((FrameLayout) this.argument).getHeight();
                if (height > 0) {
                    // Travel is the frame height less 104 and 10 dp, but never under 60 dp; if
                    // those come to 104, 10 and 60 pixels, a 500-pixel frame gives max(60, 386) =
                    // 386.
                    float travel = Math.max(UiHelper.dp(60.0f), (height - UiHelper.dp(104.0f)) - UiHelper.dp(10.0f));
                    TranslateAnimation lineAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, travel);
                    lineAnimation.setDuration(2200L);
                    // A repeat count of -1 means the animation runs forever, and mode 2 reverses
                    // each pass, so the line sweeps down and back up every 2.2 seconds.
                    lineAnimation.setRepeatCount(-1);
                    lineAnimation.setRepeatMode(2);
                    lineAnimation.setInterpolator(new LinearInterpolator());
                    scanPairActivity.scanLine.startAnimation(lineAnimation);
                    // A separate animation with the same settings keeps the glow moving in step
                    // with the line.
                    TranslateAnimation glowAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, travel);
                    glowAnimation.setDuration(2200L);
                    glowAnimation.setRepeatCount(-1);
                    glowAnimation.setRepeatMode(2);
                    glowAnimation.setInterpolator(new LinearInterpolator());
                    scanPairActivity.scanGlow.startAnimation(glowAnimation);
                    return;
                }
                return;
            }
            // Handles a decoded scan. It ignores scans while a submit is in flight, after pairing,
            // or in manual mode.
            case 7: {
                String scanned = (String) this.argument;
                ScanPairActivity scanPairActivity = (ScanPairActivity) this.target;
                if (scanPairActivity.submitting || scanPairActivity.paired || scanPairActivity.manualMode) {
                    return;
                }
                String code = null;
                try {
                    URL url = new URL(scanned);
                    String host = new URL(ApiClient.getBaseUrl()).getHost();
                    // The scan counts only if its host matches the API base URL's host, ignoring
                    // case, and its path contains pair.html.
                    if (url.getHost().equalsIgnoreCase(host) && url.getPath().contains("pair.html")) {
                        String query = url.getQuery();
                        if (query != null) {
                            for (String pair : query.split("&")) {
                                // 61 is the code of '=', so a pair must have a non-empty name
                                // before it.
                                int equalsIndex = pair.indexOf(61);
                                if (equalsIndex > 0 && pair.substring(0, equalsIndex).equals("code")) {
                                    // Non-digits are removed: "code=12-34 56" gives "123456". Only
                                    // the first code parameter is used.
                                    code = pair.substring(equalsIndex + 1).replaceAll("\\D", "");
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                // Only a 6-digit code is accepted, and one equal to pendingCode is ignored, so
                // scanning the same code again does not resubmit it until pendingCode is reset.
                if (code == null || code.length() != 6 || code.equals(scanPairActivity.pendingCode)) {
                    return;
                }
                // pendingCode is stored before the submit, so later scans of the same code are
                // filtered out by the check above.
                scanPairActivity.pendingCode = code;
                scanPairActivity.statusText.setText(UiHelper.translate("识别成功：配对码 ") + code);
                scanPairActivity.submitPairCode(code);
                return;
            }
            // Handles the pairing reply. It first clears submitting and restores the confirm
            // button, so the user can try again whatever the result.
            case 8: {
                ScanPairActivity scanPairActivity = (ScanPairActivity) this.target;
                scanPairActivity.submitting = false;
                View confirmButton = scanPairActivity.confirmButton;
                if (confirmButton != null) {
                    confirmButton.setAlpha(1.0f);
                }
                // Once paired, later replies are ignored so the success state is not overwritten.
                if (scanPairActivity.paired) {
                    return;
                }
                JSONObject result = (JSONObject) this.argument;
                // On success the camera and scan animations stop, the success panel replaces the
                // content, and a delayed DeferredTask of kind 2 runs after 1.8 seconds.
                if (result.optBoolean("ok")) {
                    scanPairActivity.paired = true;
                    scanPairActivity.closeCamera();
                    scanPairActivity.statusText.setVisibility(View.GONE);
                    scanPairActivity.scanLine.clearAnimation();
                    scanPairActivity.scanGlow.clearAnimation();
                    scanPairActivity.scanLine.setVisibility(View.GONE);
                    scanPairActivity.scanGlow.setVisibility(View.GONE);
                    String nickname = result.optString("nickname", "");
                    scanPairActivity.successText.setText(nickname.isEmpty() ? UiHelper.translate("登录成功") : UiHelper.translate("已登录：") + nickname);
                    scanPairActivity.contentPanel.setVisibility(View.GONE);
                    scanPairActivity.successPanel.setVisibility(View.VISIBLE);
                    UiHelper.showToast(UiHelper.translate("电视登录成功"));
                    new Handler().postDelayed(new DeferredTask(scanPairActivity, 2), 1800L);
                    return;
                } else if (result.optBoolean("need_login")) {
                    scanPairActivity.showStatus(-495247, UiHelper.translate("请先登录 App 后再确认"));
                    scanPairActivity.startActivityForResult(new Intent(scanPairActivity, LoginActivity.class), 902);
                    return;
                } else {
                    // The server's msg is shown if present, otherwise a generic retry message.
                    scanPairActivity.showStatus(-495247, result.optString("msg", UiHelper.translate("确认失败，请重试")));
                    if (scanPairActivity.manualMode) {
                        return;
                    }
                    // Outside manual mode, clearing pendingCode lets the same code be scanned and
                    // submitted again after a failure.
                    scanPairActivity.pendingCode = "";
                    return;
                }
            }
            // Shares the log text through the system chooser as plain text, with a title extra; if
            // nothing can start, a toast says the log cannot be shared.
            case 9: {
                String logText = (String) this.argument;
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                try {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.TEXT", logText);
                    intent.putExtra("android.intent.extra.TITLE", UiHelper.translate("Acme 诊断日志"));
                    settingsActivity.startActivity(Intent.createChooser(intent, UiHelper.translate("发送诊断日志")));
                    return;
                } catch (Exception ignored) {
                    UiHelper.showToast(UiHelper.translate("无法分享日志"));
                    return;
                }
            }
            // Same cache-clearing steps as kind 4, for the settings screen, ending with a
            // SettingsAction of kind 2 on the UI thread.
            case 10: {
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                try {
                    Glide glide = Glide.get(settingsActivity.getApplicationContext());
                    if (!(Looper.myLooper() == Looper.getMainLooper())) {
                        glide.clearDiskCache();
                    } else {
                        throw new IllegalArgumentException("You must call this method on a background thread");
                    }
                } catch (Throwable ignored) {
                }
                SettingsActivity.deleteRecursively((File) this.argument);
                settingsActivity.runOnUiThread(new SettingsAction(settingsActivity, 2));
                return;
            }
            // Shows the forced-update dialog from the server's update info.
            case 11: {
                SplashActivity splashActivity = (SplashActivity) this.target;
                // The launched flag makes this run once, even if it is posted more than once.
                if (splashActivity.launched) {
                    return;
                }
                splashActivity.launched = true;
                JSONObject updateInfo = (JSONObject) this.argument;
                String apkUrl = updateInfo.optString("apk_url", "");
                // A blank latest_name falls back to the installed versionName; if that lookup also
                // fails, versionName stays empty and the label is just "v".
                String versionName = updateInfo.optString("latest_name", "").trim();
                if (versionName.isEmpty()) {
                    try {
                        versionName = splashActivity.getPackageManager().getPackageInfo(splashActivity.getPackageName(), 0).versionName;
                    } catch (Exception ignored) {
                    }
                }
                // The message says the current version can no longer be used; a non-empty
                // updateNote is put in front of it, followed by a blank line.
                UiHelper.showUpdateDialog(splashActivity, "v" + versionName, !UiHelper.updateNote.isEmpty() ? UiHelper.updateNote + "\n\n" + UiHelper.translate("当前版本已无法继续使用，请立即更新到最新版本。") : UiHelper.translate("当前版本已无法继续使用，请立即更新到最新版本。"), true, apkUrl, updateInfo.optInt("latest_version", 0), new UpdateCallback(splashActivity, 1));
                return;
            }
            // Runs when the APK download ends. It clears the downloading flag and dismisses the
            // progress dialog before trying to install.
            case 12: {
                File file = (File) this.argument;
                UiHelper.updateDownloading.set(false);
                InstallDialogHolder installDialogHolder = (InstallDialogHolder) this.target;
                ((Dialog) installDialogHolder.dialog).dismiss();
                Activity activity = (Activity) installDialogHolder.activity;
                try {
                    // From API 26 on, without permission to install packages, the app opens the
                    // unknown-sources settings page for itself and returns; the user must tap
                    // update again after allowing it.
                    if (Build.VERSION.SDK_INT >= 26) {
                        if (!activity.getPackageManager().canRequestPackageInstalls()) {
                            try {
                                activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + activity.getPackageName())));
                                UiHelper.showToast(UiHelper.translate("请允许「安装未知应用」后重新点更新"));
                                return;
                            } catch (Exception ignored) {
                                try {
                                    UiHelper.showToast(UiHelper.translate("请在系统设置中允许本应用安装应用"));
                                    return;
                                } catch (Exception ignoredAgain) {
                                    UiHelper.showToast(UiHelper.translate("无法打开安装器，请重试"));
                                    return;
                                }
                            }
                        }
                    }
                    // The authority must match a FileProvider declared as the package name plus
                    // ".fileprovider", or this call throws and the catch shows the error toast.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                    Intent intent = new Intent("android.intent.action.VIEW");
                    // These flags start the installer in a new task and let it read the content
                    // URI.
                    intent.addFlags(268435456);
                    intent.addFlags(1);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    activity.startActivity(intent);
                    return;
                } catch (Exception ignored) {
                    UiHelper.showToast(UiHelper.translate("无法打开安装器，请重试"));
                    return;
                }
            }
        }
    }

    /**
     * Builds a kind 1 task that sends Stop to the given device.
     */
    public CastTask(NamedItem device) {
        this.kind = 1;
        this.target = "Stop";
        this.argument = device;
    }

    /**
     * Builds the kind 2 task that case 0 posts to the main looper with the devices it found.
     */
    public CastTask(ResultHandler responseCallback, ArrayList devices) {
        this.kind = 2;
        this.argument = responseCallback;
        this.target = devices;
    }
}
