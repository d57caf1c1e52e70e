/*
 * Shows a movie category page: a row of category tags, a grid of items below it and the bottom tab
 * bar with tab 2 marked. onCreate empties the tag row and requests the category list through
 * CategoryCallback. It then loads the first page of items through loadMovies, whose reply goes to
 * ListResponseHandler. categoryId and page shape each item request, and loading rejects a call
 * made while it is still true.
 */
package com.peltarel.app;

import app.ui.ContentAdapter;
import app.ui.UiHelper;
import app.ui.ActionClickListener3;
import app.ui.ApiClient;
import app.ui.CategoryCallback;
import app.ui.ListResponseHandler;
import app.ui.ClickDispatcher;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;

/**
 * 分类页面
 */
public class CategoryActivity extends AppCompatActivity {


  /**
   * 0 means no filter: loadMovies sends the cat parameter only for a positive id.
   */
  public int categoryId = 0;
  public ContentAdapter categoryAdapter;

  public RecyclerView categoryGrid;
  public LinearLayout tagContainer;
  public JSONArray categories;
  public int page = 1;
  public boolean hasMore = false;
  public boolean loading = false;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_category);

    // 设置顶部标题文字
    UiHelper.pageTitle = UiHelper.translate("分类");

    tagContainer = findViewById(R.id.category_bar);
    categoryGrid = findViewById(R.id.grid_list);

    // Bottom tab bar
    LinearLayout tabContainer = findViewById(R.id.bottom_tab_container);
    // Tab index 2 is used here and again for focusTab in onKeyDown.
    tabContainer.addView(UiHelper.createBottomTabs(this, 2));

    categoryAdapter = new ContentAdapter(this);
    categoryGrid.setLayoutManager(new GridLayoutManager(this, UiHelper.getGridColumns(this)));
    categoryGrid.setAdapter(categoryAdapter);
    // Nested scrolling is off so the outer NestedScrollView scrolls the grid along with the rest
    // of the page.
    categoryGrid.setNestedScrollingEnabled(false);

    NestedScrollView scrollView = findViewById(R.id.scroll_container);
    // Scroll changes go to a CategoryCallback, the same class that handles the category response
    // below.
    scrollView.setOnScrollChangeListener(new CategoryCallback(this));

    findViewById(R.id.back_button).setOnClickListener(new ActionClickListener3(this, 1));

    // Load categories
    tagContainer.removeAllViews();
    {
      // The tag row was emptied just before this request, so tags added from its reply start from
      // an empty bar.
      JSONObject params = new JSONObject();
      try {
        params.put("type", "movie");
      } catch (Exception ignored) {
      }
      ApiClient.getAsync("cats", params, false, new CategoryCallback(this));
    }

    loadMovies(false);
  }

  // CATEGORIES are loaded via async API called above

  public final void addTagView(String label, int id, boolean selected) {
    // Builds one tag with 14 by 6 dp padding and an 8 dp right gap, highlighted when selected, and
    // appends it to the row; clicks go to ClickDispatcher with the category id and code 0.
    TextView tag = new TextView(this);
    tag.setText(label);
    tag.setTextSize(13);
    tag.setPadding(UiHelper.dp(14), UiHelper.dp(6), UiHelper.dp(14), UiHelper.dp(6));
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.rightMargin = UiHelper.dp(8);
    tag.setLayoutParams(lp);

    if (selected) {
      tag.setBackgroundResource(R.drawable.shape_pill_pink);
      tag.setTextColor(ContextCompat.getColor(this, R.color.black));
    } else {
      tag.setBackgroundResource(R.drawable.shape_pill_dark);
      tag.setTextColor(ContextCompat.getColor(this, R.color.muted_text));
    }

    tag.setOnClickListener(new ClickDispatcher(id, 0, this));
    tagContainer.addView(tag);
  }

  public final void loadMovies(final boolean append) {
    // Calls made while loading is true are dropped, so only one item request is issued at a time.
    if (loading)
      return;
    loading = true;

    JSONObject params = new JSONObject();
    try {
      params.put("type", "movie");
      if (categoryId > 0)
        params.put("cat", categoryId);
      // Appending asks for the page after the current one, for example page 3 requests 4; a fresh
      // load asks for page 1, always with 24 items per page.
      params.put("page", append ? page + 1 : 1);
      params.put("per", 24);
    } catch (Exception ignored) {
    }
    ApiClient.getAsync("home", params, false, new ListResponseHandler(this, append, 0));
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      View tabBar = findViewById(R.id.bottom_tab_container);
      // Menu jumps to the bottom tab bar when focusTab succeeds; otherwise it gets default
      // handling.
      if (UiHelper.focusTab(tabBar, 2))
        return true;
    }
    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
      View focused = getCurrentFocus();
      if (focused != null) {
        View next = focused.focusSearch(View.FOCUS_DOWN);
        // When nothing lies below the focused view, or the search returns that view again, down
        // moves focus to the tab bar and the key is consumed even if focusTab fails.
        if (next == null || next == focused) {
          View tabBar = findViewById(R.id.bottom_tab_container);
          UiHelper.focusTab(tabBar, 2);
          return true;
        }
      }
    }
    return super.onKeyDown(keyCode, event);
  }
}
