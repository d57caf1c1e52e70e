/*
 * Handles the camera2 open step for the pairing scanner. When the device opens, it is stored on
 * the activity and a capture session is requested over two outputs: the TextureView preview and
 * the activity's ImageReader. Session progress continues in CaptureSessionCallback on
 * cameraHandler. Errors close the device, clear the activity's reference and post a
 * CameraErrorTask to the UI thread.
 */
package app.ui;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraDevice;
import android.view.Surface;

import com.peltarel.app.ScanPairActivity;

import java.util.Arrays;

public final class CameraOpenCallback extends CameraDevice.StateCallback {

    public final ScanPairActivity activity;

    public CameraOpenCallback(ScanPairActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOpened(CameraDevice device) {
        activity.cameraDevice = device;
        try {
            SurfaceTexture texture = activity.textureView.getSurfaceTexture();
            // The preview buffer is sized to previewSize before being wrapped in a Surface, so the
            // preview stream is produced at that size rather than the view's own size.
            texture.setDefaultBufferSize(activity.previewSize.getWidth(),
                    activity.previewSize.getHeight());
            Surface previewSurface = new Surface(texture);
            Surface captureSurface = activity.imageReader.getSurface();
            CaptureSessionCallback sessionCallback =
                    new CaptureSessionCallback(this, previewSurface, captureSurface);
            // Both surfaces must be listed here because the repeating request built in
            // CaptureSessionCallback targets both. A request cannot target a surface the session
            // was not created with.
            activity.cameraDevice.createCaptureSession(
                Arrays.asList(previewSurface, captureSurface),
                sessionCallback, activity.cameraHandler);
        } catch (Exception e) {
            // Any exception in the steps above shows the kind-0 message on the UI thread. This
            // includes a null texture or a camera access error.
            activity.runOnUiThread(new CameraErrorTask(this, 0));
        }
    }

    @Override
    public final void onDisconnected(CameraDevice device) {
        device.close();
        activity.cameraDevice = null;
    }

    @Override
    public final void onError(CameraDevice device, int error) {
        // Closing the device first frees the camera. Nulling the field keeps later code from using
        // a dead device.
        device.close();
        activity.cameraDevice = null;
        activity.runOnUiThread(new CameraErrorTask(this, 1));
    }
}
