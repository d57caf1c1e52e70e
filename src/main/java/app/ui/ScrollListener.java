package app.ui;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltarel.app.SearchActivity;

/**
 * Shared scroll callback. Mode 0 pages search results and needs target to be a SearchActivity;
 * other modes update scrollbar state and need a Y0.l_2. A mismatched target throws
 * ClassCastException on the cast.
 */
public final class ScrollListener extends Y0.K_2 {

    public final int mode;
    public final Object target;

    public ScrollListener(Object target, int i) {
        super();
        this.mode = i;
        this.target = target;
    }

    @Override
    public final void a(RecyclerView recyclerView) {
        switch (this.mode) {
            case 0:
                GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Nothing happens until a layout manager is attached.
                if (gridLayoutManager == null) {
                    return;
                }
                SearchActivity searchActivity = (SearchActivity) target;
                if (!searchActivity.loading && searchActivity.exhausted) {
                    View view = gridLayoutManager.H0(gridLayoutManager.v() - 1, -1, false);
                    // -1 when no child is laid out, so the end-of-list check then compares -1.
                    int lastVisible = view == null ? -1 : Y0.H_2.D(view);
                    // Load the next page once the last visible item is within 6 of the end
                    if (lastVisible >= searchActivity.resultAdapter.a() - 6) {
                        searchActivity.requestSearch(true);
                        return;
                    }
                    return;
                }
                break;
            default:
                int horizontalOffset = recyclerView.computeHorizontalScrollOffset();
                int verticalOffset = recyclerView.computeVerticalScrollOffset();
                Y0.l_2 scroller = (Y0.l_2) target;
                int verticalRange = scroller.s.computeVerticalScrollRange();
                int height = scroller.r;
                int minSize = scroller.a;
                // A bar is needed only when the content is longer than the view and the view is at
                // least minSize long.
                scroller.t = verticalRange - height > 0 && height >= minSize;
                int horizontalRange = scroller.s.computeHorizontalScrollRange();
                int width = scroller.q;
                boolean horizontalNeeded;
                if (horizontalRange - width > 0 && width >= minSize) {
                    horizontalNeeded = true;
                } else {
                    horizontalNeeded = false;
                }
                scroller.u = horizontalNeeded;
                boolean verticalNeeded = scroller.t;
                // When neither bar is needed, state is set to 0 unless it already is.
                if (!verticalNeeded && !horizontalNeeded) {
                    if (scroller.v != 0) {
                        scroller.d(0);
                    }
                } else {
                    if (verticalNeeded) {
                        float f = height;
                        // Thumb centre is (height/2 + offset) * height / range, and thumb length
                        // is min(height, height²/range). For example, height 1000, offset 500 and
                        // range 4000 give a centre of 250 and a length of 250.
                        scroller.l = (int) ((((f / 2.0f) + verticalOffset) * f) / verticalRange);
                        scroller.k = Math.min(height, (height * height) / verticalRange);
                    }
                    if (scroller.u) {
                        float f2 = width;
                        scroller.o = (int) ((((f2 / 2.0f) + horizontalOffset) * f2) / horizontalRange);
                        scroller.n = Math.min(width, (width * width) / horizontalRange);
                    }
                    int state = scroller.v;
                    // Only states 0 and 1 move to 1; any other state is left as it is.
                    if (state == 0 || state == 1) {
                        scroller.d(1);
                    }
                }
                break;
        }
    }
}
