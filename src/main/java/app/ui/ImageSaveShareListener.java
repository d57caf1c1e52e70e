/*
 * Handles the invite poster and share QR buttons by mode. Mode 0 saves the bitmap under an invite
 * name, mode 1 writes it to a PNG and opens a share chooser, and any other value saves it under a
 * share name after a null check. Saving goes through UiHelper.saveBitmap, and sharing exposes the
 * file through the app's FileProvider.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

public final class ImageSaveShareListener implements View.OnClickListener {
    public final int mode; public final Activity activity; public final Bitmap bitmap;
    public ImageSaveShareListener(AppCompatActivity activity, Bitmap bitmap, int mode) {
        this.mode = mode; this.activity = activity; this.bitmap = bitmap;
    }
    @Override public void onClick(View v) {
        switch (mode) {
        case 0: { // 保存邀请海报
            UiHelper.saveBitmap(activity, bitmap, "esel_invite");
            break;
        }
        case 1: { // 分享邀请海报
            Activity act = activity; Bitmap bmp = bitmap;
            // Any failure in this block, including a null bitmap or a failed write, ends in the
            // retry toast.
            try {
                File dir = new File(act.getExternalFilesDir(null), "Pictures");
                if (!dir.exists()) dir.mkdirs();
                // A millisecond timestamp in the name gives each share its own file, so files
                // accumulate in the app's external Pictures folder.
                File file = new File(dir, "esel_invite_" + System.currentTimeMillis() + ".png");
                FileOutputStream fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                // The authority is the package name plus ".fileprovider" and must match the app's
                // declared provider; the read-grant flag lets the receiving app open the URI.
                Uri uri = FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                act.startActivity(Intent.createChooser(intent, UiHelper.translate("分享邀请海报")));
            } catch (Exception e) { UiHelper.showToast(UiHelper.translate("分享失败，请重试")); }
            break;
        }
        default: { // 保存分享二维码
            if (bitmap == null) { UiHelper.showToast(UiHelper.translate("二维码生成失败")); return; }
            UiHelper.saveBitmap(activity, bitmap, "esel_share");
            break;
        }
        }
    }
}
