/*
 * Click handler whose mode picks one of four actions on loosely typed target, value and extra
 * fields. Modes 0 and 1 open the detail unlock dialog for an episode and position. Mode 2 stores a
 * skipped version code and dismisses a dialog. Any other mode selects a tab. Each branch casts
 * target and extra to the types it expects.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.peltarel.app.DetailActivity;

import org.json.JSONObject;

public final class ValueClickListener implements View.OnClickListener {

    public final int mode;
    public final Object target;
    public final int value;
    public final Object extra;

    /**
     * The parameter order differs from the second constructor: value, mode, target, extra.
     */
    public ValueClickListener(int value, int mode, Object target, Object extra) {
        this.mode = mode;
        this.target = target;
        this.value = value;
        this.extra = extra;
    }
    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        Object target = this.target;
        int value = this.value;
        Object extra = this.extra;
        switch (mode) {
            case 0:
                DetailActivity.showUnlockDialog(((EpisodeAdapter) target).activity, (JSONObject) extra, value);
                return;
            case 1:
                DetailActivity.showUnlockDialog(((EpisodeAdapter) target).activity, (JSONObject) extra, value);
                return;
            case 2:
                // Remember the skipped update version
                Context context = (Activity) target;
                int versionCode = value;
                try {
                    // apply writes in the background. A failure here is ignored, and the dismiss
                    // and toast still run.
                    context.getSharedPreferences("esel_update", Context.MODE_PRIVATE)
                            .edit().putInt("skip_version_code", versionCode).apply();
                } catch (Exception ignored) {}
                ((Dialog) extra).dismiss();
                UiHelper.showToast(UiHelper.translate("\u5df2\u8df3\u8fc7\u8be5\u7248\u672c\uff0c\u53ef\u5728\u300c\u6211\u7684\u2192\u68c0\u67e5\u66f4\u65b0\u300d\u4e2d\u518d\u6b21\u67e5\u770b"));
                return;
            default:
                // target is an array whose first slot may still be null, in which case the click
                // does nothing.
                TabIndicator tab = ((TabIndicator[]) target)[0];
                if (tab != null) tab.selectTab((Context) extra, value);
        }
    }

    /**
     * The constructor EpisodeAdapter uses: the adapter is the target, the episode is the extra and
     * the position is the value.
     */
    public ValueClickListener(RecyclerView.Adapter adapter, JSONObject episode, int position, int mode) {
        this.mode = mode;
        this.target = adapter;
        this.extra = episode;
        this.value = position;
    }
}
