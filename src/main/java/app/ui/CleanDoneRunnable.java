/*
 * Runnable that shows one fixed, translated toast and keeps no state.
 */
package app.ui;

public final class CleanDoneRunnable implements Runnable {
    @Override
    public final void run() {
        UiHelper.showToast(UiHelper.translate("清理完成 ✅"));
    }
}
