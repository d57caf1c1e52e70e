/*
 * UI-thread runnable that reports a camera failure raised by CameraOpenCallback. It sets the
 * status line and shows a hint asking the user to enter the pairing code by hand.
 */
package app.ui;

public final class CameraErrorTask implements Runnable {

    /**
     * Kind 0 is posted when session setup in onOpened throws. Any other value comes from onError.
     */
    public final int kind;
    public final CameraOpenCallback owner;

    public CameraErrorTask(CameraOpenCallback owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.activity.statusText.setText(UiHelper.translate("相机启动失败"));
                String setupFailedHint = UiHelper.translate("请手动输入配对码");
                owner.activity.showStatus(0xFFF87171, setupFailedHint);
                break;
            default:
                owner.activity.statusText.setText(UiHelper.translate("相机被占用或不可用"));
                String deviceErrorHint = UiHelper.translate("请手动输入配对码");
                owner.activity.showStatus(0xFFF87171, deviceErrorHint);
                break;
        }
    }
}
