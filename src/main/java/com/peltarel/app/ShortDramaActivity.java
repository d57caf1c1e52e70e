package com.peltarel.app;

import app.ui.ActionClickListener3;
import app.ui.ApiClient;
import app.ui.ClickDispatcher;
import app.ui.ContentAdapter;
import app.ui.DeferredTask;
import app.ui.ListResponseHandler;
import app.ui.RoundedOutlineProvider;
import app.ui.ShortDramaCallback;
import app.ui.ShortDramaItemClickListener;
import app.ui.UiHelper;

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

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 短剧首页: banner with auto-slide, the continue card, category chips and the paged grid of type
 * short (like NovelActivity).
 */
public class ShortDramaActivity extends BaseActivity {

    public JSONArray categories;
    public LinearLayout categoryBar, indicatorBar;
    public ContentAdapter dramaAdapter;
    public RecyclerView gridList;
    public ImageView bannerImage;
    public TextView bannerTitle;
    public int categoryId = 0; // 0=全部
    public int page = 1;
    public boolean hasMore = false, loading = false;
    public JSONArray banners = new JSONArray();
    public int bannerIndex = 0;
    public ObjectAnimator animator;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DeferredTask autoSlideTask = new DeferredTask(this, 5);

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
        chip.setOnClickListener(new ClickDispatcher(catId, 4, this));
        categoryBar.addView(chip);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novel);
        UiHelper.pageTitle = UiHelper.translate("短剧");
        categoryBar = findViewById(R.id.category_bar); gridList = findViewById(R.id.grid_list);
        ((LinearLayout) findViewById(R.id.bottom_tab_container)).addView(UiHelper.createBottomTabs(this, 3));
        dramaAdapter = new ContentAdapter(this);
        gridList.setLayoutManager(new GridLayoutManager(this, UiHelper.getGridColumns(this)));
        gridList.setAdapter(dramaAdapter);
        gridList.setNestedScrollingEnabled(false);
        ((NestedScrollView) findViewById(R.id.scroll_container)).setOnScrollChangeListener(new ShortDramaCallback(this, 0));
        findViewById(R.id.btn_search).setOnClickListener(new ActionClickListener3(this, 5));
        FrameLayout reel = findViewById(R.id.reel_container);
        reel.setOutlineProvider(new RoundedOutlineProvider(2)); reel.setClipToOutline(true);
        bannerImage = findViewById(R.id.reel_image);
        bannerTitle = findViewById(R.id.reel_title); indicatorBar = findViewById(R.id.indicator_bar);

        JSONObject bannerParams = new JSONObject(); try { bannerParams.put("type", "short"); bannerParams.put("page", 1); bannerParams.put("per", 5); } catch (Exception ignored) {}
        ApiClient.getAsync("home", bannerParams, false, new ShortDramaCallback(this, 2));
        if (ApiClient.isLoggedIn()) {
            ApiClient.getAsync("continue_list", null, true, new ShortDramaCallback(this, 0));
        }
        categoryBar.removeAllViews();
        JSONObject catParams = new JSONObject(); try { catParams.put("type", "short"); } catch (Exception ignored) {}
        ApiClient.getAsync("cats", catParams, false, new ShortDramaCallback(this, 1));
        loadDramas(false);
    }

    @Override
    public final void onDestroy() { super.onDestroy(); handler.removeCallbacks(autoSlideTask); if (animator != null) animator.cancel(); }

    @Override public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && UiHelper.focusTab(findViewById(R.id.bottom_tab_container), 3))
            return true;
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            View focus = getCurrentFocus();
            if (focus != null) {
                View next = focus.focusSearch(View.FOCUS_DOWN);
                if (next == null || next == focus) { UiHelper.focusTab(findViewById(R.id.bottom_tab_container), 3); return true; }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void loadDramas(boolean append) {
        if (loading) return; loading = true;
        JSONObject params = new JSONObject();
        try {
            params.put("type", "short");
            if (categoryId > 0) params.put("cat", categoryId);
            params.put("page", append ? page + 1 : 1); params.put("per", 24);
        } catch (Exception ignored) {}
        ApiClient.getAsync("home", params, false, new ListResponseHandler(this, append, 4));
    }

    public final void showBanner(int index) {
        JSONObject banner = banners.optJSONObject(index);
        if (banner == null) return;
        String image = banner.optString("img", "");
        bannerTitle.setText(banner.optString("title", ""));
        if (image.startsWith("http")) {
            Glide.with(getApplicationContext()).load(image).transition(DrawableTransitionOptions.withCrossFade(300)).into(bannerImage);
        }
        bannerImage.setOnClickListener(new ShortDramaItemClickListener(this, banner, 0));
        indicatorBar.removeAllViews();
        for (int i = 0; i < banners.length(); i++) {
            View bar = new View(this);
            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(UiHelper.dp(i == index ? 18 : 6), UiHelper.dp(5));
            barParams.setMargins(UiHelper.dp(3), 0, UiHelper.dp(3), 0);
            bar.setLayoutParams(barParams); bar.setBackgroundResource(i == index ? R.drawable.shape_indicator_active : R.drawable.shape_indicator_inactive);
            indicatorBar.addView(bar);
        }
    }
}
