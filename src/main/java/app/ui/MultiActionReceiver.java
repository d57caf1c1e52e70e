/*
 * A single BroadcastReceiver class in which kind decides what a broadcast does to its target. It
 * can pause a service or activity player, turn the active network into a type code for a
 * NetworkTypeTracker, or rebuild a share intent for a ScreenBinding. It can also queue work on an
 * r_2 executor or notify a ChangeMonitor. target is stored as Object and cast in each branch, so
 * kind and target must match or onReceive throws ClassCastException. Only kind 4 hands its work to
 * another executor.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import appsupport.ChangeMonitor;

import capabilities.ScreenBinding;
import capabilities.ShareIntentFactory;

import com.peltarel.app.PlaybackService;
import com.peltarel.app.VideoPlayerActivity;

import mediacommon.CapabilityChecker;

import mediautil.DisplayInfoListener;
import mediautil.NetworkTypeTracker;
import mediautil.ProcessConfig;

public final class MultiActionReceiver extends BroadcastReceiver {
    /**
     * Picks the branch. Values 0 to 4 are listed, and any other value reaches the ChangeMonitor
     * default.
     */
    public final int kind;
    public final Object target;

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0:
                // Pause the service's player when it is playing
                PlaybackService playbackService = (PlaybackService) this.target;
                CapabilityChecker servicePlayer = playbackService.player;
                if (servicePlayer != null && servicePlayer.isPlaying()) {
                    playbackService.player.pause();
                    // State and notification change only when a pause actually happened, so a
                    // stopped or missing player leaves the notification as it is.
                    playbackService.setPlayingState(false);
                    playbackService.updateNotification();
                }
                return;
            case 1:
                // Pause the activity's player when it is playing
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) this.target;
                CapabilityChecker activityPlayer = videoPlayerActivity.player;
                if (activityPlayer != null && activityPlayer.isPlaying()) {
                    videoPlayerActivity.player.pause();
                    // Unlike the service branch, there is no notification to refresh here.
                    videoPlayerActivity.setPlayingState(false);
                }
                return;
            case 2:
                // Map the active network to a network type code
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                // The code stays 0 when there is no ConnectivityManager or the lookup throws
                // SecurityException. It becomes 1 when no network is connected, and the branches
                // below assign the rest.
                int i = 0;
                detect:
                {
                    if (connectivityManager != null) {
                        NetworkInfo activeNetworkInfo;
                        try {
                            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        } catch (SecurityException unused) {
                            // Leaving the labelled block skips straight to reporting, with i still
                            // 0.
                            break detect;
                        }
                        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                            int type = activeNetworkInfo.getType();
                            // Types 0 (TYPE_MOBILE), 4 and 5 skip these checks and are classified
                            // by subtype below. Otherwise Wi-Fi gives 2, WiMAX gives 5, Ethernet
                            // gives 7 and any other connected type gives 8.
                            if (type != 0) {
                                if (type == 1) {
                                    i = 2;
                                    break detect;
                                }
                                if (type != 4 && type != 5) {
                                    if (type != 6) {
                                        if (type != 9) {
                                            i = 8;
                                            break detect;
                                        }
                                        i = 7;
                                        break detect;
                                    }
                                    i = 5;
                                    break detect;
                                }
                            }
                            // The subtype is a TelephonyManager network type. GPRS and EDGE give
                            // 3, the other listed radio types give 4, LTE gives 5 and IWLAN gives
                            // 2. Unlisted ones, such as GSM or unknown, give 6.
                            switch (activeNetworkInfo.getSubtype()) {
                                case 1:
                                case 2:
                                    i = 3;
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 14:
                                case 15:
                                case 17:
                                    i = 4;
                                    break;
                                case 13:
                                    i = 5;
                                    break;
                                case 18:
                                    i = 2;
                                    break;
                                case 20:
                                    // NR (20) yields 9 only on API 29 and later; below that, i
                                    // keeps its initial 0.
                                    if (ProcessConfig.sdkInt >= 29) {
                                        i = 9;
                                    }
                                    break;
                                default:
                                    i = 6;
                                    break;
                            }
                        } else {
                            i = 1;
                        }
                    }
                }
                int sdkInt = ProcessConfig.sdkInt;
                NetworkTypeTracker tracker = (NetworkTypeTracker) this.target;
                // On API 31 and later, a result of 5 is not reported directly. Instead, a
                // DisplayInfoListener built on the tracker is registered on the main executor and
                // then unregistered, and the branch returns without calling updateType.
                if (sdkInt >= 31 && i == 5) {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                        // A missing TelephonyManager throws NullPointerException here. Like a
                        // SecurityException from registration, it lands in the catch below.
                        telephonyManager.getClass();
                        DisplayInfoListener displayInfoListener = new DisplayInfoListener(tracker);
                        telephonyManager.registerTelephonyCallback(context.getMainExecutor(), displayInfoListener);
                        telephonyManager.unregisterTelephonyCallback(displayInfoListener);
                        return;
                    } catch (RuntimeException unused2) {
                        // Any runtime failure falls back to reporting code 5 unchanged.
                        NetworkTypeTracker.updateType(5, tracker);
                        return;
                    }
                }
                NetworkTypeTracker.updateType(i, tracker);
                return;
            case 3:
                // The sticky broadcast replayed at registration is ignored. Only later broadcasts
                // rebuild the share intent, using the binding's title and text.
                if (!isInitialStickyBroadcast()) {
                    ScreenBinding screenBinding = (ScreenBinding) this.target;
                    screenBinding.bind(ShareIntentFactory.create(context, intent, screenBinding.title, screenBinding.text));
                    return;
                }
                return;
            case 4:
                com.bumptech.glide.manager.r_2 monitor = (com.bumptech.glide.manager.r_2) this.target;
                monitor.getClass();
                // The work runs as q_2 kind 2 on the static executor r_2.g, not inside this
                // callback.
                com.bumptech.glide.manager.r_2.g.execute(new com.bumptech.glide.manager.q_2(monitor, 2));
                return;
            default:
                ChangeMonitor changeMonitor = (ChangeMonitor) this.target;
                // Every kind above 4 lands here.
                changeMonitor.onChange();
                return;
        }
    }

    public MultiActionReceiver(Object obj, int i) {
        super();
        this.kind = i;
        this.target = obj;
    }
}
