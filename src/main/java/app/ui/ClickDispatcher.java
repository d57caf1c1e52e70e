/*
 * Click handler whose action depends on kind: three kinds switch the category filter of a list
 * screen, one opens a movie detail screen, and one changes the UI language. The category kinds
 * share one sequence: skip if the id is already active, store the id, set page to 1, empty the
 * adapter, restyle every tag in the bar, then reload and scroll to the top. Tag restyling assumes
 * index 0 is the id-0 tag and that later tags follow the categories array in order, as
 * CategoryCallback builds them for the category screen. A kind outside 0 to 4 does nothing.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.peltarel.app.CategoryActivity;
import com.peltarel.app.DetailActivity;
import com.peltarel.app.NovelActivity;
import com.peltarel.app.R;
import com.peltarel.app.RankActivity;
import com.peltarel.app.SettingsActivity;
import com.peltarel.app.ShortDramaActivity;
import com.peltarel.app.SplashActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * kind picks the target cast: 0 category, 1 novel, 2 rank, 3 settings, 4 short drama.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    /**
     * value holds the category id, the movie id or the language choice, depending on kind.
     */
    public final int value;
    /**
     * target must be the activity class that kind casts to, or onClick throws ClassCastException.
     */
    public final Object target;

    /**
     * The argument order is value, kind, target; swapping the first two still compiles but routes
     * the click wrongly.
     */
    public ClickDispatcher(int value, int kind, Object target) {
        this.kind = kind;
        this.value = value;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int value = this.value;
        Object target = this.target;

        switch (kind) {
            case 0: {
                CategoryActivity activity = (CategoryActivity) target;
                // Clicking the category that is already active does nothing, so it never triggers
                // a duplicate reload.
                if (activity.categoryId != value) {
                    activity.categoryId = value;
                    activity.page = 1;
                    ((ArrayList) activity.categoryAdapter.items).clear();
                    activity.categoryAdapter.notifyDataSetChanged();

                    for (int i = 0; i < activity.tagContainer.getChildCount(); i++) {
                        TextView tag = (TextView) activity.tagContainer.getChildAt(i);
                        // Index 0 is the id-0 tag; a value that is not found in categories also
                        // falls back to it.
                        int selectedTag = 0;
                        if (value != 0 && activity.categories != null) {
                            for (int idx = 0; idx < activity.categories.length(); idx++) {
                                JSONObject item = activity.categories.optJSONObject(idx);
                                if (item != null && item.optInt("id") == value) {
                                    // The +1 skips the id-0 tag: with categories [{id:5},{id:9}]
                                    // and value 9, idx is 1, so tag 2 is highlighted.
                                    selectedTag = idx + 1;
                                    break;
                                }
                            }
                        }
                        boolean selected = (i == selectedTag);
                        // The selected tag gets the first drawable and color ids of each pair, and
                        // every other tag gets the second.
                        tag.setBackgroundResource(selected ? 2131230879 : 2131230878);
                        tag.setTextColor(ContextCompat.getColor(activity, selected ? 2131099681 : 2131099729));
                    }

                    // categoryId and page already hold their new values when the reload starts.
                    activity.loadMovies(false);
                    ((NestedScrollView) activity.findViewById(R.id.scroll_container)).scrollTo(0, 0);
                }
                return;
            }
            case 1: {
                NovelActivity activity = (NovelActivity) target;
                // Same flow as kind 0, with ids matched against categories.
                if (activity.categoryId != value) {
                    activity.categoryId = value;
                    activity.page = 1;
                    ((ArrayList) activity.adapter.items).clear();
                    activity.adapter.notifyDataSetChanged();

                    for (int i = 0; i < activity.categoryBar.getChildCount(); i++) {
                        TextView tag = (TextView) activity.categoryBar.getChildAt(i);
                        int selectedTag = 0;
                        if (value != 0 && activity.categories != null) {
                            for (int idx = 0; idx < activity.categories.length(); idx++) {
                                JSONObject item = activity.categories.optJSONObject(idx);
                                if (item != null && item.optInt("id") == value) {
                                    selectedTag = idx + 1;
                                    break;
                                }
                            }
                        }
                        boolean selected = (i == selectedTag);
                        tag.setBackgroundResource(selected ? 2131230879 : 2131230878);
                        tag.setTextColor(ContextCompat.getColor(activity, selected ? 2131099681 : 2131099729));
                    }

                    activity.loadNovels(false);
                    ((NestedScrollView) activity.findViewById(R.id.scroll_container)).scrollTo(0, 0);
                }
                return;
            }
            case 2: {
                RankActivity activity = (RankActivity) target;
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("type", "movie");
                // The rank entry's id is passed as an int extra alongside the type "movie".
                intent.putExtra("id", value);
                activity.startActivity(intent);
                return;
            }
            case 3: {
                SettingsActivity activity = (SettingsActivity) target;
                // Picking the language that is already active is a no-op, and no restart happens.
                if (value != UiHelper.langPref) {
                    // The static value changes even if the write below throws, because that
                    // exception is swallowed.
                    UiHelper.langPref = value;
                    try {
                        // Stored under key lang_pref in the private preferences file esel_ui,
                        // using apply so the write does not block the click.
                        UiHelper.appContext.getSharedPreferences("esel_ui", 0)
                                .edit()
                                .putInt("lang_pref", value)
                                .apply();
                    } catch (Exception ignored) {
                    }

                    UiHelper.loadLanguage();
                    // Restart from the splash screen so the new language applies everywhere
                    if (!activity.isFinishing()) {
                        Intent intent = new Intent(activity, SplashActivity.class);
                        // The flags clear the existing task, so back navigation cannot return to
                        // screens built before the change.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }
                return;
            }
            case 4: {
                ShortDramaActivity activity = (ShortDramaActivity) target;
                // Same flow as kind 0, with ids matched against categories.
                if (activity.categoryId != value) {
                    activity.categoryId = value;
                    activity.page = 1;
                    ((ArrayList) activity.dramaAdapter.items).clear();
                    activity.dramaAdapter.notifyDataSetChanged();

                    for (int i = 0; i < activity.categoryBar.getChildCount(); i++) {
                        TextView tag = (TextView) activity.categoryBar.getChildAt(i);
                        int selectedTag = 0;
                        if (value != 0 && activity.categories != null) {
                            for (int idx = 0; idx < activity.categories.length(); idx++) {
                                JSONObject item = activity.categories.optJSONObject(idx);
                                if (item != null && item.optInt("id") == value) {
                                    selectedTag = idx + 1;
                                    break;
                                }
                            }
                        }
                        boolean selected = (i == selectedTag);
                        tag.setBackgroundResource(selected ? 2131230879 : 2131230878);
                        tag.setTextColor(ContextCompat.getColor(activity, selected ? 2131099681 : 2131099729));
                    }

                    activity.loadDramas(false);
                    ((NestedScrollView) activity.findViewById(R.id.scroll_container)).scrollTo(0, 0);
                }
                return;
            }
        }
    }
}
