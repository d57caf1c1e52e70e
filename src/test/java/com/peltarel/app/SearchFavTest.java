/*
 * Exercises SearchActivity and FavActivity against the test server. Searches are run by IME
 * action, the Enter key, type tabs, history chips and the TV on-screen keyboard's delayed live
 * search, and more results load by scrolling to the next page. Favourites are then listed per type
 * for a logged-in user and shown as an empty state once logged out. The helpers type a keyword,
 * submit it and wait for the activity's loading flag to clear. HomeTest.idle advances the clock so
 * that layouts and delayed searches run.
 */
package com.peltarel.app;

import static com.peltarel.app.HomeTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ApiClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Search (IME, Enter, type tabs, live search, paging, empty result), history, the TV keyboard, favourites. */
public class SearchFavTest extends AppTest {

    static SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /**
     * Submits through IME_ACTION_SEARCH, then waits for the activity to clear its loading flag.
     */
    static void search(SearchActivity a, String kw) {
        a.searchInput.setText(kw);
        a.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> !a.loading);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void imeEnterAndTypeTabsSearchAndResultOpensDetail() {
        SearchActivity a = open();
        search(a, "雪山");
        assertFalse(a.results.isEmpty());
        // Movie is the default type, and every hit must contain the keyword in its title, author
        // or intro.
        for (JSONObject o : a.results) {
            assertEquals("movie", o.optString("type"));
            assertTrue((o.optString("title") + o.optString("author") + o.optString("intro")).contains("雪山"));
        }
        a.findViewById(R.id.tab_novel).performClick();
        assertEquals("novel", a.searchType);
        // Switching the tab to novel reruns the search, and the test waits for novel results to
        // arrive.
        waitUntil(() -> !a.loading && !a.results.isEmpty() && "novel".equals(a.results.get(0).optString("type")));
        a.searchInput.setText("胡杨");
        // Checks that a plain Enter key press submits a search as well.
        a.searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> !a.loading && "胡杨".equals(a.keyword) && a.results.get(0).optString("title").contains("胡杨"));
        // A short idle lets the result list lay out its rows before the first row is clicked.
        idle(50);
        a.resultsList.getChildAt(0).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("novel", detail.getStringExtra("type"));
        assertEquals(a.results.get(0).optInt("id"), detail.getIntExtra("id", 0));
    }

    @Test
    public void emptyResultThenSecondPage() {
        SearchActivity a = open();
        // A keyword with no matches shows the empty text quoting that keyword.
        search(a, "zzzz");
        assertEquals(View.VISIBLE, a.emptyText.getVisibility());
        assertEquals("「zzzz」没有找到结果", text(a.emptyText));
        search(a, "的");
        assertEquals(View.GONE, a.emptyText.getVisibility());
        // A broad keyword fills a first page of 24 with more to come.
        assertEquals(24, a.results.size());
        assertTrue(a.hasMore);
        idle(50);
        // Scrolling far past the end triggers the next-page load.
        a.resultsList.scrollBy(0, 100000);
        // Page 2 brings the total to 40, adding 16 rows, after which hasMore is false.
        waitUntil(() -> !a.loading && a.results.size() == 40);
        assertEquals(2, a.page);
        assertFalse(a.hasMore);
    }

    @Test
    @Config(qualifiers = "television")
    public void historyChipsSearchAgainAndClear() {
        SearchActivity a = open();
        search(a, "雪山");
        search(a, "天山");
        // Three chips: index 0 clears the history, then keywords follow newest first, so the
        // latest search "天山" is at index 1.
        assertEquals(3, a.historyChips.getChildCount());
        assertEquals("天山", text(a.historyChips.getChildAt(1)));
        // Tapping the older chip reruns that search and moves it to the front.
        a.historyChips.getChildAt(2).performClick();
        waitUntil(() -> !a.loading && "雪山".equals(a.keyword));
        assertEquals("雪山", a.searchInput.getText().toString());
        assertEquals("雪山", text(a.historyChips.getChildAt(1)));
        // History is stored newline-joined, newest first, under "hist" in the esel_search
        // preferences.
        assertEquals("雪山\n天山", a.getSharedPreferences("esel_search", Context.MODE_PRIVATE).getString("hist", null));
        a.historyChips.getChildAt(0).performClick();
        assertEquals(0, a.historyChips.getChildCount());
        assertEquals(View.GONE, a.historyScroll.getVisibility());
        // Clearing stores an empty string rather than removing the key.
        assertEquals("", a.getSharedPreferences("esel_search", Context.MODE_PRIVATE).getString("hist", null));
    }

    @Test
    @Config(qualifiers = "television")
    public void tvKeyboardAndLiveSearch() {
        SearchActivity a = open();
        // After 250 ms the history panel is visible.
        idle(250);
        assertEquals(View.VISIBLE, a.historyPanel.getVisibility());
        LinearLayout firstRow = (LinearLayout) a.keyboardLayout.getChildAt(0);
        assertEquals("ئ", text(firstRow.getChildAt(0)));
        // The default keyboard's first row has eight keys.
        assertEquals(8, firstRow.getChildCount());
        a.langEnTab.performClick();
        firstRow = (LinearLayout) a.keyboardLayout.getChildAt(0);
        assertEquals("1", text(firstRow.getChildAt(0)));
        // Switching to the English layout rebuilds the rows and moves focus to the first key.
        assertTrue(firstRow.getChildAt(0).isFocused());
        LinearLayout special = a.specialKeysLayout;
        ((LinearLayout) a.keyboardLayout.getChildAt(1)).getChildAt(0).performClick();
        special.getChildAt(0).performClick();
        assertEquals("q ", a.searchInput.getText().toString());
        special.getChildAt(1).performClick();
        assertEquals("q", a.searchInput.getText().toString());
        // After 699 ms no search has run; one more millisecond starts it, so live search waits 700
        // ms after the last edit.
        idle(699);
        assertEquals("", a.keyword);
        idle(1);
        waitUntil(() -> !a.loading && a.emptyText.getVisibility() == View.VISIBLE);
        assertEquals("q", a.keyword);
        assertEquals("「q」没有找到结果", text(a.emptyText));
        // Special key 2 clears the input and the keyword and hides the empty text.
        special.getChildAt(2).performClick();
        assertEquals("", a.searchInput.getText().toString());
        assertEquals("", a.keyword);
        assertEquals(View.GONE, a.emptyText.getVisibility());
    }

    static void makeFav(String type, int id) throws Exception {
        JSONObject p = new JSONObject().put("type", type).put("id", id);
        // fav_toggle flips the state, so if the reply says not favourited it is called again,
        // leaving the item favourited whatever its starting state.
        if (!ApiClient.request("fav_toggle", p, true).optBoolean("fav")) ApiClient.request("fav_toggle", p, true);
    }

    @Test
    public void favouritesMovieNovelAndLoggedOut() throws Exception {
        login("10003");
        makeFav("movie", 5);
        makeFav("novel", 103);
        FavActivity a = Robolectric.buildActivity(FavActivity.class).setup().get();
        // The movie tab is shown first and lists only movie 5.
        waitUntil(() -> a.items.size() == 1);
        assertEquals(5, ((JSONObject) a.items.get(0)).optInt("id"));
        assertEquals(View.GONE, a.emptyText.getVisibility());
        a.findViewById(R.id.tab_novel).performClick();
        waitUntil(() -> a.items.size() == 1 && ((JSONObject) a.items.get(0)).optInt("id") == 103);
        idle(50);
        a.recyclerView.getChildAt(0).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals("novel", detail.getStringExtra("type"));
        assertEquals(103, detail.getIntExtra("id", 0));

        // An empty token logs out, so a new favourites screen lists nothing and shows the movie
        // empty text.
        ApiClient.setToken("");
        FavActivity out = Robolectric.buildActivity(FavActivity.class).setup().get();
        waitUntil(() -> out.emptyText.getVisibility() == View.VISIBLE);
        assertTrue(out.items.isEmpty());
        assertEquals("还没有收藏的电影", text(out.emptyText));
    }
}
