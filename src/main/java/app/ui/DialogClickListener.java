/*
 * Handles dialog item and button presses for several screens, chosen by the action number, with
 * target cast to the type each branch expects, so a mismatched target throws ClassCastException.
 * Branches send the chosen sleep timer to PlaybackService, open the member center, redeem a card
 * code through the API, log out by clearing the token and cached user info and restarting at
 * SplashActivity, or close the payment page.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.peltarel.app.AudioPlayerActivity;
import com.peltarel.app.MineActivity;
import com.peltarel.app.PayWebActivity;
import com.peltarel.app.PlaybackService;
import com.peltarel.app.SettingsActivity;
import com.peltarel.app.SplashActivity;

import app.tasks.ReplyToastCallback;

import org.json.JSONObject;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public DialogClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Always true; it reaches the intent only when the sixth item is chosen.
        boolean stopAfterChapter = true;
        Object target = this.target;
        switch (action) {
            case 0:
                AudioPlayerActivity playerActivity = (AudioPlayerActivity) target;
                // Indexed by which, the item position from the dialog built in
                // AudioPlayerClickListener action 1. Positions 0 and 5 both send 0 minutes and are
                // told apart by afterChapter. Example: which 3 sends 60 minutes with afterChapter
                // false; which 5 sends 0 with afterChapter true.
                int[] minutes = new int[]{
                    0,
                    15,
                    30,
                    60,
                    90,
                    0
                };
                playerActivity.startService(
                    new Intent(playerActivity, PlaybackService.class)
                        .setAction("com.peltarel.app.SLEEP")
                        .putExtra("minutes", minutes[which])
                        .putExtra("afterChapter", which != 5 ? false : stopAfterChapter)
                );
                return;
            case 1:
                UiHelper.openMemberCenter(
                    (AudioPlayerActivity) ((EpisodeListAdapter) target).host
                );
                return;
            case 2:
                String cardCode = ((EditText) target).getText().toString().trim();
                // Input is trimmed, so whitespace-only text counts as empty and sends no request.
                if (cardCode.isEmpty()) {
                    UiHelper.showToast(UiHelper.translate("请输入卡密"));
                } else {
                    JSONObject requestBody = new JSONObject();
                    try {
                        requestBody.put("code", cardCode);
                    } catch (Exception e) {
                    }
                    // The reply is shown through ReplyToastCallback action 2.
                    ApiClient.getAsync("use_card", requestBody, true, new ReplyToastCallback(2));
                }
                return;
            case 3:
                MineActivity mine = (MineActivity) target;
                // Token and cached user info are cleared before the splash screen starts, so it
                // opens logged out; case 5 repeats these steps for the settings screen.
                ApiClient.setToken("");
                UiHelper.userInfo = null;
                Intent loginIntent = new Intent(mine, SplashActivity.class);
                loginIntent.setFlags(268468224);
                mine.startActivity(loginIntent);
                // The current screen is finished after starting splash so it does not stay behind
                // it.
                mine.finish();
                return;
            case 4:
                ((PayWebActivity) target).finish();
                return;
            case 5:
                SettingsActivity settings = (SettingsActivity) target;
                ApiClient.setToken("");
                UiHelper.userInfo = null;
                Intent mainIntent = new Intent(settings, SplashActivity.class);
                mainIntent.setFlags(268468224);
                settings.startActivity(mainIntent);
                settings.finish();
                return;
            default:
                UiHelper.openMemberCenter(
                    ((EpisodeAdapter2) target).activity
                );
        }
    }
}
