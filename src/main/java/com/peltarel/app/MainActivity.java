/*
 * Builds the home screen: a banner carousel with dot indicators, a continue-watching card with a
 * spinning cover, a horizontal row of free titles, a category chip bar and a paged movie grid
 * inside a NestedScrollView. onCreate finds the views, starts the spin animation, wires the
 * adapters, click listeners and focus, then sends asynchronous requests for banners, the continue
 * list (logged in only), free titles, categories and the first grid page, each answered through a
 * HomeResponseHandler or ListResponseHandler that is given this activity. The paging state
 * (currentCat, currentPage, loading) lives in public fields that loadData reads. onResume repeats
 * the continue-list request and the greeting, and reloads grid and free row when lastLoadTime is
 * over two minutes old. onDestroy removes pending banner ticks and cancels the animation.
 */
package com.peltarel.app;

import tasks.PeriodicTask;

import app.ui.HomeMovieAdapter;
import app.ui.HomeResponseHandler;
import app.ui.ListResponseHandler;
import app.ui.MainCategoryClickListener;
import app.ui.MovieClickListener;
import app.ui.NavigationClickListener;
import app.ui.RoundedOutlineProvider;
import app.ui.ApiClient;
import app.ui.UiHelper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import base.BaseActivity;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;

/**
 * 首页
 */
public class MainActivity extends BaseActivity {

    public static final int DEFAULT_MODE;

    public LinearLayout catBar;
    public LinearLayout bottomTabBar;
    public LinearLayout dotBar;
    public LinearLayout continueSection;
    public LinearLayout freeSection;
    public FrameLayout bannerBox;
    public ImageView bannerImg;
    public ImageView continueCover;
    public TextView bannerTitle;
    public TextView continueTitle;
    public TextView continueMeta;
    public LinearLayout continueCard;
    public FrameLayout continuePlayButton;
    public RecyclerView gridList;
    public RecyclerView freeRow;
    public HomeMovieAdapter gridAdapter;
    public HomeMovieAdapter freeAdapter;
    public ObjectAnimator spinAnim;
    public JSONArray cats;
    /**
     * 0 means no category filter, because loadData only adds the cat parameter when currentCat is
     * above 0.
     */
    public int currentCat = 0;
    /**
     * Page the grid is counted from: loadData(true) asks for currentPage + 1, and onResume resets
     * it to 1 before a full reload.
     */
    public int currentPage = 1;
    public boolean hasMore = false;
    /**
     * Guards loadData against overlapping requests; loadData sets it to true before sending and
     * returns at once while it stays true.
     */
    public boolean loading = false;
    /**
     * Compared with System.currentTimeMillis() in onResume; a gap over 120000 ms (two minutes)
     * triggers a reload of the grid and the free row.
     */
    public long lastLoadTime = 0L;
    public JSONArray continueItems = new JSONArray();
    /**
     * Current carousel entries; refreshBanner replaces the list, and showBanner and the dot count
     * both read from it.
     */
    public JSONArray banners = new JSONArray();

    /**
     * Index of the banner on screen; refreshBanner resets it to 0 each time a new list arrives.
     */
    public int bannerIndex = 0;
    /**
     * Bound to the main looper, so bannerTicker runs on the UI thread; onDestroy removes its
     * pending posts.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted on handler by refreshBanner 4200 ms after the first banner is shown, and only when
     * there are at least two banners.
     */
    public final PeriodicTask bannerTicker = new PeriodicTask(this, 2);
    /**
     * Copied from the areMovies argument of refreshBanner together with the list.
     */
    public boolean bannersAreMovies = false;

    static {
        DEFAULT_MODE = 0;
    }

    /** 分类条里追加一个分类按钮 */
    public final void addCatChip(String title, int catId, boolean selected) {
        // Each chip is a padded TextView with an 8 dp right gap, added at the end of catBar;
        // selected picks one of two backgrounds and one of two text colours, and the click
        // listener is built with this activity and catId.
        TextView chip = new TextView(this);
        chip.setText(title);
        chip.setTextSize(13.0F);
        chip.setPadding(UiHelper.dp(15.0F), UiHelper.dp(7.0F), UiHelper.dp(15.0F), UiHelper.dp(7.0F));
        // -2 is WRAP_CONTENT for both width and height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.rightMargin = UiHelper.dp(8.0F);
        chip.setLayoutParams(lp);
        chip.setBackgroundResource(selected ? 2131230814 : 2131230878);
        chip.setTextColor(ContextCompat.getColor(this, selected ? 2131099682 : 2131099729));
        UiHelper.makeFocusable(chip);
        chip.setOnClickListener(new MainCategoryClickListener(this, catId, 0));
        catBar.addView(chip);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UiHelper.pageTitle = UiHelper.translate("首页");
        catBar = findViewById(R.id.category_bar);
        gridList = findViewById(R.id.grid_list);
        bottomTabBar = findViewById(R.id.bottom_tab_container);
        bannerBox = findViewById(R.id.reel_container);
        // The outline provider plus clipToOutline clips the banner image to the container's
        // outline.
        bannerBox.setOutlineProvider(new RoundedOutlineProvider(0));
        bannerBox.setClipToOutline(true);
        bannerImg = findViewById(R.id.reel_image);
        dotBar = findViewById(R.id.indicator_bar);
        bannerTitle = findViewById(R.id.reel_title);
        continueSection = findViewById(R.id.pay_result_card);
        continueCard = findViewById(R.id.continue_card);
        continueCover = findViewById(R.id.continue_cover);
        continueTitle = findViewById(R.id.continue_title);
        continueMeta = findViewById(R.id.continue_chapter);
        continuePlayButton = findViewById(R.id.continue_play_btn);
        freeRow = findViewById(R.id.free_row);
        freeSection = findViewById(R.id.free_section);
        // The continue cover turns 360 degrees every 12 seconds at constant speed with no repeat
        // limit; onDestroy cancels it.
        spinAnim = ObjectAnimator.ofFloat(continueCover, View.ROTATION, 0.0F, 360.0F);
        spinAnim.setDuration(12000L);
        spinAnim.setRepeatCount(ObjectAnimator.INFINITE);
        spinAnim.setInterpolator(new LinearInterpolator());
        spinAnim.start();
        bottomTabBar.addView(UiHelper.createBottomTabs(this, 0));
        greet();

        gridAdapter = new HomeMovieAdapter(this, 0);
        // Column count comes from UiHelper.getGridColumns; nested scrolling is off so the grid
        // moves with the outer NestedScrollView, whose scroll listener is a HomeResponseHandler.
        gridList.setLayoutManager(new GridLayoutManager(this, UiHelper.getGridColumns(this)));
        gridList.setAdapter(gridAdapter);
        gridList.setNestedScrollingEnabled(false);
        ((NestedScrollView) findViewById(R.id.scroll_container)).setOnScrollChangeListener(new HomeResponseHandler(this, 4));
        freeAdapter = new HomeMovieAdapter(this, 1);
        freeRow.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        freeRow.setAdapter(freeAdapter);

        findViewById(R.id.nav_category).setOnClickListener(new NavigationClickListener(this, 0));
        findViewById(R.id.btn_search).setOnClickListener(new NavigationClickListener(this, 1));
        findViewById(R.id.nav_mine).setOnClickListener(new NavigationClickListener(this, 2));
        UiHelper.makeFocusable(findViewById(R.id.nav_category));
        UiHelper.makeFocusable(findViewById(R.id.btn_search));
        UiHelper.makeFocusable(findViewById(R.id.nav_mine));
        UiHelper.makeFocusable(bannerImg);
        UiHelper.makeFocusable(continueCard);
        UiHelper.makeFocusable(continuePlayButton);
        // The banner request passes false as its third argument; the continue list passes true and
        // is requested only when logged in, otherwise its section is hidden.
        ApiClient.getAsync("banner_list", null, false, new HomeResponseHandler(this, 5));
        if (!ApiClient.isLoggedIn()) {
            continueSection.setVisibility(View.GONE);
        } else {
            ApiClient.getAsync("continue_list", null, true, new HomeResponseHandler(this, 3));
        }
        fetchFree();
        // The bar is emptied before the category request, so chips start from nothing when the
        // response arrives.
        catBar.removeAllViews();
        JSONObject params = new JSONObject();
        // JSONObject.put only throws for a null key or a non-finite number, so the ignored catch
        // cannot drop this string value.
        try {
            params.put("type", "movie");
        } catch (Exception ignore) {}
        ApiClient.getAsync("cats", params, false, new HomeResponseHandler(this, 1));
        // First grid page: append false makes loadData request page 1.
        loadData(false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Without removing pending posts, the ticker could still run after the activity is gone.
        handler.removeCallbacks(bannerTicker);
        Animator animator = spinAnim;
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU moves focus to the navigation bar when focusTab succeeds; otherwise the key is
        // handled as usual.
        if (keyCode == KeyEvent.KEYCODE_MENU && UiHelper.focusTab(findViewById(R.id.bottom_tab_container), 0)) return true;
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // With nothing focused, DPAD_DOWN falls through to the default handling.
            View v = getCurrentFocus();
            if (v != null) {
                View next = v.focusSearch(View.FOCUS_DOWN);
                // 已到最底部时把焦点交给底部导航条
                if (next == null || next == v) {
                    UiHelper.focusTab(findViewById(R.id.bottom_tab_container), 0);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Repeats the login check from onCreate, so the continue section matches the login state
        // each time the screen comes back.
        if (!ApiClient.isLoggedIn()) {
            continueSection.setVisibility(View.GONE);
        } else {
            ApiClient.getAsync("continue_list", null, true, new HomeResponseHandler(this, 3));
        }
        greet();
        // 距上次刷新超过 2 分钟则重新拉取首页
        if (System.currentTimeMillis() - lastLoadTime > 120000L) {
            // Resetting to 1 keeps later append loads counting from the first page.
            currentPage = 1;
            loadData(false);
            fetchFree();
        }
    }

    public final void greet() {
        TextView greetingView = findViewById(R.id.greeting);
        TextView subtitleView = findViewById(R.id.greeting_sub);
        // Returns quietly if the layout has no greeting view; the subtitle view is likewise
        // optional.
        if (greetingView == null) return;
        // Hour bands are 0–5, 6–11, 12–17 and 18–23; for example hour 14 fails the < 6 and < 12
        // tests and takes the third string.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String salutation;
        if (hour < 6) salutation = UiHelper.translate("夜深了");
        else if (hour < 12) salutation = UiHelper.translate("早上好");
        else if (hour < 18) salutation = UiHelper.translate("下午好");
        else salutation = UiHelper.translate("晚上好");
        String nickname = UiHelper.getNickname();
        // A null or empty nickname falls back to a translated default.
        if (nickname == null || nickname.isEmpty()) nickname = UiHelper.translate("影迷");
        greetingView.setText(salutation + "，" + nickname);
        if (subtitleView != null) subtitleView.setText(UiHelper.translate("海量影视 · 有声书 · 短剧，每日更新"));
    }

    /** append 为 true 时加载下一页，否则从第一页重新加载 */
    public final void loadData(boolean append) {
        // Calls made while a request is in flight are dropped.
        if (loading) return;
        loading = true;
        JSONObject params = new JSONObject();
        try {
            params.put("type", "movie");
            if (currentCat > 0) {
                params.put("cat", currentCat);
            }
            // Example: currentPage 3 with append true asks for page 4; append false always asks
            // for page 1. Each page asks for 30 items.
            params.put("page", append ? currentPage + 1 : 1);
            params.put("per", 30);
        } catch (Exception ignore) {}
        // The append flag goes with the response handler, because the request itself only carries
        // the page number.
        ListResponseHandler cb = new ListResponseHandler(this, append, 1);
        ApiClient.getAsync("home", params, false, cb);
    }

    public final void fetchFree() {
        // Same home endpoint as loadData but always page 1 of 12 with no category, and not guarded
        // by loading, so it can run alongside a grid load.
        JSONObject params = new JSONObject();
        try {
            params.put("type", "movie");
            params.put("page", 1);
            params.put("per", 12);
        } catch (Exception ignore) {}
        HomeResponseHandler cb = new HomeResponseHandler(this, 0);
        ApiClient.getAsync("home", params, false, cb);
    }

    public final void refreshBanner(JSONArray list, boolean areMovies) {
        banners = list;
        bannersAreMovies = areMovies;
        // An empty list hides the whole carousel and returns before any banner is shown.
        if (list.length() == 0) {
            bannerBox.setVisibility(View.GONE);
            return;
        }
        bannerBox.setVisibility(View.VISIBLE);
        bannerIndex = 0;
        showBanner(0);
        // Removing before posting keeps at most one tick pending when refreshBanner runs again; a
        // single banner gets no ticker.
        handler.removeCallbacks(bannerTicker);
        if (banners.length() > 1) handler.postDelayed(bannerTicker, 4200L);
    }

    /**
     * An out-of-range index gives a null object and leaves the banner unchanged.
     */
    public final void showBanner(int index) {
        JSONObject banner = banners.optJSONObject(index);
        if (banner == null) return;
        // The image key falls back from img to image to cover, and the link from url to link; a
        // banner with only cover set loads that cover.
        String image = banner.optString("img", banner.optString("image", banner.optString("cover", "")));
        String url = banner.optString("url", banner.optString("link", ""));
        String title = banner.optString("title", "");
        bannerTitle.setText(title);
        // Only values starting with http are loaded, so otherwise the previous image stays in
        // place.
        if (image.startsWith("http")) {
            Glide.with(getApplicationContext()).load(image).transition(DrawableTransitionOptions.withCrossFade(300)).into(bannerImg);
        }
        // The listener gets the whole banner object and its link, replacing the one set for the
        // previous banner.
        bannerImg.setOnClickListener(new MovieClickListener(this, banner, url));
        // Dots are rebuilt on each call. The current dot is 18 dp wide and the others 6 dp, all 5
        // dp tall. With 3 banners and index = 1 the widths are 6, 18, 6.
        dotBar.removeAllViews();
        for (int dotIndex = 0; dotIndex < banners.length(); dotIndex++) {
            View dot = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UiHelper.dp(dotIndex == index ? 18.0F : 6.0F), UiHelper.dp(5.0F));
            lp.setMargins(UiHelper.dp(2.0F), 0, UiHelper.dp(2.0F), 0);
            dot.setLayoutParams(lp);
            dot.setBackgroundResource(dotIndex == index ? 2131230830 : 2131230829);
            // Each dot's listener is built with its own index.
            dot.setOnClickListener(new MainCategoryClickListener(this, dotIndex, 1));
            dotBar.addView(dot);
        }
    }

}
