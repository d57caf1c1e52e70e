package app.ui;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltarel.app.SearchActivity;

/**
 * Scroll callback. Mode 0 pages search results and needs target to be a SearchActivity. A
 * mismatched target throws ClassCastException on the cast.
 */
public final class ScrollListener extends RecyclerView.OnScrollListener {

    public final int mode;
    public final Object target;

    public ScrollListener(Object target, int mode) {
        super();
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (this.mode) {
            case 0:
                GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Nothing happens until a layout manager is attached.
                if (gridLayoutManager == null) {
                    return;
                }
                SearchActivity searchActivity = (SearchActivity) target;
                if (!searchActivity.loading && searchActivity.hasMore) {
                    // -1 when no child is laid out, so the end-of-list check then compares -1.
                    int lastVisible = gridLayoutManager.findLastVisibleItemPosition();
                    // Load the next page once the last visible item is within 6 of the end
                    if (lastVisible >= searchActivity.resultAdapter.getItemCount() - 6) {
                        searchActivity.requestSearch(true);
                        return;
                    }
                    return;
                }
                break;
        }
    }
}
