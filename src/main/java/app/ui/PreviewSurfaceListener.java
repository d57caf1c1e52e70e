/*
 * Ties the scanner's camera lifecycle to the preview TextureView. The camera is opened only once
 * the view's surface exists, and the preview transform is recomputed whenever that surface changes
 * size.
 */
package app.ui;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.peltarel.app.ScanPairActivity;

public final class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {

    public final ScanPairActivity activity;

    public PreviewSurfaceListener(ScanPairActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        activity.openCamera();
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        ScanPairActivity.configureTransform(activity);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself. No camera
        // teardown happens here.
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {}
}
