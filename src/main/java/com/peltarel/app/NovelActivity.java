/*
 * Builds the audiobook home screen: a row of category chips, a grid list inside a
 * NestedScrollView, and a banner carousel with indicator bars. onCreate starts async requests for
 * the banners, the continue list (only when logged in), the categories and the first grid page.
 * Each request goes to a NovelResponseHandler or ListResponseHandler built with this activity and
 * a numeric code. Those handlers share state with the activity through the public fields, such as
 * banners, bannerIndex, categoryId, page, hasMore and loading. showBanner and loadNovels are the
 * entry points that act on that state.
 */
package com.peltarel.app;

import app.ui.ActionClickListener3;
import app.ui.ApiClient;
import app.ui.ContentAdapter;
import app.ui.DeferredTask;
import app.ui.ItemClickHandler;
import app.ui.ListResponseHandler;
import app.ui.NovelResponseHandler;
import app.ui.RoundedOutlineProvider;
import app.ui.UiHelper;
import app.ui.ClickDispatcher;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;

/**
 * 有声书首页
 *  · 顶部「分类」水平条（点击筛选）+ 网格列表
 */
public class NovelActivity extends BaseActivity {

    public JSONArray categories;
    public LinearLayout categoryBar, indicatorBar;
    public ContentAdapter adapter;
    public RecyclerView gridList;
    public ImageView bannerImage;
    public TextView bannerTitle;
    /**
     * Zero adds no cat parameter in loadNovels, so the list is unfiltered. Any positive id is sent
     * as cat.
     */
    public int categoryId = 0; // 0=全部
    /**
     * loadNovels reads this but never changes it. Append requests ask for page + 1 and fresh loads
     * ask for 1.
     */
    public int page = 1;
    /**
     * loadNovels sets loading and never clears it in this class. Until it is reset, every later
     * call returns without sending a request.
     */
    public boolean hasMore = false,
                                                     loading = false;
    public JSONArray banners = new JSONArray();
    public ObjectAnimator animator;
    public int bannerIndex = 0;
    /**
     * Sizes in dp for the indicator bar of the selected banner. Unselected bars keep this height
     * but are 6 dp wide.
     */
    private static final int INDICATOR_WIDTH = 18,
                                          INDICATOR_HEIGHT = 5;

    /**
     * Bound to the main looper so posted tasks run on the UI thread. onDestroy uses it to drop the
     * pending auto-slide task.
     */
    public Handler handler;
    
    public DeferredTask autoSlideTask;

    /**
     * Appends one pill-shaped chip to the end of categoryBar, so chips appear in call order. An
     * active chip gets the pink background with black text, and others get the dark background
     * with muted text. The click listener carries catId and the activity.
     */
    public final void addCategoryChip(String name, int catId, boolean active) {
        TextView chip = new TextView(this);
        chip.setText(name);
        chip.setTextSize(13);
        chip.setPadding(UiHelper.dp(14), UiHelper.dp(6), UiHelper.dp(14), UiHelper.dp(6));
        LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        chipParams.rightMargin = UiHelper.dp(8); chip.setLayoutParams(chipParams);
        chip.setBackgroundResource(active ? R.drawable.shape_pill_pink : R.drawable.shape_pill_dark);
        chip.setTextColor(ContextCompat.getColor(this, active ? R.color.black : R.color.muted_text));
        chip.setOnClickListener(new ClickDispatcher(catId, 1, this));
        categoryBar.addView(chip);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novel);
        UiHelper.pageTitle = UiHelper.translate("有声书");
        categoryBar = findViewById(R.id.category_bar); gridList = findViewById(R.id.grid_list);
        ((LinearLayout) findViewById(R.id.bottom_tab_container)).addView(UiHelper.createBottomTabs(this, 1));
        adapter = new ContentAdapter(this);
        // The column count comes from UiHelper for this context and is fixed once the layout
        // manager is created.
        final RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, UiHelper.getGridColumns(this));
        gridList.setLayoutManager(layoutManager); gridList.setAdapter(adapter);
        // With nested scrolling off, the outer NestedScrollView does all the scrolling and its
        // scroll listener sees the whole content.
        gridList.setNestedScrollingEnabled(false);
        ((NestedScrollView) findViewById(R.id.scroll_container)).setOnScrollChangeListener(new NovelResponseHandler(this, 0));
        findViewById(R.id.btn_search).setOnClickListener(new ActionClickListener3(this, 3));
        FrameLayout reel = findViewById(R.id.reel_container);
        // Clipping to the outline makes the banner image follow the rounded shape of the
        // container.
        reel.setOutlineProvider(new RoundedOutlineProvider(2)); reel.setClipToOutline(true);
        bannerImage = findViewById(R.id.reel_image);
        bannerTitle = findViewById(R.id.reel_title); indicatorBar = findViewById(R.id.indicator_bar);
        
        handler = new Handler(Looper.getMainLooper());
        autoSlideTask = new DeferredTask(this, 0);
        // The catch only satisfies the checked JSONException from put. These string and int values
        // are all valid JSON.
        JSONObject bannerParams = new JSONObject(); try { bannerParams.put("type", "novel"); bannerParams.put("page", 1); bannerParams.put("per", 5); } catch (Exception ignored) {}
        ApiClient.getAsync("home", bannerParams, false, new NovelResponseHandler(this, 3));
        // The continue list needs a signed-in user, so it is skipped otherwise and its handler
        // never runs.
        if (ApiClient.isLoggedIn()) {
            ApiClient.getAsync("continue_list", null, true, new NovelResponseHandler(this, 2));
        }
        // The bar is emptied before the categories request, so chips added when the response
        // arrives start from a clean row.
        categoryBar.removeAllViews();
        JSONObject catParams = new JSONObject(); try { catParams.put("type", "novel"); } catch (Exception ignored) {}
        ApiClient.getAsync("cats", catParams, false, new NovelResponseHandler(this, 1));
        loadNovels(false);
    }

    @Override
    public final void onDestroy() { super.onDestroy(); if (handler != null) handler.removeCallbacks(autoSlideTask); if (animator != null) animator.cancel(); }

    @Override public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU jumps to the bottom tabs only when focusTab reports success. Otherwise it falls
        // through to default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && UiHelper.focusTab(findViewById(R.id.bottom_tab_container), 1))
            return true;
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            View focus = getCurrentFocus();
            if (focus != null) {
                View next = focus.focusSearch(View.FOCUS_DOWN);
                // When nothing focusable lies below, shown by a null result or the same view,
                // focus moves to the bottom tab bar and the key is consumed.
                if (next == null || next == focus) { UiHelper.focusTab(findViewById(R.id.bottom_tab_container), 1); return true; }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void loadNovels(boolean append) {
        if (loading) return; loading = true;
        JSONObject params = new JSONObject();
        try {
            params.put("type","novel");
            if (categoryId > 0) params.put("cat", categoryId);
            // Example: with page 3, an append asks for page 4 and a fresh load asks for page 1.
            // Each request asks for 24 items.
            params.put("page", append ? page + 1 : 1); params.put("per", 24);
        } catch (Exception ignored) {}
        ApiClient.getAsync("home", params, false, new ListResponseHandler(this, append, 2));
    }


    /**
     * An index outside banners gets null from optJSONObject and returns with nothing changed. For
     * an image, only URLs starting with "http" are loaded, so other values keep the previous
     * cover.
     */
    public final void showBanner(int index) {
        JSONObject banner = banners.optJSONObject(index);
        if (banner == null) return;
        String image = banner.optString("img", ""), title = banner.optString("title", "");
        bannerTitle.setText(title);
        if (image.startsWith("http")) {
            Glide.with(getApplicationContext()).load(image).transition(DrawableTransitionOptions.withCrossFade(300)).into(bannerImage);
        }
        // Each call replaces the click listener, so tapping opens the banner that is shown now.
        bannerImage.setOnClickListener(new ItemClickHandler(this, banner, 0));
        indicatorBar.removeAllViews();
        // Bars are rebuilt on each call, one per banner. Example: with 5 banners and index 2, the
        // widths are 6, 6, 18, 6 and 6 dp, each with 3 dp side margins.
        for (int i = 0; i < banners.length(); i++) {
            View bar = new View(this);
            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                UiHelper.dp((float) (i == index ? INDICATOR_WIDTH : 6)), UiHelper.dp((float) INDICATOR_HEIGHT));
            barParams.setMargins(UiHelper.dp((float) 3), 0, UiHelper.dp((float) 3), 0);
            bar.setLayoutParams(barParams); bar.setBackgroundResource(i == index ? R.drawable.shape_indicator_active : R.drawable.shape_indicator_inactive);
            indicatorBar.addView(bar);
        }
    }
}
