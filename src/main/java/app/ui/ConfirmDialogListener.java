/*
 * Serves as the shared confirm handler for several dialogs, dispatching on mode to redeem a card
 * code, clear cache from the Mine or Settings screen, change the password, set video playback
 * speed, or re-resolve the playing episode with a chosen item. Two untyped fields carry the
 * per-mode data. first holds an input field, a directory, a speed array or an item list. second
 * holds either the host activity or the new-password field, typed as KeyEvent.Callback because
 * both Activity and EditText implement it. Each branch casts them back, so the constructor and
 * mode must match or onClick throws ClassCastException.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import com.peltarel.app.MineActivity;
import com.peltarel.app.PendingPlay;
import com.peltarel.app.SettingsActivity;
import com.peltarel.app.VideoPlayerActivity;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import app.tasks.ReplyToastCallback;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 对话框确认监听（MineActivity / SettingsActivity / VideoPlayerActivity 共用）
 * mode: 0=兑换卡密 1=清理缓存(Mine) 2=修改密码 3=清理缓存(Settings)
 *       4=播放倍速 其他=选择条目后重新解析播放地址
 */
public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object first; // 输入框 / 缓存目录 / 倍速数组 / 条目列表
    public final KeyEvent.Callback second;
    /**
     * For the password form the mode is fixed at 2, with the old field in first and the new field
     * in second.
     */
    public ConfirmDialogListener(EditText oldPasswordInput, EditText newPasswordInput) { this.mode = 2; this.first = oldPasswordInput; this.second = (KeyEvent.Callback) newPasswordInput; }
    public ConfirmDialogListener(AppCompatActivity host, Object extra, int mode) {
        this.mode = mode; this.second = (KeyEvent.Callback) host; this.first = extra;
    }
    /** 只保存第二个目录 */
    public ConfirmDialogListener(AppCompatActivity host, File glideDir, File updateDir, int mode) {
        this.mode = mode; this.second = (KeyEvent.Callback) host; this.first = updateDir;
    }
    @Override public void onClick(DialogInterface dialog, int which) {
        Object first = this.first; KeyEvent.Callback second = this.second;
        switch (mode){
        case 0: { MineActivity act = (MineActivity) second;
            String code = ((EditText) first).getText().toString().trim();
            // A blank or whitespace-only code shows a prompt and sends no request.
            if (code.isEmpty()) { UiHelper.showToast(UiHelper.translate("请输入卡密")); break; }
            JSONObject body = new JSONObject();
            // Putting a non-null string key and value into a JSONObject does not throw, so the
            // request always carries the code; MineResponseHandler in mode 2 receives the reply.
            try { body.put("code", code); } catch (Exception e) {} ApiClient.getAsync("use_card", body, true, new MineResponseHandler(act, 2));
            break; }
        case 1: { MineActivity act = (MineActivity) second;
            UiHelper.showToast(UiHelper.translate("正在清理…"));
            // Clearing runs on a new thread so file work stays off the UI thread; CastTask gets
            // mode 4 for Mine here and mode 10 for Settings below.
            new Thread(new CastTask(act, 4, (File) first)).start();
            break; }
        case 2: {
            EditText oldPasswordInput = (EditText) first; EditText newPasswordInput = (EditText) second;
            JSONObject body = new JSONObject();
            // Both fields are trimmed, and empty values are sent as empty strings because no check
            // is made here.
            try { body.put("old_password", oldPasswordInput.getText().toString().trim()); body.put("new_password", newPasswordInput.getText().toString().trim()); } catch (Exception e) {}
            ApiClient.getAsync("change_password", body, true, new ReplyToastCallback(4));
            break; }
        case 3: { SettingsActivity act = (SettingsActivity) second;
            UiHelper.showToast(UiHelper.translate("正在清理…"));
            new Thread(new CastTask(act, 10, (File) first)).start();
            break; }
        case 4: { VideoPlayerActivity host = (VideoPlayerActivity) second;
            // which is the tapped option and must index into the speed array. The button is
            // highlighted when the speed is not 1.0; for example, 1.5 shows "1.5×".
            host.playbackSpeed = ((float[]) first)[which];
            if (host.player != null) host.player.setPlaybackSpeed(host.playbackSpeed);
            VideoPlayerActivity.setOptionLabel(host.speedButton, host.playbackSpeed + "×", host.playbackSpeed != 1.0f);
            dialog.dismiss(); break; }
        // The list is indexed by which, so the dialog's items must be this same list in the same
        // order, or get throws.
        default: { VideoPlayerActivity host = (VideoPlayerActivity) second;
            // which selects the chosen item. The current episode's raw URL is resolved again with that
            // item on a background thread.
            NamedItem chosen = (NamedItem) ((List<?>) first).get(which);
            PendingPlay pendingPlay = host.pendingPlay;
            // The URL is taken at the host's current line index, so lineIndex must be within
            // pendingPlay.urls.
            String rawUrl = pendingPlay.urls[host.lineIndex];
            String title = pendingPlay.title;
            // The chosen item goes to both the resolver and ResultHandler mode 4, which receives
            // the resolved result.
            DlnaCastTask resolver = new DlnaCastTask(title, rawUrl, chosen,
                    new ResultHandler(host, 4, chosen), 0);
            new Thread(resolver).start();
            break; }
        }
    }
}
