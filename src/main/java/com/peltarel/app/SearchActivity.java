/*
 * Runs a search screen with three content-type tabs, a text box and a grid of results. onCreate
 * wires the tabs and input listeners to SearchClickListener and similar helpers. On TV devices it
 * also loads saved search history, turns off the soft keyboard and builds an on-screen keyboard
 * with history chips. submitSearch records the typed keyword in history and calls requestSearch,
 * which sends an async "search" query; ListResponseHandler receives the reply. The fields keyword,
 * searchType, page and loading hold the search state these steps share.
 */
package com.peltarel.app;

import app.ui.ApiClient;
import app.ui.EpisodeListAdapter;
import app.ui.ListResponseHandler;
import app.ui.ScrollListener;
import app.ui.SearchClickListener;
import app.ui.SearchEditorListener;
import app.ui.SearchKeyListener;
import app.ui.SearchTask;
import app.ui.SuggestionClickListener;
import app.ui.UiHelper;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONObject;

import androidx.core.content.ContextCompat;

public class SearchActivity extends BaseActivity {

    /**
     * History cap enforced in submitSearch: adding a ninth keyword drops the oldest entry.
     */
    private static final int    MAX_SEARCH_HISTORY_SIZE = 8;
    /**
     * History is stored under this preference file and key as one newline-joined string, split
     * back apart in onCreate.
     */
    private static final String SEARCH_PREF_NAME = "esel_search";
    private static final String SEARCH_HISTORY_KEY = "hist";

    public EditText    searchInput;
    public TextView    movieTab;
    public TextView    novelTab;
    public TextView    shortTab;
    public TextView    emptyText;
    public RecyclerView resultsList;
    public EpisodeListAdapter resultAdapter;

    // TV虚拟键盘组件
    public View        historyPanel;
    public HorizontalScrollView historyScroll;
    public LinearLayout historyChips;
    public LinearLayout keyboardLayout;
    public LinearLayout specialKeysLayout;

    // 键盘语言切换 Tab
    public TextView    langUyTab;
    public TextView    langEnTab;

    // 按钮
    public TextView    closePanelButton;

    /**
     * Holds "movie", "novel" or "short"; onCreate accepts only the latter two from the intent and
     * otherwise keeps "movie".
     */
    public String      searchType   = "movie";
    public String      keyword      = "";

    // 搜索分页状态
    public int         page         = 1;
    public boolean     hasMore    = false;
    /**
     * While true, requestSearch returns at once, so two searches never overlap from here.
     */
    public boolean     loading      = false;
    public final ArrayList<JSONObject> results = new ArrayList<>();

    // TV键盘状态
    public String      language      = "uy";
    public final ArrayList<String> searchHistory = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Removed from the handler in onDestroy and submitSearch so a pending run cannot fire after
     * those points.
     */
    public final SearchTask hidePanelTask = new SearchTask(this, 1);

    /**
     * The -2 values are WRAP_CONTENT, so each chip sizes to its text; the 8dp right margin spaces
     * chips in the horizontal row.
     */
    public final TextView createHistoryChip(String text){
        TextView chip=new TextView(this);chip.setText(text);chip.setTextSize(12.5f);
        chip.setTextColor(ContextCompat.getColor(this, R.color.text));chip.setBackgroundResource(R.drawable.ic_btn_bg);
        chip.setGravity(Gravity.CENTER);chip.setPadding(UiHelper.dp(14),UiHelper.dp(7),UiHelper.dp(14),UiHelper.dp(7));
        LinearLayout.LayoutParams chipParams=new LinearLayout.LayoutParams(-2,-2);chipParams.rightMargin=UiHelper.dp(8);
        chip.setLayoutParams(chipParams);UiHelper.makeFocusable(chip);return chip;
    }
    /**
     * Depth-first search that returns the first focusable leaf view. A focusable ViewGroup is not
     * returned itself; its children are searched instead. Returns null when no such view exists.
     */
    public static View findFocusableView(View v){
        if(v.isFocusable()&&!(v instanceof ViewGroup))return v;
        if(v instanceof ViewGroup){ViewGroup group=(ViewGroup)v;for(int i=0;i<group.getChildCount();i++){View child=findFocusableView(group.getChildAt(i));if(child!=null)return child;}}
        return null;
    }
    /**
     * Width 0 with a weight makes keys in one row share its width by weight. In the special row
     * the weights sum to 6 (2.5+1+1+1.5), so the space key gets 2.5/6 of the width.
     */
    public final TextView createKeyButton(String label,float textSize,View.OnClickListener listener,float weight,int bgRes,int textColor){
        TextView key=new TextView(this);key.setText(label);key.setTextSize(textSize);key.setTypeface(null,Typeface.BOLD);
        key.setTextColor(textColor);key.setBackgroundResource(bgRes);key.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0,UiHelper.dp(48),weight);lp.setMargins(UiHelper.dp(3),UiHelper.dp(3),UiHelper.dp(3),UiHelper.dp(3));key.setLayoutParams(lp);
        UiHelper.makeFocusable(key);key.setOnClickListener(listener);return key;
    }
    @Override public final void onDestroy(){handler.removeCallbacks(hidePanelTask);super.onDestroy();}
    /**
     * Back first closes a visible history panel and returns focus to the input, consuming the
     * event; only when the panel is absent or hidden does the default back handling run.
     */
    @Override public final boolean onKeyDown(int keyCode,KeyEvent event){if(keyCode==KeyEvent.KEYCODE_BACK&&historyPanel!=null&&historyPanel.getVisibility()==View.VISIBLE){historyPanel.setVisibility(View.GONE);searchInput.requestFocus();return true;}return super.onKeyDown(keyCode,event);}

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_search);

        findViewById(R.id.btn_back).setOnClickListener(new SearchClickListener(this,0));

        String initialType = getIntent().getStringExtra("type");
        // Any other or missing extra leaves searchType at "movie".
        if (initialType != null && (initialType.equals("novel") || initialType.equals("short"))) searchType = initialType;

        movieTab     = findViewById(R.id.tab_movie);
        novelTab     = findViewById(R.id.tab_novel);
        shortTab     = findViewById(R.id.s_tab_short);
        searchInput  = findViewById(R.id.s_input);
        emptyText = findViewById(R.id.s_btn_search);
        resultsList  = findViewById(R.id.s_results);

        resultAdapter = new EpisodeListAdapter(this, 2);
        resultsList.setLayoutManager(new GridLayoutManager(this, UiHelper.getGridColumns(this)));
        resultsList.setAdapter(resultAdapter);
        resultsList.addOnScrollListener(new ScrollListener(this,0));

        // One listener instance serves all three tabs.
        SearchClickListener tabClick = new SearchClickListener(this,7);
        movieTab.setOnClickListener(tabClick);
        novelTab.setOnClickListener(tabClick);
        shortTab.setOnClickListener(tabClick);

        updateTypeTabs();

        searchInput.setOnEditorActionListener(new SearchEditorListener(this));
        searchInput.setOnKeyListener(new SearchKeyListener(this));

        if (UiHelper.isTvDevice(this)) {
            // Entries are trimmed and blank lines skipped, so an empty saved string yields an
            // empty history.
            String saved=getSharedPreferences(SEARCH_PREF_NAME,MODE_PRIVATE).getString(SEARCH_HISTORY_KEY,"");if(!saved.isEmpty())for(String kw:saved.split("\n"))if(!kw.trim().isEmpty())searchHistory.add(kw.trim());
            // Text comes from the on-screen keys here, so focusing the input must not raise the
            // system keyboard.
            searchInput.setShowSoftInputOnFocus(false);
            searchInput.setOnClickListener(new SearchClickListener(this,8));
            historyPanel=findViewById(R.id.s_history_panel);historyScroll=findViewById(R.id.s_history_scroll);historyChips=findViewById(R.id.s_history_chips);
            keyboardLayout=findViewById(R.id.s_keyboard_layout);specialKeysLayout=findViewById(R.id.s_keyboard_special);
            langUyTab=findViewById(R.id.s_lang_uy);langEnTab=findViewById(R.id.s_lang_en);closePanelButton=findViewById(R.id.s_extra_button);
            langUyTab.setOnClickListener(new SearchClickListener(this,9));
            langEnTab.setOnClickListener(new SearchClickListener(this,10));
            closePanelButton.setOnClickListener(new SearchClickListener(this,1));
            UiHelper.makeFocusable(langUyTab);UiHelper.makeFocusable(langEnTab);UiHelper.makeFocusable(closePanelButton);
            // These calls need the chip and keyboard containers found above; refreshHistory and
            // rebuildKeyboard use them without null checks.
            refreshHistory();rebuildKeyboard();
            // Cleared before adding, so the row holds exactly the four special keys: space,
            // backspace, clear and search.
            specialKeysLayout.removeAllViews();
            specialKeysLayout.addView(createKeyButton(UiHelper.translate("␣ 空格"),14,new SearchClickListener(this,3),2.5f,R.drawable.ic_btn_bg,ContextCompat.getColor(this, R.color.key_text)));
            specialKeysLayout.addView(createKeyButton("⌫",17,new SearchClickListener(this,4),1,R.drawable.ic_btn_bg,ContextCompat.getColor(this, R.color.key_text)));
            specialKeysLayout.addView(createKeyButton("✕",15,new SearchClickListener(this,5),1,R.drawable.ic_btn_bg,ContextCompat.getColor(this, R.color.key_text)));
            specialKeysLayout.addView(createKeyButton(UiHelper.translate("🔍 搜索"),14,new SearchClickListener(this,6),1.5f,R.drawable.ic_btn_bg_focus,ContextCompat.getColor(this, R.color.accent)));
            resultsList.postDelayed(new SearchTask(this,0),200);
        }
    }

    public final void styleTab(TextView btn, boolean active) {
        btn.setBackgroundResource(active ? R.drawable.ic_btn_bg_focus : R.drawable.ic_btn_bg);
        btn.setTextColor(ContextCompat.getColor(this, active ? R.color.accent : R.color.text));
    }

    /**
     * Exactly one tab is styled active, since searchType matches at most one of the three strings.
     */
    public final void updateTypeTabs() {
        styleTab(movieTab, "movie".equals(searchType));
        styleTab(novelTab, "novel".equals(searchType));
        styleTab(shortTab, "short".equals(searchType));
    }

    public final void submitSearch() {
        // Whitespace-only input counts as empty and shows a toast without searching.
        String kw = searchInput.getText().toString().trim();
        if (kw.isEmpty()) {
            UiHelper.showToast(UiHelper.translate("请输入搜索词"));
            return;
        }
        keyword = kw;
        // Moves the keyword to the front without duplicates: history [a, b, c] plus a search for b
        // gives [b, a, c].
        searchHistory.remove(kw);searchHistory.add(0,kw);while(searchHistory.size()>MAX_SEARCH_HISTORY_SIZE)searchHistory.remove(searchHistory.size()-1);
        // Joined with '\n' to match the split in onCreate; a keyword is trimmed and holds no
        // newline typed on one line.
        StringBuilder joined=new StringBuilder();for(int i=0;i<searchHistory.size();i++){if(i>0)joined.append('\n');joined.append(searchHistory.get(i));}
        getSharedPreferences(SEARCH_PREF_NAME,MODE_PRIVATE).edit().putString(SEARCH_HISTORY_KEY,joined.toString()).apply();
        // Only on TV, where the chip views exist.
        if(historyPanel!=null)refreshHistory();
        requestSearch(false);
        handler.removeCallbacks(hidePanelTask);
    }

    /**
     * An empty history hides the scroll row. Otherwise the clear chip comes first, then keywords
     * in history order, most recent first.
     */
    public final void refreshHistory(){historyChips.removeAllViews();if(searchHistory.isEmpty()){historyScroll.setVisibility(View.GONE);return;}historyScroll.setVisibility(View.VISIBLE);TextView clear=createHistoryChip(UiHelper.translate("🗑 清除记录"));clear.setOnClickListener(new SearchClickListener(this,2));historyChips.addView(clear);for(String kw:searchHistory){TextView chip=createHistoryChip(kw);chip.setOnClickListener(new SuggestionClickListener(this,kw,0));historyChips.addView(chip);}}
    /**
     * The "uy" layout has four rows of 8, 8, 8 and 6 letters at size 19. The other layout has
     * digits, then three letter rows ending with a hyphen, at size 15. Each key uses
     * SuggestionClickListener with its own label.
     */
    public final void rebuildKeyboard(){keyboardLayout.removeAllViews();String[][]rows="uy".equals(language)?new String[][]{{"ئ","ا","ە","ب","پ","ت","ج","چ"},{"خ","د","ر","ز","ژ","س","ش","غ"},{"ف","ق","ك","گ","ل","م","ن","ھ"},{"و","ۇ","ۋ","ې","ي","ى"}}:new String[][]{{"1","2","3","4","5","6","7","8","9","0"},{"q","w","e","r","t","y","u","i","o","p"},{"a","s","d","f","g","h","j","k","l"},{"z","x","c","v","b","n","m","-"}};for(String[]row:rows){LinearLayout line=new LinearLayout(this);line.setOrientation(LinearLayout.HORIZONTAL);for(String key:row)line.addView(createKeyButton(key,"uy".equals(language)?19:15,new SuggestionClickListener(this,key,1),1,R.drawable.ic_btn_bg,ContextCompat.getColor(this, R.color.key_text)));keyboardLayout.addView(line);}}
    /**
     * Returns early when the language is unchanged. Otherwise it restyles both tabs, rebuilds the
     * keys and moves focus to the first new key, because the focused old key was removed.
     */
    public final void setLanguage(String lang){if(language.equals(lang))return;language=lang;langUyTab.setBackgroundResource("uy".equals(lang)?R.drawable.ic_btn_bg_focus:R.drawable.ic_btn_bg);langUyTab.setTextColor(ContextCompat.getColor(this, "uy".equals(lang)?R.color.accent:R.color.text));langEnTab.setBackgroundResource("en".equals(lang)?R.drawable.ic_btn_bg_focus:R.drawable.ic_btn_bg);langEnTab.setTextColor(ContextCompat.getColor(this, "en".equals(lang)?R.color.accent:R.color.text));rebuildKeyboard();View first=findFocusableView(keyboardLayout);if(first!=null)first.requestFocus();}

    public final void requestSearch(final boolean appendMode) {
        // Also skips when no keyword has been submitted yet.
        if (loading) return;
        if (keyword.isEmpty()) return;
        loading = true;
        JSONObject query = new JSONObject();
        try {
            query.put("type",     searchType);
            query.put("kw",       keyword);
            // A fresh search always asks for page 1; with 24 results per page, appending after
            // page 2 requests page 3.
            query.put("page",     appendMode ? page + 1 : 1);
            query.put("per",      24);
        } catch (Exception err) { /* ignore */ }
        // appendMode is passed to the handler so the reply can tell a new search from a further
        // page.
        ApiClient.getAsync("search", query, false, new ListResponseHandler(this, appendMode, 3));
    }
}
