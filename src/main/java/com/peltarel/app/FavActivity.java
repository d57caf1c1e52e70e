/*
 * Shows the user's favourites in a grid with two tabs, novels and movies, and refetches the list
 * from the server each time a tab is chosen. onCreate binds the views, gives the RecyclerView a
 * grid layout and an EpisodeListAdapter, and attaches click listeners. It then calls selectTab
 * with the tab named by the "tab" intent extra. selectTab stores the choice in isNovel, restyles
 * both tabs, and sends an async "favs" request whose response goes to an ActionHandler built on
 * this activity.
 */
package com.peltarel.app;

import keyboard.content.ActionHandler;

import app.ui.ApiClient;
import app.ui.EpisodeListAdapter;
import app.ui.FavClickListener;
import app.ui.UiHelper;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONObject;

import androidx.core.content.ContextCompat;

public class FavActivity extends BaseActivity {
  public static final int DEFAULT_FLAGS = 0;
  public boolean isNovel = false;
  public final ArrayList items = new ArrayList();
  public EpisodeListAdapter adapter;
  public RecyclerView recyclerView;
  public TextView emptyText;
  public TextView novelTab;
  public TextView movieTab;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fav);
    this.findViewById(R.id.btn_back).setOnClickListener(new FavClickListener(this, 0));
    this.recyclerView = this.findViewById(R.id.fav_grid);
    this.emptyText = this.findViewById(R.id.empty_text);
    this.movieTab = this.findViewById(R.id.tab_movie);
    this.novelTab = this.findViewById(R.id.tab_novel);
    this.adapter = new EpisodeListAdapter(this, 1);
    // The grid's column count is whatever UiHelper.getGridColumns returns for this activity.
    this.recyclerView.setLayoutManager(new GridLayoutManager(this, UiHelper.getGridColumns(this)));
    this.recyclerView.setAdapter(this.adapter);
    this.movieTab.setOnClickListener(new FavClickListener(this, 1));
    this.novelTab.setOnClickListener(new FavClickListener(this, 2));
    // Calling equals on the literal handles a missing extra: null, or any value other than exactly
    // "novel", opens the movie tab.
    this.selectTab("novel".equals(getIntent().getStringExtra("tab")));
  }

  // Highlights the chosen tab and reloads the favourites of that type
  public final void selectTab(boolean novel) {
    this.isNovel = novel;
    // The two tabs always get opposite backgrounds and text colours, so exactly one looks
    // selected.
    this.movieTab.setBackgroundResource(novel ? 2131230878 : 2131230879);
    this.movieTab.setTextColor(ContextCompat.getColor(this, novel ? 2131099729 : 2131099681));
    this.novelTab.setBackgroundResource(novel ? 2131230879 : 2131230878);
    this.novelTab.setTextColor(ContextCompat.getColor(this, novel ? 2131099681 : 2131099729));
    JSONObject params = new JSONObject();

    try {
      // JSONObject.put with a non-null key and a String value does not throw in practice, and the
      // request is sent either way.
      params.put("type", this.isNovel ? "novel" : "movie");
    } catch (Exception e) {
    }

    ApiClient.getAsync("favs", params, true, new ActionHandler(this, 3));
  }
}
