/*
 * Handles the two invite actions, chosen by the mode passed at construction. Mode 0 renders a
 * poster bitmap from the user's nickname, the activity's invite code and the invite URL. It shows
 * the poster in a cancelable dialog whose save and share buttons pass the bitmap to
 * ImageSaveShareListener. Any other mode sends a plain-text share through the system chooser. Both
 * read inviteCode from the activity at click time, so they use whatever code the response handler
 * stored.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.peltarel.app.InviteActivity;

public final class InviteShareListener implements View.OnClickListener {
    private final InviteActivity activity;
    private final int type;

    /**
     * inviteUrl is the invite URL the response handler built. It goes onto the poster and at the
     * end of the shared message.
     */
    public InviteShareListener(InviteActivity inviteActivity, String inviteUrl, int type) {
        this.type = type;
        this.activity = inviteActivity;
        this.inviteUrl = inviteUrl;
    }

    private final String inviteUrl;

    @Override
    public final void onClick(View view) {
        InviteActivity inviteActivity = this.activity;
        String inviteUrl = this.inviteUrl;
        switch (this.type) {
            case 0:
                String nickname = UiHelper.getNickname();
                String inviteCode = inviteActivity.inviteCode;
                // The poster is skipped when the activity is finishing, so no dialog is shown on a
                // closing window and the click does nothing.
                if (!inviteActivity.isFinishing()) {
                    // Any exception from rendering or dialog setup is caught, and the click ends
                    // with no message.
                    try {
                        Bitmap poster = UiHelper.createPosterBitmap(nickname, inviteCode, inviteUrl);
                        // A null poster ends with a toast and no dialog.
                        if (poster == null) {
                            UiHelper.showToast(UiHelper.translate("海报生成失败，请重试"));
                        } else {
                            LinearLayout content = new LinearLayout(inviteActivity);
                            content.setOrientation(1);
                            int padding = UiHelper.dp(18.0f);
                            content.setPadding(padding, padding, padding, padding);
                            ScrollView scrollView = new ScrollView(inviteActivity);
                            ImageView imageView = new ImageView(inviteActivity);
                            imageView.setImageBitmap(poster);
                            imageView.setAdjustViewBounds(true);
                            GradientDrawable posterBackground = new GradientDrawable();
                            posterBackground.setColor(-1);
                            posterBackground.setCornerRadius(UiHelper.dp(14.0f));
                            imageView.setBackground(posterBackground);
                            scrollView.addView(imageView);
                            // Height 0 with weight 1 lets the scrolling poster fill the dialog
                            // space above the button row. A tall poster then scrolls instead of
                            // pushing the buttons out of view.
                            content.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                            LinearLayout buttonRow = new LinearLayout(inviteActivity);
                            buttonRow.setOrientation(0);
                            int margin = UiHelper.dp(8.0f);
                            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                            ((ViewGroup.MarginLayoutParams) buttonParams).setMargins(margin, UiHelper.dp(12.0f), margin, 0);
                            View saveButton = UiHelper.createButton(inviteActivity, UiHelper.translate("💾 保存到相册"), -13730570);
                            View shareButton = UiHelper.createButton(inviteActivity, UiHelper.translate("📤 分享给好友"), -9675545);
                            buttonRow.addView(saveButton, buttonParams);
                            buttonRow.addView(shareButton, buttonParams);
                            content.addView(buttonRow);
                            Dialog dialog = UiHelper.createDialog(inviteActivity, content);
                            dialog.setCancelable(true);
                            // The listeners are attached after the dialog is built. Mode 0 saves
                            // the poster and mode 1 shares it, both using the same bitmap.
                            saveButton.setOnClickListener(new ImageSaveShareListener(inviteActivity, poster, 0));
                            shareButton.setOnClickListener(new ImageSaveShareListener(inviteActivity, poster, 1));
                            dialog.show();
                        }
                    } catch (Exception ignored) {
                    }
                }
                return;
            default:
                try {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    // The activity's current code goes in the middle of the message, and inviteUrl
                    // is placed last in the shared text.
                    intent.putExtra("android.intent.extra.TEXT", UiHelper.translate("邀请你加入 Esel 影视！用我的邀请码 ") + inviteActivity.inviteCode + UiHelper.translate(" 注册，我们都能得会员和金币：") + inviteUrl);
                    // createChooser lets the user pick the target app, and if starting it throws,
                    // the exception is swallowed.
                    inviteActivity.startActivity(Intent.createChooser(intent, UiHelper.translate("分享好友")));
                } catch (Exception ignored) {
                }
                return;
        }
    }
}
