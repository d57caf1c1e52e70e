package app.ui;

/**
 * Runnable that selects a tab later. Every kind value selects the same index.
 */
public final class DelayedSelect implements Runnable {
    public final int kind;
    public final TabIndicator slider;
    public final int index;

    public DelayedSelect(TabIndicator slider, int index, int kind) {
        this.kind = kind;
        this.slider = slider;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                slider.positionIndicator(index);
                return;
            default:
                slider.positionIndicator(index);
                return;
        }
    }
}
