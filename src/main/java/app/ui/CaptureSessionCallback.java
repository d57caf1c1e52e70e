/*
 * Second camera2 step. When the session is configured, it starts a repeating preview request that
 * feeds both the on-screen preview and the ImageReader used for code scanning. The session was
 * created with cameraHandler, so these callbacks run on that handler's thread. For that reason,
 * every view update is handed to the UI thread as a CameraStatusTask.
 */
package app.ui;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

public final class CaptureSessionCallback extends CameraCaptureSession.StateCallback {

    /**
     * Links back to the activity. The surfaces are the ones built in CameraOpenCallback.onOpened
     * and listed when the session was created.
     */
    public final CameraOpenCallback owner;
    public final Surface previewSurface;
    public final Surface captureSurface;

    public CaptureSessionCallback(CameraOpenCallback owner, Surface previewSurface, Surface captureSurface) {
        this.owner = owner;
        this.previewSurface = previewSurface;
        this.captureSurface = captureSurface;
    }

    @Override
    public final void onConfigured(CameraCaptureSession session) {
        // Stored before the request is built, so the activity holds the session even if the steps
        // below throw.
        owner.activity.captureSession = session;
        try {
            CaptureRequest.Builder requestBuilder =
                owner.activity.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(previewSurface);
            // Targeting the reader surface as well means every repeating frame is also delivered
            // to the ImageReader for decoding.
            requestBuilder.addTarget(captureSurface);
            // Continuous-video autofocus keeps refocusing on its own, without the trigger a
            // repeating request never sends.
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            owner.activity.captureSession.setRepeatingRequest(
                requestBuilder.build(), null, owner.activity.cameraHandler);
            owner.activity.runOnUiThread(new CameraStatusTask(this, 0));
            // The transform update runs through a post on the TextureView, queued after the status
            // text change.
            owner.activity.textureView.post(new CameraStatusTask(this, 1));
        } catch (Exception e) {
            owner.activity.runOnUiThread(new CameraStatusTask(this, 2));
        }
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession session) {
        owner.activity.runOnUiThread(new CameraStatusTask(this, 3));
    }
}
