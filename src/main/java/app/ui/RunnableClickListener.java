package app.ui;

import android.view.View;

/**
 * Runs the wrapped task on click. Every mode value behaves identically, so mode never changes the
 * result.
 */
public final class RunnableClickListener implements View.OnClickListener {

    public final int mode;

    public final Runnable task;

    public RunnableClickListener(Runnable task, int mode) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                task.run();
                break;
            case 1:
                task.run();
                break;
            case 2:
                task.run();
                break;
            case 3:
                task.run();
                break;
            default:
                task.run();
                break;
        }
    }
}
