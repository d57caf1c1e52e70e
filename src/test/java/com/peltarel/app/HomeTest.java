/*
 * Exercises MainActivity against the test server. openHome builds the activity and waits for the
 * first page: 30 grid items, 12 free items and 6 category chips. Each test then clicks chips,
 * dots, the banner, grid rows or the continue button and checks texts and started intents. The
 * tests read activity fields such as loading, hasMore, currentPage and bannerIndex directly. idle
 * moves the main looper clock forward so posted timers, like the banner rotation, fire.
 */
package com.peltarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ApiClient;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Home shows the stub's banners, free row, chips and paged grid; taps open detail and web pages. */
public class HomeTest extends AppTest {

    static MainActivity openHome() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Loading must be false as well as every count reached. The grid holds 30 after page 1 and
        // 40 after paging below.
        waitUntil(() -> !a.loading && a.gridAdapter.items.size() == 30 && a.freeAdapter.items.size() == 12 && a.catBar.getChildCount() == 6);
        return a;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Scrolls a page to its end the way a user's fling would. */
    static void scrollToEnd(NestedScrollView scroll) {
        // Lets pending posts and layout run first, so the content child has a height to scroll to.
        idle(50);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
    }

    @Test
    public void homeShowsStubItemsAndRotatesBanners() {
        MainActivity a = openHome();
        assertEquals("🔥40", ((TextView) a.findViewById(R.id.total_text)).getText().toString());
        assertEquals(View.VISIBLE, a.freeSection.getVisibility());
        assertTrue(((TextView) a.findViewById(R.id.greeting)).getText().toString().contains("，"));
        assertEquals(View.GONE, a.continueSection.getVisibility());
        // The dot bar has one dot per banner, so the banner count is awaited before the dots are
        // counted.
        waitUntil(() -> a.banners.length() == 3);
        assertEquals(3, a.dotBar.getChildCount());
        a.dotBar.getChildAt(0).performClick();
        assertEquals("天山来信 · 会员抢先看", a.bannerTitle.getText().toString());
        int before = a.bannerIndex;
        // 4200 ms covers one rotation step, so the index moves by exactly one and wraps modulo 3,
        // for example from 2 to 0. The title then follows the banner at the new index.
        idle(4200);
        assertEquals((before + 1) % 3, a.bannerIndex);
        assertEquals(a.banners.optJSONObject(a.bannerIndex).optString("title"), a.bannerTitle.getText().toString());
        // Clicking dot 0 selects the first banner again, so the banner tap opens the id 2 page
        // checked below.
        a.dotBar.getChildAt(0).performClick();
        a.bannerImg.performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/movie_player.php?id=2", web.getStringExtra("url"));
    }

    @Test
    public void chipFiltersGridAndItemOpensDetail() {
        MainActivity a = openHome();
        // Chip 2 filters the grid to category 2, which has 8 items. Every item's category field is
        // checked.
        a.catBar.getChildAt(2).performClick();
        waitUntil(() -> !a.loading && a.gridAdapter.items.size() == 8);
        for (JSONObject o : a.gridAdapter.items) assertEquals(2, o.optInt("category"));
        // Gives the RecyclerView time to lay out so child 0 exists to click.
        idle(50);
        RecyclerView grid = a.findViewById(R.id.grid_list);
        grid.getChildAt(0).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("movie", detail.getStringExtra("type"));
        assertEquals(a.gridAdapter.items.get(0).optInt("id"), detail.getIntExtra("id", 0));
    }

    @Test
    public void pagingAppendsUntilTheEnd() {
        MainActivity a = openHome();
        assertTrue(a.hasMore);
        // Reaching the bottom loads page 2. That adds 10 items to reach 40, ends paging and leaves
        // currentPage at 2.
        scrollToEnd(a.findViewById(R.id.scroll_container));
        waitUntil(() -> !a.loading && a.gridAdapter.items.size() == 40);
        assertFalse(a.hasMore);
        assertEquals(2, a.currentPage);
    }

    @Test
    public void continueCardWhenLoggedIn() throws Exception {
        login("10001");
        // Saves 30 of 60 seconds at ep 1 for movie 3. The meta line shows episode 2 at 50%, so the
        // display adds one to ep.
        ApiClient.request("progress_save", new JSONObject().put("type", "movie").put("id", 3).put("ep", 1).put("position", 30).put("duration", 60), true);
        MainActivity a = openHome();
        waitUntil(() -> a.continueSection.getVisibility() == View.VISIBLE);
        assertEquals("胡杨传奇", a.continueTitle.getText().toString());
        assertEquals("电影 · 第2集 · 已看 50%", a.continueMeta.getText().toString());
        a.continuePlayButton.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(3, detail.getIntExtra("id", 0));
    }
}
