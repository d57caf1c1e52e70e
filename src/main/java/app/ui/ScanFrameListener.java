/*
 * Feeds camera frames from the ImageReader to the activity's code decoder, at most about six
 * frames per second. Any decoded text is handed to the UI thread as a CastTask with kind 7. Frames
 * are ignored while paired or in manual mode.
 */
package app.ui;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;

import com.peltarel.app.ScanPairActivity;

public final class ScanFrameListener implements ImageReader.OnImageAvailableListener {

    public final ScanPairActivity activity;

    public ScanFrameListener(ScanPairActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageAvailable(ImageReader imageReader) {
        if (activity.paired) {
            return;
        }
        if (activity.manualMode) {
            return;
        }
        long now = System.currentTimeMillis();
        // A frame arriving within 160 ms of the last processed one is dropped without being
        // acquired. After a frame at t=1000, one at 1100 is skipped and one at 1170 is processed,
        // and acquireLatestImage then discards older queued frames.
        if (now - activity.lastFrameTime < 160L) {
            return;
        }
        // The timestamp is updated before decoding, so a failed or empty decode still counts
        // toward the throttle.
        activity.lastFrameTime = now;
        Image image = null;
        try {
            image = imageReader.acquireLatestImage();
            if (image == null) {
                return;
            }
            // Only YUV_420_888 images are passed to decodeFrame.
            if (image.getFormat() != ImageFormat.YUV_420_888) {
                return;
            }
            String decoded = activity.decodeFrame(image);
            if (decoded != null && !decoded.isEmpty()) {
                activity.runOnUiThread(new CastTask(activity, 7, decoded));
            }
        } catch (Exception ignored) {
        } finally {
            // Closing in finally returns the buffer to the reader on every path, including early
            // returns and exceptions. Without it, the reader would run out of images to acquire.
            if (image != null) {
                image.close();
            }
        }
    }
}
