/*
 * Lists the current title's episodes as plain text rows in the player. count is fixed when the
 * adapter is built, while row data is read from activity.pendingPlay.eps at bind time. A rebind
 * therefore reflects the current episode without recreating the adapter. Each bind attaches a
 * fresh EpisodeClickListener carrying that row's position, lock flag and JSON.
 */
package app.ui;

import android.view.ViewGroup;
import androidx.core.content.ContextCompat;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltarel.app.R;
import com.peltarel.app.VideoPlayerActivity;

import org.json.JSONObject;


public final class EpisodeAdapter2 extends RecyclerView.Adapter {

    public final VideoPlayerActivity activity;
    public final int count;

    public EpisodeAdapter2(VideoPlayerActivity activity, int count) {
        this.activity = activity;
        this.count = count;
    }

    @Override
    public final int getItemCount() {
        return count;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are built in code rather than inflated. The holder's titleView is set to the row
        // itself because TitleHolder's constructor leaves it null.
        TextView row = new TextView(activity);
        row.setTextSize(13);
        row.setTextColor(ContextCompat.getColor(activity, R.color.onLight));
        row.setPadding(UiHelper.dp(12.0F), UiHelper.dp(10.0F), UiHelper.dp(12.0F), UiHelper.dp(10.0F));
        row.setLayoutParams(new RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        UiHelper.makeFocusable(row);
        TitleHolder holder = new TitleHolder(row);
        holder.titleView = row;
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TitleHolder titleHolder = (TitleHolder) holder;
        VideoPlayerActivity activity = this.activity;
        // optJSONObject yields null for a missing or non-object entry. Such a row shows only its
        // number, for example "4. ", and is treated as unlocked.
        JSONObject episode = activity.pendingPlay.eps.optJSONObject(position);
        boolean locked = episode != null && episode.optBoolean("locked");
        titleHolder.titleView.setText((position + 1) + ". " + (episode != null ? episode.optString("title", "") : ""));
        // Locked takes priority over current, so a locked episode that is also pendingPlay.ep
        // still shows vipColor. The current unlocked episode gets accent, and every other row gets
        // onLight.
        int colorRes = locked ? R.color.vipColor : position == activity.pendingPlay.ep ? R.color.accent : R.color.onLight;
        titleHolder.titleView.setTextColor(ContextCompat.getColor(activity, colorRes));
        // The listener is replaced on every bind, so a recycled row never keeps an earlier
        // position's listener.
        titleHolder.titleView.setOnClickListener(new EpisodeClickListener(this, locked, position, episode));
    }
}
