package app.ui;

import com.peltarel.app.MineActivity;

public final class CleanDoneRunnable implements Runnable {
    @Override
    public final void run() {
        UiHelper.showToast(UiHelper.translate("清理完成 ✅"));
    }
}
