package app.ui;

/**
 * Runnable that selects a tab later. Every kind value selects the same tab.
 */
public final class DelayedSelect implements Runnable {
    public final int kind;
    public final TabIndicator indicator;
    public final int tabId;

    public DelayedSelect(TabIndicator indicator, int tabId, int kind) {
        this.kind = kind;
        this.indicator = indicator;
        this.tabId = tabId;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                indicator.positionIndicator(tabId);
                return;
            default:
                indicator.positionIndicator(tabId);
                return;
        }
    }
}
