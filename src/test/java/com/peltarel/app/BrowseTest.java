/*
 * Checks the category, rank, audiobook-home and short-drama-home screens against the server. Each
 * grid test waits for the first page of 24 items, scrolls to the end until a further page arrives
 * and hasMore turns false, picks a category chip or tab and checks that every item matches it, and
 * finally taps a card, expecting a DetailActivity intent with that item's id and type. Polling
 * goes through AppTest.waitUntil, while idle and scrollToEnd come from HomeTest. items, tapFirst
 * and tap are static so other tests can reuse them.
 */
package com.peltarel.app;

import static com.peltarel.app.HomeTest.idle;
import static com.peltarel.app.HomeTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ApiClient;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Category, Rank, Audiobook home and Short-drama home. */
public class BrowseTest extends AppTest {

    /**
     * Returns the adapter's live list rather than a copy, so waitUntil conditions can poll its
     * size as pages arrive.
     */
    @SuppressWarnings("unchecked")
    static ArrayList<JSONObject> items(RecyclerView grid) {
        return (ArrayList<JSONObject>) ((app.ui.ContentAdapter) grid.getAdapter()).items;
    }

    static Intent tapFirst(android.app.Activity a, RecyclerView grid) {
        // Lets the grid lay out its first rows; before that getChildAt(0) returns null.
        idle(50);
        grid.getChildAt(0).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The card passes its own item's id, so the intent's id must equal that of item 0 of the
        // adapter list.
        assertEquals(items(grid).get(0).optInt("id"), detail.getIntExtra("id", 0));
        return detail;
    }

    @Test
    public void categoryChipsPagingAndBadges() {
        CategoryActivity a = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        RecyclerView grid = a.categoryGrid;
        // Loading must have finished with the first page of 24 items and all 6 chips added.
        waitUntil(() -> !a.loading && items(grid).size() == 24 && a.tagContainer.getChildCount() == 6);
        scrollToEnd(a.findViewById(R.id.scroll_container));
        // The second page takes the list from 24 to 40 and leaves hasMore false.
        waitUntil(() -> !a.loading && items(grid).size() == 40);
        assertFalse(a.hasMore);
        // A second scroll at the end, with hasMore false, must not start another load.
        scrollToEnd(a.findViewById(R.id.scroll_container));
        idle(50);
        assertFalse(a.loading);
        // Chip 1 (the second chip) filters to category 1, which has 8 items.
        a.tagContainer.getChildAt(1).performClick();
        waitUntil(() -> !a.loading && items(grid).size() == 8);
        for (JSONObject o : items(grid)) assertEquals(1, o.optInt("category"));
        idle(50);
        // Only rows that are laid out are checked: a "free" item hides its badge, any other status
        // shows it, and "vip" reads "VIP".
        for (int i = 0; i < grid.getChildCount(); i++) {
            String status = items(grid).get(i).optString("status");
            TextView badge = grid.getChildAt(i).findViewById(R.id.text_badge);
            assertEquals("free".equals(status) ? View.GONE : View.VISIBLE, badge.getVisibility());
            if ("vip".equals(status)) assertEquals("VIP", badge.getText().toString());
        }
        assertEquals("movie", tapFirst(a, grid).getStringExtra("type"));
    }

    /**
     * Each row holds the medal text at child 0 and, at child 2, a column whose first child is the
     * title.
     */
    static String firstRankTitle(RankActivity a) {
        LinearLayout row = (LinearLayout) a.listContainer.getChildAt(0);
        return ((TextView) ((LinearLayout) row.getChildAt(2)).getChildAt(0)).getText().toString();
    }

    @Test
    public void rankTabsAndRowOpensDetail() throws Exception {
        RankActivity a = Robolectric.buildActivity(RankActivity.class).setup().get();
        waitUntil(() -> a.listContainer.getChildCount() == 20);
        assertEquals("🥇", ((TextView) ((LinearLayout) a.listContainer.getChildAt(0)).getChildAt(0)).getText().toString());
        String hot = firstRankTitle(a);
        a.tabRow.getChildAt(1).performClick();
        assertEquals("new", a.currentTab);
        // The count alone is already 20 from the hot tab, so the wait also requires the first
        // title to change.
        waitUntil(() -> a.listContainer.getChildCount() == 20 && !firstRankTitle(a).equals(hot));
        // The rank reply read directly gives the expected first row of the "new" tab.
        JSONObject newest = ApiClient.request("rank", new JSONObject().put("tab", "new"), false).getJSONArray("list").getJSONObject(0);
        assertEquals(newest.getString("title"), firstRankTitle(a));
        a.listContainer.getChildAt(0).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest.getInt("id"), detail.getIntExtra("id", 0));
    }

    /** A finger's tap at the middle of the view, sent to the window as a touch. */
    static void tap(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        // For example, a 300×80 view whose top-left corner is at (100, 200) is tapped at (250,
        // 240).
        float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP follows the DOWN after 50 ms, short enough to count as a tap rather than a long
        // press.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }

    @Test
    public void audiobookHome() throws Exception {
        login("10002");
        // Saving progress for novel 102 as account 10002 is what makes the continue card appear
        // with that title.
        ApiClient.request("progress_save", new JSONObject().put("type", "novel").put("id", 102).put("ep", 0).put("position", 15).put("duration", 60), true);
        NovelActivity a = Robolectric.buildActivity(NovelActivity.class).setup().get();
        // The first page of 24, 5 category chips and 5 banners must all have loaded.
        waitUntil(() -> !a.loading && items(a.gridList).size() == 24
                && a.categoryBar.getChildCount() == 5 && a.banners.length() == 5);
        waitUntil(() -> a.findViewById(R.id.pay_result_card).getVisibility() == View.VISIBLE);
        assertEquals("胡杨往事", ((TextView) a.findViewById(R.id.continue_title)).getText().toString());
        // A tap on the card's title (not only its ▶) opens the title.
        tap(a.findViewById(R.id.continue_title));
        Intent resume = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals(102, resume.getIntExtra("id", 0));
        assertEquals(a.banners.getJSONObject(0).getString("title"), a.bannerTitle.getText().toString());
        // 4200 ms of looper time moves the banner exactly one step, from index 0 to 1.
        idle(4200);
        assertEquals(1, a.bannerIndex);
        assertEquals(a.banners.getJSONObject(1).getString("title"), a.bannerTitle.getText().toString());
        scrollToEnd(a.findViewById(R.id.scroll_container));
        // Six more items bring the list to 30, after which hasMore is false.
        waitUntil(() -> !a.loading && items(a.gridList).size() == 30);
        assertFalse(a.hasMore);
        // Chip 1 filters to category 11, which has 8 items.
        a.categoryBar.getChildAt(1).performClick();
        waitUntil(() -> !a.loading && items(a.gridList).size() == 8);
        for (JSONObject o : items(a.gridList)) assertEquals(11, o.optInt("category"));
        assertEquals("novel", tapFirst(a, a.gridList).getStringExtra("type"));
    }

    @Test
    public void shortDramaHome() throws Exception {
        ShortDramaActivity a = Robolectric.buildActivity(ShortDramaActivity.class).setup().get();
        waitUntil(() -> !a.loading && items(a.gridList).size() == 24 && a.categoryBar.getChildCount() == 4 && a.banners.length() == 5);
        // Unlike the category and audiobook grids, short drama has more pages after the first 24.
        assertTrue(a.hasMore);
        assertEquals(a.banners.getJSONObject(0).getString("title"), a.bannerTitle.getText().toString());
        // The banner opens the title given by its movie_id field, with type "short".
        a.bannerImage.performClick();
        Intent banner = shadowOf(a).getNextStartedActivity();
        assertEquals("short", banner.getStringExtra("type"));
        assertEquals(a.banners.getJSONObject(0).getInt("movie_id"), banner.getIntExtra("id", 0));
        // Chip 3 filters to category 23, which has 10 items.
        a.categoryBar.getChildAt(3).performClick();
        waitUntil(() -> !a.loading && items(a.gridList).size() == 10);
        for (JSONObject o : items(a.gridList)) assertEquals(23, o.optInt("category"));
        assertEquals("short", tapFirst(a, a.gridList).getStringExtra("type"));
    }
}
