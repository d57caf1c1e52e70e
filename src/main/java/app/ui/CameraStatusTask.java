/*
 * UI-thread runnable through which CaptureSessionCallback reports session outcomes. Kind 0 sets
 * the aiming prompt once preview runs, and kind 1 recomputes the preview transform. Kind 2 reports
 * an exception while starting the request, and any other kind reports a failed session
 * configuration; these last two show the same text and hint.
 */
package app.ui;

import com.peltarel.app.ScanPairActivity;

public final class CameraStatusTask implements Runnable {

    public final int kind;
    public final CaptureSessionCallback sessionCallback;

    public CameraStatusTask(CaptureSessionCallback sessionCallback, int kind) {
        this.kind = kind;
        this.sessionCallback = sessionCallback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                sessionCallback.owner.activity.statusText.setText(UiHelper.translate("对准电视上的二维码"));
                break;
            case 1:
                // Static helper taking the activity. It is reached through textureView.post rather
                // than runOnUiThread.
                ScanPairActivity.configureTransform(sessionCallback.owner.activity);
                break;
            case 2:
                sessionCallback.owner.activity.statusText.setText(UiHelper.translate("相机启动失败"));
                sessionCallback.owner.activity.showStatus(0xFFF87171, UiHelper.translate("请手动输入配对码"));
                break;
            default:
                sessionCallback.owner.activity.statusText.setText(UiHelper.translate("相机启动失败"));
                sessionCallback.owner.activity.showStatus(0xFFF87171, UiHelper.translate("请手动输入配对码"));
                break;
        }
    }
}
