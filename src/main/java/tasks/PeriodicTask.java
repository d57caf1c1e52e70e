package tasks;

import app.ui.ApiClient;
import app.ui.UiHelper;

import com.peltarel.app.LoginActivity;
import com.peltarel.app.MainActivity;
import com.peltarel.app.PayWebActivity;
import com.peltarel.app.PlaybackService;

import keyboard.content.ActionHandler;

import org.json.JSONObject;

/**
 * A repeating job posted on its host's handler; mode picks the host: 1 the TV pairing poll
 * (LoginActivity), 2 the home banner rotation (MainActivity), 3 the payment poll (PayWebActivity),
 * 4 the audio service's tick (PlaybackService). The replies of 1 and 3 (ActionHandler 4 and 7)
 * post the ticker again.
 */
public final class PeriodicTask implements Runnable {
    public Object host;
    public final int mode;

    public PeriodicTask(Object host, int mode) {
        this.host = host;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1: {
                LoginActivity login = (LoginActivity) host;
                if (!login.pairing) return;
                JSONObject params = new JSONObject();
                try { params.put("code", login.pairCode); } catch (Exception ignored) {}
                ApiClient.getAsync("pair_status", params, false, new ActionHandler(this, 4));
                return;
            }
            case 2: {
                MainActivity main = (MainActivity) host;
                if (main.banners.length() == 0) return;
                main.bannerIndex = (main.bannerIndex + 1) % main.banners.length();
                main.showBanner(main.bannerIndex);
                main.handler.postDelayed(this, 4200L);
                return;
            }
            case 3: {
                PayWebActivity pay = (PayWebActivity) host;
                if (pay.finished) return;
                pay.pollCount++;
                JSONObject params = new JSONObject();
                try { params.put("order_no", pay.orderNo); } catch (Exception ignored) {}
                ApiClient.getAsync("pay_status", params, true, new ActionHandler(this, 7));
                return;
            }
            default: {
                // Every 500 ms: the sleep deadline; while playing, the position kept in the
                // session (a sticky restart resumes there), the screen, and every 5 s the
                // notification (lastNotificationTime holds the time of its last refresh).
                PlaybackService svc = (PlaybackService) host;
                if (svc.sleepDeadline > 0 && System.currentTimeMillis() >= svc.sleepDeadline) {
                    svc.sleepDeadline = 0;
                    if (svc.player != null) svc.player.pause();
                    svc.saveProgress(false);
                    UiHelper.showToast(UiHelper.translate("定时关闭：已暂停播放"));
                    svc.updateNotification();
                    svc.updateUi();
                    return;
                }
                if (!svc.playing || svc.player == null) return;
                svc.position = svc.player.getCurrentPosition();
                svc.saveSession();
                svc.updateUi();
                long now = System.currentTimeMillis();
                if (now - svc.lastNotificationTime >= 5000L) {
                    svc.lastNotificationTime = now;
                    svc.updateNotification();
                }
                svc.handler.postDelayed(this, 500L);
            }
        }
    }
}
