package app.ui;

import android.content.DialogInterface;

import app.cast.CastState;

import com.peltarel.app.VideoPlayerActivity;

/**
 * One click handler shared by several dialogs. The mode is fixed when the listener is built and
 * picks the action. The clicked index which is used only by mode 2.
 */
public final class VideoDialogListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final VideoPlayerActivity activity;
    public VideoDialogListener(VideoPlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        VideoPlayerActivity activity = this.activity;
        switch (mode) {
            case 0:
                UiHelper.openMemberCenter(activity);
                return;
            case 1:
                // Stop casting on a background thread and reset the cast button
                NamedItem target = CastState.current;
                // The target is read before CastState.current is cleared, so the disconnect task
                // still gets the old target.
                new Thread(new CastTask(target)).start();
                CastState.current = null;
                activity.castLabel.setText(UiHelper.translate("\u6295\u5c4f"));
                UiHelper.showToast(UiHelper.translate("\u5df2\u65ad\u5f00\u6295\u5c4f"));
                return;
            case 2:
                // Switch to the chosen source line and resume from the saved position
                if (which == activity.lineIndex) return;
                // Picking the line already in use returns early. Setting resumeSeekPending makes the player
                // listener seek back to resumeSeconds once playback starts.
                activity.lineIndex = which;
                activity.resumeSeekPending = true;
                activity.startPlayback();
                // Lines are shown counting from 1.
                UiHelper.showToast(UiHelper.translate("\u5df2\u5207\u6362\u5230\u7ebf\u8def ") + (which + 1));
                return;
            default:
                activity.toggleCast();
                return;
        }
    }
}
