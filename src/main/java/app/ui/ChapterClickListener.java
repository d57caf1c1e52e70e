/*
 * Handles a tap on one row of the episode list. A tap on the episode that the playback service
 * reports as current does nothing, a locked row opens a members-only prompt, and any other row
 * asks PlaybackService to jump to that position through a JUMP intent. The position and locked
 * state are captured when the adapter binds the row.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.peltarel.app.AudioPlayerActivity;
import com.peltarel.app.PlaybackService;
import com.peltarel.app.R;

/**
 * 剧集列表 Item 点击处理 —— 锁集弹会员提示，已解锁跳播
 */
public final class ChapterClickListener implements View.OnClickListener {
    public final EpisodeListAdapter adapter; public final int position; public final boolean locked;
    public ChapterClickListener(EpisodeListAdapter adapter, int position, boolean locked) { this.adapter = adapter; this.position=position; this.locked=locked; }
    @Override public void onClick(View v) {
        EpisodeListAdapter listAdapter = adapter;
            PlaybackService service = PlaybackService.instance;
            // With no running service the current index is taken as 0, so a tap on the first row
            // is then ignored.
            int playingIndex = service == null ? 0 : service.episodeIndex;
            int pos = position;
            boolean isLocked = locked;
            if (pos != playingIndex) {
            AudioPlayerActivity host = (AudioPlayerActivity) listAdapter.host;
            if (isLocked) {
                AlertDialog.Builder builder = new AlertDialog.Builder(host, R.style.AlertTheme)
                        .setTitle(UiHelper.translate("会员专享"));
                builder.setMessage(UiHelper.translate("该章节为会员专享内容，开通会员后可收听全部章节。"));
                builder.setPositiveButton(UiHelper.translate("去开通会员"), new DialogClickListener(listAdapter, 1));
                builder.setNegativeButton(UiHelper.translate("取消"), null);
                builder.show();
            } else {
                // The target index travels as the "target" extra, and the host starts the service
                // with it rather than switching episodes itself.
                Intent intent = new Intent(host, PlaybackService.class)
                        .setAction("com.peltarel.app.JUMP").putExtra("target", pos);
                host.startService(intent);
            }
        }
    }
}
