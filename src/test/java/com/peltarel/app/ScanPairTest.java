/*
 * Tests the phone side of TV pairing, where a pair code is confirmed either by typing its six
 * digits or by decoding the TV's QR with ZXing from camera frames. Each test creates a pair as the
 * TV through "pair_create", then drives ScanPairActivity and watches the server's pair status move
 * from pending to approved. ShadowCameraFrame makes every ImageReader image return the static
 * frameY buffer, so the camera test paints a QR into that buffer and then posts a frame to the
 * reader's surface. The last test covers a logged-out phone, where confirming starts LoginActivity
 * for a result and a RESULT_OK return finishes the pairing.
 */
package com.peltarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.View;

import app.ui.ApiClient;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.ByteBuffer;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/** Scan to pair on the phone (camera + ZXing, or 6 typed digits), pair_confirm. */
@Config(shadows = ScanPairTest.ShadowCameraFrame.class)
public class ScanPairTest extends AppTest {
    /**
     * The frame size matches the single YUV output size registered for the fake camera.
     */
    static final int W = 640, H = 480;
    /**
     * frameY holds one luma byte per pixel, 640 × 480 = 307200 bytes; it is static so the shadow
     * can read it, and it keeps its contents across tests.
     */
    static byte[] frameY = new byte[W * H];

    /** The camera's part: the frame the ImageReader hands out carries the Y plane the test put there. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class ShadowCameraFrame extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * Only a Y plane is returned; with row stride W and pixel stride 1, pixel (x, y) sits at
         * index y * W + x.
         */
        @Implementation protected Image.Plane[] getPlanes() {
            return new Image.Plane[] {new Image.Plane() {
                @Override public int getRowStride() { return W; }
                @Override public int getPixelStride() { return 1; }
                // A new wrapper on each call starts at position 0 and is backed by frameY, so
                // whatever the test wrote is what the decoder reads.
                @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(frameY); }
            }};
        }
    }

    /**
     * The pair is created without authentication, as the TV would create it.
     */
    static String newPairCode() throws Exception {
        return ApiClient.request("pair_create", new JSONObject().put("device", "tv"), false).getString("code");
    }

    static String pairStatus(String code) {
        // Throws NullPointerException if the server has no pair under that code.
        return server.state.pairs.get(code).status;
    }

    static void type(ScanPairActivity a, String code) {
        // Fills the six boxes one character each; a code shorter than six characters throws
        // StringIndexOutOfBoundsException.
        for (int i = 0; i < 6; i++) a.codeInputs[i].setText(code.substring(i, i + 1));
        // Runs main-looper work scheduled in the next 150 ms before the caller checks results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    @Test
    public void typedCodeConfirmsAfterCameraDenied() throws Exception {
        login("10001");
        String code = newPairCode();
        ScanPairActivity a = Robolectric.buildActivity(ScanPairActivity.class).setup().get();
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        // The activity asks for the camera permission on start with request code 901.
        assertEquals(901, req.requestCode);
        // Denying it must reveal the manual input panel.
        a.onRequestPermissionsResult(901, req.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, a.inputPanel.getVisibility());

        type(a, code);
        waitUntil(() -> a.successPanel.getVisibility() == View.VISIBLE);
        assertEquals("已登录：小明", a.successText.getText().toString());
        assertEquals("approved", pairStatus(code));
    }

    @Test
    public void cameraFrameWithQrIsDecodedAndConfirmed() throws Exception {
        login("10002");
        String code = newPairCode();
        Application app = RuntimeEnvironment.getApplication();
        // Granting the camera permission and registering a back camera with a 640 × 480 YUV size
        // lets the activity open a camera without prompting.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics sc = Shadow.extract(chars);
        sc.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        sc.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        sc.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
            StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.YUV_420_888, new Size(W, H)).build());
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", chars);

        ScanPairActivity a = Robolectric.buildActivity(ScanPairActivity.class).setup().get();
        // The preview surface comes up (the device's part), then the camera opens and the session starts.
        a.textureView.setSurfaceTexture(new SurfaceTexture(0));
        // The preview gets no surface by itself here, so the test attaches one and calls the
        // listener, which opens the camera and starts the session.
        a.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(a.textureView.getSurfaceTexture(), W, H);
        // This status text appears once the capture session is running.
        waitUntil(() -> "对准电视上的二维码".equals(a.statusText.getText().toString()));

        // A grey-scale frame with the TV's QR in the middle.
        BitMatrix qr = new QRCodeWriter().encode(ApiClient.getBaseUrl() + "/pair.html?code=" + code, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // The 300 × 300 QR is centred: (640 − 300) / 2 = 170 across and (480 − 300) / 2 =
                // 90 down.
                int qx = x - 170, qy = y - 90;
                boolean dark = qx >= 0 && qy >= 0 && qx < 300 && qy < 300 && qr.get(qx, qy);
                // Dark modules become 0 and everything else 255, giving a pure black-and-white
                // luma frame.
                frameY[y * W + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Locking and posting a canvas on the reader's surface makes the ImageReader produce an
        // image, whose planes come from ShadowCameraFrame.
        Surface readerSurface = a.imageReader.getSurface();
        Canvas canvas = readerSurface.lockCanvas(null);
        readerSurface.unlockCanvasAndPost(canvas);

        waitUntil(() -> a.successPanel.getVisibility() == View.VISIBLE);
        assertEquals("识别成功：配对码 " + code, a.statusText.getText().toString());
        assertEquals("approved", pairStatus(code));
    }

    @Test
    public void needLoginOpensLoginForResultThenConfirms() throws Exception {
        String code = newPairCode();
        ScanPairActivity a = Robolectric.buildActivity(ScanPairActivity.class).setup().get();
        // Switching to typed mode skips the camera, and no user is logged in.
        a.toggleModeText.performClick();
        type(a, code);
        // The server refuses confirmation without login, and the activity shows this message.
        waitUntil(() -> "请先登录 App 后再确认".equals(a.messageText.getText().toString()));
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        // The camera permission request may be queued first under 901; it is skipped so the login
        // launch is read.
        if (login.requestCode == 901) login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(902, login.requestCode);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Nothing is approved until a user logs in.
        assertEquals("pending", pairStatus(code));

        // Logging in before delivering the result means the activity's retry carries a token.
        login("10003");
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        waitUntil(() -> a.successPanel.getVisibility() == View.VISIBLE);
        assertTrue(a.successText.getText().toString().startsWith("已登录："));
        assertEquals("approved", pairStatus(code));
    }
}
