/*
 * Pairs a TV with the signed-in account by a six-digit code, read either from a QR code seen by
 * the back camera or typed into six single-digit boxes. onCreate builds the whole view tree in
 * code, sets up the shared QR reader and then either starts scanning or asks for the camera
 * permission. openCamera prepares a background handler thread, an ImageReader and an open request;
 * decodeFrame turns YUV frames into text, and configureTransform sizes and rotates the preview.
 * Both input routes end in submitPairCode, which sends the code with the login token and uses the
 * submitting and paired flags to block duplicate sends. The camera is closed on pause, on
 * switching to manual entry and on destroy, and restarted from onResume, the permission result or
 * switching back.
 */
package com.peltarel.app;

import androidx.core.app.ActivityCompat;

import keyboard.content.ActionHandler;

import app.ui.CastTask;
import app.ui.CameraOpenCallback;
import app.ui.ClickAction;
import app.ui.BackspaceKeyListener;
import app.ui.CodeInputWatcher;
import app.ui.DeferredTask;
import app.ui.PreviewSurfaceListener;
import app.ui.RoundedOutlineProvider;
import app.ui.ScanFrameListener;
import app.ui.ApiClient;

import static app.ui.UiHelper.dp;
import static app.ui.UiHelper.translate;

import base.BaseActivity;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Size;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps all views, pairing state and Camera2 objects in public fields, so the helper listener and
 * task objects that are built with this activity as an argument can reach them.
 */
public class ScanPairActivity extends BaseActivity {

    public static final int DEFAULT_STATE = 0;

    // UI
    public FrameLayout rootLayout, previewContainer;
    public TextureView textureView;
    public LinearLayout scanPanel, inputPanel, successPanel, contentPanel;
    public TextView statusText, hintText, messageText, toggleModeText;
    public TextView successText, confirmButton, debugText;
    public int layoutUpdateCount = 0;  // 预览布局更新次数，显示在调试文字里
    /**
     * One box per code digit, created and stored in order 0 to 5 in onCreate; readCode joins them
     * in that same order.
     */
    public final EditText[] codeInputs = new EditText[6];
    public View scanLine, scanGlow;

    // 状态
    public boolean manualMode = false;
    public boolean autoSubmitPending = false;
    /**
     * An empty string means nothing is pending, and onActivityResult checks for that before it
     * resubmits.
     */
    public String pendingCode = "";      // 等待登录返回后提交的配对码
    /**
     * Set when a request goes out; while it is true, or once paired is true, submitPairCode sends
     * nothing.
     */
    public boolean submitting = false;
    public boolean paired = false;

    // Camera2
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public ImageReader imageReader;
    public HandlerThread cameraThread;
    public Handler cameraHandler;
    public Size previewSize;
    /**
     * One reader is shared by every frame. Its hints are set once in onCreate, decodeWithState
     * reuses them, and the reader is reset after each failed decode.
     */
    public final MultiFormatReader qrReader = new MultiFormatReader();
    public long lastFrameTime = 0;
    /**
     * Luminance copy of the latest frame, reused across frames and reallocated only when a frame
     * has more pixels than it can hold.
     */
    public byte[] luminanceBuffer = null;
    public int sensorOrientation = 90;   // 传感器安装角，用于预览转正

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Limiting formats to QR and turning on TRY_HARDER makes each attempt slower but misses
        // fewer small or tilted codes.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        qrReader.setHints(hints);

        getWindow().setStatusBarColor(0xFF0B0E1A);
        // The light-status-bar flag exists from API 23 on; clearing it keeps the status icons
        // light against the dark bar color set just above.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        rootLayout = new FrameLayout(this);
        GradientDrawable rootBg = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
            new int[] { 0xFF0B0E1A, 0xFF141A30, 0xFF0B0E1A });
        rootBg.setCornerRadius(dp(0));
        rootLayout.setBackground(rootBg);
        setContentView(rootLayout);

        // 背景光斑
        View glowTop = new View(this);
        GradientDrawable glowTopBg = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] { 0x406C5CE7, 0x006C5CE7 });
        glowTopBg.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        glowTopBg.setGradientRadius(dp(240));
        glowTop.setBackground(glowTopBg);
        rootLayout.addView(glowTop, new FrameLayout.LayoutParams(dp(480), dp(480), Gravity.TOP | Gravity.START));

        View glowBottom = new View(this);
        GradientDrawable glowBottomBg = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] { 0x2EF0A93C, 0x00F0A93C });
        glowBottomBg.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        glowBottomBg.setGradientRadius(dp(210));
        glowBottom.setBackground(glowBottomBg);
        rootLayout.addView(glowBottom, new FrameLayout.LayoutParams(dp(420), dp(420), Gravity.BOTTOM | Gravity.END));

        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        rootLayout.addView(scrollView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(0x0EFFFFFF);
        cardBg.setCornerRadius(dp(22));
        cardBg.setStroke(dp(1), 0x1FFFFFFF);
        card.setBackground(cardBg);
        int pad = dp(20);
        card.setPadding(pad, dp(24), pad, dp(22));
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(dp(16), dp(14), dp(16), dp(18));
        scrollView.addView(card, cardParams);

        // 顶部品牌标题
        LinearLayout titleRow = new LinearLayout(this);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER);

        TextView logo = new TextView(this);
        logo.setText("▶");
        logo.setTextSize(19f);
        logo.setTextColor(Color.WHITE);
        logo.setGravity(Gravity.CENTER);
        logo.setTypeface(null, Typeface.BOLD);
        GradientDrawable logoBg = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
            new int[] { 0xFFF0A93C, 0xFFF5820B });
        logoBg.setCornerRadius(dp(0));
        logo.setBackground(logoBg);
        // 按轮廓裁成圆角
        logo.setClipToOutline(true);
        logo.setOutlineProvider(new RoundedOutlineProvider(3));
        titleRow.addView(logo, new LinearLayout.LayoutParams(dp(40), dp(40)));

        TextView title = new TextView(this);
        title.setText(translate("Esel · 扫一扫登录电视"));
        title.setTextSize(17f);
        title.setTextColor(0xFFEEF1F8);
        title.setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(-2, -2);
        titleLp.leftMargin = dp(10);
        title.setLayoutParams(titleLp);
        titleRow.addView(title);
        card.addView(titleRow, new LinearLayout.LayoutParams(-1, -2));

        // 副标题
        TextView subtitle = new TextView(this);
        subtitle.setText("\u062a\u06d0\u0644\u06d0\u06cb\u0649\u0632\u0648\u0631\u063a\u0627 \u0643\u0648\u062f \u0633\u0649\u0643\u0627\u0646\u0649\u0631\u0644\u0627\u067e \u0643\u0649\u0631\u0649\u0634");
        subtitle.setTextSize(12.5f);
        subtitle.setTextColor(0xFF9AA4C0);
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setPadding(0, dp(6), 0, 0);
        card.addView(subtitle, new LinearLayout.LayoutParams(-1, -2));

        // 内容区
        contentPanel = new LinearLayout(this);
        contentPanel.setOrientation(LinearLayout.VERTICAL);
        card.addView(contentPanel, new LinearLayout.LayoutParams(-1, -2));

        // 扫码面板（相机预览）
        scanPanel = new LinearLayout(this);
        scanPanel.setOrientation(LinearLayout.VERTICAL);
        contentPanel.addView(scanPanel, new LinearLayout.LayoutParams(-1, -2));

        FrameLayout previewFrame = new FrameLayout(this);
        previewContainer = previewFrame;   // 供 configureTransform 取容器宽高
        previewFrame.setBackgroundColor(0xFF05070F);
        // 整体圆角裁剪（相机层也跟着圆角）
        previewFrame.setClipToOutline(true);
        previewFrame.setOutlineProvider(new RoundedOutlineProvider(4));
        GradientDrawable previewFg = new GradientDrawable();
        previewFg.setColor(0x00000000);
        previewFg.setCornerRadius(dp(18));
        previewFg.setStroke(dp(1), 0x24FFFFFF);
        previewFrame.setForeground(previewFg);
        LinearLayout.LayoutParams previewLp = new LinearLayout.LayoutParams(-1, dp(288));
        previewLp.topMargin = dp(16);
        previewFrame.setLayoutParams(previewLp);
        scanPanel.addView(previewFrame);

        // Posting queues the task on the UI thread, so it runs after onCreate returns instead of
        // during view construction.
        previewFrame.post(new DeferredTask(previewFrame, 3));

        textureView = new TextureView(this);
        previewFrame.addView(textureView, new FrameLayout.LayoutParams(-1, -1));

        // 取景框四角
        int corner = dp(26);
        // Each mark is a 32dp stroked box with only its outer corner rounded by 26dp, pinned 12dp
        // in from the two frame edges it touches.
        previewFrame.addView(buildCornerMark(corner, true, true), cornerLayout(true, true));
        previewFrame.addView(buildCornerMark(corner, false, true), cornerLayout(false, true));
        previewFrame.addView(buildCornerMark(corner, true, false), cornerLayout(true, false));
        previewFrame.addView(buildCornerMark(corner, false, false), cornerLayout(false, false));

        // 扫描线的发光带
        scanGlow = new View(this);
        FrameLayout.LayoutParams glowLp = new FrameLayout.LayoutParams(-1, dp(10));
        glowLp.leftMargin = dp(24); glowLp.rightMargin = dp(24); glowLp.topMargin = dp(50);
        GradientDrawable glowBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[] { 0x00FFC53D, 0x4CFFC53D, 0x00FFC53D });
        glowBg.setCornerRadius(dp(5));
        scanGlow.setBackground(glowBg);
        scanGlow.setLayoutParams(glowLp);
        previewFrame.addView(scanGlow);

        // 扫描线
        scanLine = new View(this);
        FrameLayout.LayoutParams lineLp = new FrameLayout.LayoutParams(-1, dp(3));
        lineLp.leftMargin = dp(26); lineLp.rightMargin = dp(26); lineLp.topMargin = dp(53);
        GradientDrawable lineBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0x00FFC53D, 0xFFFFC53D, 0x00FFC53D });
        lineBg.setCornerRadius(dp(1.5f));
        scanLine.setBackground(lineBg);
        scanLine.setLayoutParams(lineLp);
        previewFrame.addView(scanLine);

        previewFrame.post(new CastTask(this, 6, previewFrame));

        View gradient = new View(this);
        gradient.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0x0005070F, 0xD905070F }));
        gradient.setClickable(false);
        // Children added later draw on top, so this dark fade covers the bottom of the preview and
        // the corner marks beneath the status text that follows.
        FrameLayout.LayoutParams gradParams = new FrameLayout.LayoutParams(-1, dp(64), Gravity.BOTTOM);
        previewFrame.addView(gradient, gradParams);

        statusText = new TextView(this);
        statusText.setText(translate("正在打开摄像头…"));
        statusText.setTextSize(12f);
        statusText.setTextColor(0xFFCBD3E6);
        statusText.setGravity(Gravity.CENTER);
        previewFrame.addView(statusText, new FrameLayout.LayoutParams(-1, dp(36), Gravity.BOTTOM));

        // 调试文字（左上角）：版本号 + 预览参数
        debugText = new TextView(this);
        debugText.setTextSize(9.5f);
        debugText.setTextColor(0xFF7CFFB2);
        debugText.setBackgroundColor(0x99000000);
        debugText.setPadding(dp(6), dp(3), dp(6), dp(3));
        debugText.setClickable(false);
        previewFrame.addView(debugText, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.START));

        hintText = new TextView(this);
        // The highlight target is searched for inside the full hint, so both strings go through
        // translate; if the translated target is not found, the hint shows with no color.
        SpannableString scanHint = highlightSubstring(translate("对准电视上的二维码即可自动登录（二维码里含 6 位配对码）"), translate("6 位配对码"));
        hintText.setText(scanHint);
        hintText.setTextSize(12.5f);
        hintText.setTextColor(0xFF9AA4C0);
        hintText.setGravity(Gravity.CENTER);
        hintText.setLineSpacing(dp(3), 1f);
        LinearLayout.LayoutParams hintLp = new LinearLayout.LayoutParams(-1, -2);
        hintLp.topMargin = dp(12);
        hintText.setLayoutParams(hintLp);
        scanPanel.addView(hintText);

        // 手动输入面板
        inputPanel = new LinearLayout(this);
        inputPanel.setOrientation(LinearLayout.VERTICAL);
        inputPanel.setVisibility(View.GONE);
        LinearLayout.LayoutParams inputLp = new LinearLayout.LayoutParams(-1, -2);
        inputLp.topMargin = dp(16);
        inputPanel.setLayoutParams(inputLp);
        contentPanel.addView(inputPanel);

        TextView inputHint = new TextView(this);
        SpannableString inputHintText = highlightSubstring(translate("输入电视上显示的 6 位配对码："), translate("6 位配对码"));
        inputHint.setText(inputHintText);
        inputHint.setTextSize(12.5f);
        inputHint.setTextColor(0xFF9AA4C0);
        inputHint.setGravity(Gravity.CENTER);
        inputPanel.addView(inputHint, new LinearLayout.LayoutParams(-1, -2));

        LinearLayout codeRow = new LinearLayout(this);
        codeRow.setOrientation(LinearLayout.HORIZONTAL);
        codeRow.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(-1, -2);
        rowLp.topMargin = dp(14);
        codeRow.setLayoutParams(rowLp);

        for (int i = 0; i < 6; i++) {
            EditText digitBox = new EditText(this);
            digitBox.setMaxLines(1);
            digitBox.setInputType(InputType.TYPE_CLASS_NUMBER);
            // LengthFilter(1) limits each box to one character; the watcher and the key listener
            // receive the box index i so they can tell the cells apart.
            digitBox.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
            digitBox.setGravity(Gravity.CENTER);
            digitBox.setTextSize(26);
            digitBox.setTextColor(0xFFFFC53D);
            digitBox.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
            digitBox.setBackground(buildCodeBoxBackground(false));
            digitBox.setPadding(0, 0, 0, 0);
            digitBox.setSelectAllOnFocus(true);
            LinearLayout.LayoutParams cellLp = new LinearLayout.LayoutParams(dp(44), dp(58));
            // The outer boxes get no outer margin, so six 44dp boxes with 8dp gaps span 44*6 + 8*5
            // = 304dp.
            cellLp.setMargins(i == 0 ? 0 : dp(4), 0, i == 5 ? 0 : dp(4), 0);
            digitBox.setLayoutParams(cellLp);
            digitBox.addTextChangedListener(new CodeInputWatcher(this, digitBox, i, codeRow));
            digitBox.setOnKeyListener(new BackspaceKeyListener(this, digitBox, i));
            codeRow.addView(digitBox);
            codeInputs[i] = digitBox;
        }
        inputPanel.addView(codeRow);

        confirmButton = new TextView(this);
        confirmButton.setText(translate("确认登录电视"));
        confirmButton.setTextSize(15.5f);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setTypeface(null, Typeface.BOLD);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setLetterSpacing(0.15f);
        GradientDrawable confirmBg = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
            new int[] { 0xFFF0A93C, 0xFFF5820B });
        confirmBg.setCornerRadius(dp(14));
        confirmButton.setBackground(confirmBg);
        LinearLayout.LayoutParams confirmLp = new LinearLayout.LayoutParams(-1, dp(48));
        confirmLp.topMargin = dp(16);
        confirmButton.setLayoutParams(confirmLp);
        confirmButton.setVisibility(View.GONE);
        confirmButton.setOnClickListener(new ClickAction(this, 0));
        contentPanel.addView(confirmButton);

        messageText = new TextView(this);
        messageText.setTextSize(13f);
        messageText.setTextColor(0xFF9AA4C0);
        messageText.setGravity(Gravity.CENTER);
        // The minimum height keeps this row from collapsing when showStatus clears the message to
        // an empty string.
        messageText.setMinHeight(dp(20));
        messageText.setLineSpacing(dp(2), 1f);
        LinearLayout.LayoutParams msgLp = new LinearLayout.LayoutParams(-1, -2);
        msgLp.topMargin = dp(12);
        messageText.setLayoutParams(msgLp);
        contentPanel.addView(messageText);

        toggleModeText = new TextView(this);
        toggleModeText.setText(translate("手动输入配对码"));
        toggleModeText.setTextSize(13f);
        toggleModeText.setTextColor(0xFF7CC4FF);
        toggleModeText.setTypeface(null, Typeface.BOLD);
        toggleModeText.setGravity(Gravity.CENTER);
        toggleModeText.setPadding(0, dp(12), 0, dp(4));
        toggleModeText.setOnClickListener(new ClickAction(this, 1));
        contentPanel.addView(toggleModeText, new LinearLayout.LayoutParams(-1, -2));

        // 成功面板（初始隐藏）
        successPanel = new LinearLayout(this);
        successPanel.setOrientation(LinearLayout.VERTICAL);
        successPanel.setGravity(Gravity.CENTER);
        successPanel.setVisibility(View.GONE);
        card.addView(successPanel, new LinearLayout.LayoutParams(-1, -2));

        TextView checkIcon = new TextView(this);
        checkIcon.setText("✓");
        checkIcon.setTextColor(Color.WHITE);
        checkIcon.setTextSize(30f);
        checkIcon.setTypeface(null, Typeface.BOLD);
        checkIcon.setGravity(Gravity.CENTER);
        GradientDrawable checkBg = new GradientDrawable();
        checkBg.setShape(GradientDrawable.OVAL);
        checkBg.setColors(new int[] { 0xFF22C55E, 0xFF16A34A });
        checkBg.setOrientation(GradientDrawable.Orientation.TL_BR);
        checkIcon.setBackground(checkBg);
        LinearLayout.LayoutParams checkLp = new LinearLayout.LayoutParams(dp(64), dp(64));
        checkLp.topMargin = dp(16);
        checkLp.gravity = Gravity.CENTER_HORIZONTAL;
        checkIcon.setLayoutParams(checkLp);
        successPanel.addView(checkIcon);

        successText = new TextView(this);
        successText.setTextColor(Color.WHITE);
        successText.setTextSize(17f);
        successText.setTypeface(null, Typeface.BOLD);
        successText.setGravity(Gravity.CENTER);
        successText.setPadding(0, dp(14), 0, 0);
        successPanel.addView(successText);

        TextView successHintUyghur = new TextView(this);
        successHintUyghur.setText("\u0643\u0649\u0631\u0649\u0634 \u0645\u06c7\u06cb\u06d5\u067e\u067e\u06d5\u0642\u0649\u064a\u06d5\u062a\u0644\u0649\u0643 \u0628\u0648\u0644\u062f\u0649\u060c \u062a\u06d0\u0644\u06d0\u06cb\u0649\u0632\u0648\u0631\u063a\u0627 \u0642\u0627\u064a\u062a\u0649\u06ad");
        successHintUyghur.setTextSize(12.5f);
        successHintUyghur.setTextColor(0xFF9AA4C0);
        successHintUyghur.setGravity(Gravity.CENTER);
        successHintUyghur.setPadding(0, dp(6), 0, 0);
        successPanel.addView(successHintUyghur);

        TextView successHint = new TextView(this);
        successHint.setText(translate("电视将自动登录该账号，关闭本页即可。"));
        successHint.setTextSize(12.5f);
        successHint.setTextColor(0xFF9AA4C0);
        successHint.setGravity(Gravity.CENTER);
        successHint.setPadding(0, dp(8), 0, 0);
        successPanel.addView(successHint);

        // 底部小字
        TextView footer = new TextView(this);
        footer.setText(translate("Esel App · 安全配对 · 配对码 10 分钟内有效且仅可使用一次"));
        footer.setTextSize(11f);
        footer.setTextColor(0xFF5D6785);
        footer.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams footerLp = new LinearLayout.LayoutParams(-1, -2);
        footerLp.topMargin = dp(16);
        footer.setLayoutParams(footerLp);
        card.addView(footer);

        // With permission already held, scanning starts here; onResume then calls startScanning
        // again, and the reader check in openCamera stops a second open. Otherwise the answer
        // arrives in onRequestPermissionsResult under request code 901.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScanning();
        } else {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 901);
        }

    }

    // ============ 取景框四角 & 背景 ============

    public final View buildCornerMark(int size, boolean left, boolean top) {
        // Builds one viewfinder corner as a stroked rectangle with exactly one corner rounded by
        // size; the flags pick which one, so left=true with top=false rounds only the bottom-left.
        View corner = new View(this);
        GradientDrawable bg = new GradientDrawable();
        bg.setStroke(dp(3), 0xFFFFC53D);
        float tl = left && top ? size : 0;
        float tr = !left && top ? size : 0;
        float bl = left && !top ? size : 0;
        float br = !left && !top ? size : 0;
        // GradientDrawable reads the array as x,y radius pairs in the order top-left, top-right,
        // bottom-right, bottom-left.
        bg.setCornerRadii(new float[] { tl, tl, tr, tr, br, br, bl, bl });
        corner.setBackground(bg);
        return corner;
    }

    public static FrameLayout.LayoutParams cornerLayout(boolean left, boolean top) {
        // Returns a 32dp square pinned by gravity to one frame corner, with a 12dp margin only on
        // the two edges it touches; the opposite margins stay 0 so they do not push it off.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(32), dp(32));
        lp.leftMargin = left ? dp(12) : 0;
        lp.rightMargin = left ? 0 : dp(12);
        lp.topMargin = top ? dp(12) : 0;
        lp.bottomMargin = !top ? dp(12) : 0;
        lp.gravity = (left ? Gravity.LEFT : Gravity.RIGHT) | (top ? Gravity.TOP : Gravity.BOTTOM);
        return lp;
    }

    public static GradientDrawable buildCodeBoxBackground(boolean focused) {
        GradientDrawable bg = new GradientDrawable();
        // Unfocused boxes get a gold stroke at about 40% alpha (0x66 of 0xFF), focused ones the
        // full color; the fill and radius are the same in both states.
        bg.setColor(0x12FFFFFF);
        bg.setCornerRadius(dp(12));
        bg.setStroke(dp(1), focused ? 0xFFFFC53D : 0x66FFC53D);
        return bg;
    }

    // ============ 摄像头 & 实时识别 ============

    /** 按传感器安装角旋转 TextureView，并让预览短边等于容器短边、保持比例居中。 */
    public static void configureTransform(ScanPairActivity activity) {
        // Needs both the buffer size chosen in openCamera and the container view; before layout
        // the container measures 0, and the call then does nothing.
        if (activity.previewSize == null || activity.previewContainer == null) return;
        int containerWidth = activity.previewContainer.getWidth();
        int containerHeight = activity.previewContainer.getHeight();
        int side = Math.min(containerWidth, containerHeight);
        if (side <= 0) return;

        // Brings any angle into the range 0..359, so -90 becomes 270; a 90 or 270 rotation swaps
        // which layout axis carries the long side.
        float angle = ((activity.sensorOrientation % 360) + 360) % 360;
        boolean swap = (angle == 90 || angle == 270);
        int previewWidth = activity.previewSize.getWidth();
        int previewHeight = activity.previewSize.getHeight();
        // 长边按预览宽高比放大
        float longSide = (float) (Math.max(previewWidth, previewHeight) * side) / Math.min(previewWidth, previewHeight);
        float viewWidth = swap ? longSide : side;
        float viewHeight = swap ? side : longSide;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activity.textureView.getLayoutParams();
        if (lp == null) lp = new FrameLayout.LayoutParams(0, 0);
        int newWidth = Math.round(viewWidth);
        int newHeight = Math.round(viewHeight);
        int newLeft = Math.round((containerWidth - viewWidth) / 2f);
        int newTop = Math.round((containerHeight - viewHeight) / 2f);
        // Rotation is set on every call, but the layout params are replaced only when a value
        // changed, because setLayoutParams asks for a new layout pass.
        activity.textureView.setRotation(angle);
        if (lp.width != newWidth || lp.height != newHeight || lp.leftMargin != newLeft || lp.topMargin != newTop) {
            lp.width = newWidth; lp.height = newHeight; lp.leftMargin = newLeft; lp.topMargin = newTop;
            activity.textureView.setLayoutParams(lp);
            if (activity.debugText != null) {
                // Counts only the calls that changed the layout; the count is shown as runs= in
                // the debug line.
                activity.layoutUpdateCount++;
                // 角落显示：版本号 + 预览参数 + 布局更新次数
                String version = "?";
                // If the package lookup fails, the version stays as the question-mark placeholder.
                try {
                    PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    version = "v" + packageInfo.versionName + "(" + packageInfo.versionCode + ")";
                } catch (Exception ignored) {}
                // The tv= part reads the view's current size, which can still be the previous
                // layout because the new params have not been laid out yet.
                activity.debugText.setText(version + " "
                    + "sensor=" + activity.sensorOrientation + " "
                    + "buf=" + (activity.previewSize != null ? activity.previewSize.getWidth() + "x" + activity.previewSize.getHeight() : "?") + " "
                    + "vp=" + containerWidth + "x" + containerHeight + " "
                    + "tv=" + activity.textureView.getWidth() + "x" + activity.textureView.getHeight() + "@rot" + Math.round(activity.textureView.getRotation()) + " "
                    + "runs=" + activity.layoutUpdateCount);
            }
        }
    }

    public final void openCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return;
        // Already open or opening: closeCamera clears the reader, so a second call opens nothing.
        if (imageReader != null) return;
        // The handler thread is created on first use, or again after onDestroy has quit it, and
        // reused while it is alive; a new Handler is bound to its looper on every open.
        if (cameraThread == null || !cameraThread.isAlive()) {
            cameraThread = new HandlerThread("qr-cam");
            cameraThread.start();
        }
        cameraHandler = new Handler(cameraThread.getLooper());

        try {
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            String backId = null;
            CameraCharacteristics backCharacteristics = null;
            // Takes the first back-facing camera in id order and skips front or external lenses;
            // with no back camera, only manual entry is left.
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    backId = id;
                    backCharacteristics = characteristics;
                    break;
                }
            }
            if (backId == null) {
                statusText.setText(translate("未找到摄像头，请手动输入配对码"));
                return;
            }
            Integer orientation = backCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            sensorOrientation = orientation != null ? orientation : 90;
            StreamConfigurationMap streamMap = backCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // 取两边都不超过 960 的最大 YUV 尺寸
            Size[] sizes = streamMap.getOutputSizes(ImageFormat.YUV_420_888);
            Size chosen = null;
            for (Size size : sizes) {
                if (size.getWidth() <= 960 && size.getHeight() <= 960) {
                    // Among the sizes that fit, the largest area wins. From 1280x720, 960x720 and
                    // 640x480 it picks 960x720 (691200 pixels), because 1280 is over the limit.
                    if (chosen == null || size.getWidth() * size.getHeight() > chosen.getWidth() * chosen.getHeight()) chosen = size;
                }
            }
            // Falls back to 640x480 when no listed YUV size fits within 960 on both sides.
            if (chosen == null) chosen = new Size(640, 480);
            previewSize = chosen;

            // The reader holds at most two images at once and delivers new-frame callbacks to
            // ScanFrameListener on the camera thread, not the UI thread.
            imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
            imageReader.setOnImageAvailableListener(new ScanFrameListener(this), cameraHandler);

            // The open result goes to CameraOpenCallback on the camera handler; this method
            // returns before the device is open.
            manager.openCamera(backId, new CameraOpenCallback(this), cameraHandler);
        } catch (Exception e) {
            // Any exception during setup is shown by its class name, together with a red prompt to
            // enter the code by hand.
            statusText.setText(translate("相机不可用：") + e.getClass().getSimpleName());
            showStatus(0xFFF87171, translate("请手动输入配对码"));
        }
    }

    public final void closeCamera() {
        // Closes the session, then the device, then the reader, each in its own try so one failed
        // close does not skip the rest; nulling the reader lets openCamera run again.
        try { if (captureSession != null) { captureSession.close(); captureSession = null; } } catch (Exception ignored) {}
        try { if (cameraDevice != null) { cameraDevice.close(); cameraDevice = null; } } catch (Exception ignored) {}
        try { if (imageReader != null) { imageReader.close(); imageReader = null; } } catch (Exception ignored) {}
    }

    // ============ 二维码识别（从摄像头帧） ============

    public final String decodeFrame(Image image) {
        // Copies the Y plane into luminanceBuffer transposed, so a frame W wide and H tall becomes
        // H wide and W tall, then tries to decode a QR code. If that fails, a second pass reads
        // the source rows bottom to top. Returns the first text decoded, or null when both passes
        // fail or a row cannot be read.
        MultiFormatReader reader = qrReader;
        Image.Plane[] planes = image.getPlanes();
        Image.Plane yPlane = planes[0];
        ByteBuffer yBuffer = yPlane.getBuffer();
        int rowStride = yPlane.getRowStride();
        int pixelStride = yPlane.getPixelStride();
        int width = image.getWidth();
        int height = image.getHeight();
        if (luminanceBuffer == null || luminanceBuffer.length < width * height) {
            luminanceBuffer = new byte[width * height];
        }
        // One spare byte beyond the row stride; each read is capped at rowStride anyway.
        byte[] rowBytes = new byte[rowStride + 1];

        // 第一遍按原顺序读 Y 平面，第二遍上下翻转后再读
        for (int pass = 0; pass < 2; pass++) {
            yBuffer.rewind();
            for (int y = 0; y < height; y++) {
                int srcY = (pass == 0) ? y : (height - 1 - y);
                // The start position is clamped to the buffer's last byte and the read to what
                // remains, so a short final row is read in part instead of running past the end.
                int safePos = Math.min(srcY * rowStride, Math.max(0, yBuffer.capacity() - 1));
                yBuffer.position(safePos);
                int toRead = Math.min(rowStride, yBuffer.remaining());
                if (toRead <= 0) return null;
                yBuffer.get(rowBytes, 0, toRead);
                int rowBase = y;  // 转置写入：原始的行变成列
                for (int x = 0; x < width; x++) {
                    int offset = x * pixelStride;
                    if (offset >= toRead) break;
                    // Source pixel (x, y) lands at row x, column y of a buffer whose rows are
                    // height bytes wide; pixelStride skips the bytes between samples.
                    luminanceBuffer[x * height + rowBase] = rowBytes[offset];
                }
            }
            // 中心裁剪（各边去掉 1/8），裁后太小则用整帧
            int shortSide = Math.min(height, width);
            int pad = shortSide / 8;
            int cropLeft = pad, cropTop = pad;
            int cropW = height - pad * 2, cropH = width - pad * 2;
            // Example: a 960x720 frame gives pad 720/8 = 90 and a crop 540 wide by 780 tall,
            // starting at (90, 90) in the transposed buffer. If either side would fall below 80,
            // the whole frame is used instead.
            if (cropW < 80 || cropH < 80) { cropLeft = 0; cropTop = 0; cropW = height; cropH = width; }

            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminanceBuffer, height, width,
                cropLeft, cropTop, cropW, cropH, false);
            try {
                // decodeWithState keeps the hints set in onCreate; after a miss, reset clears the
                // reader's state before the flipped pass or the next frame.
                return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            } catch (ReaderException e) {
                reader.reset();
            }
        }
        return null;
    }

    // ============ 手动/扫码输入面板 ============

    public final void toggleManualMode() {
        manualMode = !manualMode;
        if (manualMode) {
            // The camera is released while the user types; switching back to scan mode restarts it
            // only if the permission is held.
            closeCamera();
            scanPanel.setVisibility(View.GONE);
            inputPanel.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            toggleModeText.setText(translate("用摄像头扫码"));
            // Focus goes to the first digit box, and any earlier message is cleared back to the
            // default color.
            codeInputs[0].requestFocus();
            showStatus(0, "");
        } else {
            inputPanel.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            scanPanel.setVisibility(View.VISIBLE);
            toggleModeText.setText(translate("手动输入配对码"));
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startScanning();
            }
        }
    }

    public final String readCode() {
        StringBuilder code = new StringBuilder();
        // Non-digits are stripped and null boxes skipped, so empty boxes just shorten the result;
        // submitPairCode rejects anything that is not exactly six characters.
        for (EditText box : codeInputs) {
            if (box != null) code.append(box.getText().toString().replaceAll("\\D", ""));
        }
        return code.toString();
    }

    public final void submitPairCode(String codeRaw) {
        String code = codeRaw == null ? "" : codeRaw;
        // The length is checked before the in-flight guard, so a short code shows the error even
        // while a request is pending.
        if (code.length() != 6) {
            showStatus(0xFFF87171, translate("请输入完整的 6 位配对码"));
            return;
        }
        // A second tap or a repeated scan while a request is out, or after pairing, is ignored.
        if (submitting || paired) return;
        submitting = true;
        // Stored as pending so that onActivityResult can send the same code again after the login
        // screen returns.
        pendingCode = code;
        if (confirmButton != null && confirmButton.getVisibility() == View.VISIBLE) {
            // The button is dimmed only when visible, which happens only in manual mode.
            confirmButton.setAlpha(0.55f);
        }
        showStatus(0, translate("正在确认…"));
        JSONObject body = new JSONObject();
        try {
            body.put("code", code);
            body.put("login_token", ApiClient.getToken());
        } catch (Exception ignored) {}
        // The request is asynchronous, so this method returns before any reply, with submitting
        // still true.
        ApiClient.getAsync("pair_confirm", body, false, new ActionHandler(this, 9));
    }

    public final void showStatus(int color, String message) {
        // Color 0 means the default gray. The success green is drawn bold, and every other color
        // normal.
        messageText.setText(message);
        messageText.setTextColor(color == 0 ? 0xFF9AA4C0 : color);
        messageText.setTypeface(null, color == 0xFF4ADE80 ? Typeface.BOLD : Typeface.NORMAL);
    }

    public static SpannableString highlightSubstring(String full, String target) {
        SpannableString styled = new SpannableString(full);
        // Only the first occurrence is colored; if target is absent, the text comes back unstyled.
        int start = full.indexOf(target);
        if (start >= 0) {
            styled.setSpan(new ForegroundColorSpan(0xFFFFC53D), start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styled;
    }

    public final void startScanning() {
        // Does nothing in manual mode or after pairing, so lifecycle calls cannot reopen the
        // camera in those states.
        if (manualMode || paired) return;
        // If the preview surface already exists, the camera opens now; otherwise a surface
        // listener is registered instead.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(new PreviewSurfaceListener(this));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Restarts the camera that onPause closed, unless pairing has finished or the user is
        // typing a code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
            && !paired && !manualMode) {
            startScanning();
        }
    }

    @Override
    public final void onPause() {
        // The camera is released before the superclass call, so it is not held while the screen is
        // in the background.
        closeCamera();
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        closeCamera();
        // quitSafely lets messages already queued on the camera thread finish before the looper
        // stops; openCamera creates a new thread if it is used again.
        if (cameraThread != null) cameraThread.quitSafely();
        super.onDestroy();
    }

    // 登录页返回后提交暂存的配对码
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 902 with a code pending. The code is copied and cleared first,
        // then submitPairCode stores it again as pending and applies its usual guards.
        if (requestCode == 902 && resultCode == RESULT_OK && !pendingCode.isEmpty()) {
            String code = pendingCode;
            pendingCode = "";
            showStatus(0xFF4ADE80, translate("登录成功，正在确认电视…"));
            submitPairCode(code);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 901) {
            // An empty result array is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanning();
            } else {
                statusText.setText(translate("未授权摄像头，无法扫码"));
                showStatus(0xFFF87171, translate("可手动输入电视上的 6 位配对码"));
                // Denial switches the screen to manual entry; the check is needed because
                // toggleManualMode flips the mode and would otherwise switch manual mode off
                // again.
                if (!manualMode) toggleManualMode();
            }
        }
    }

}
