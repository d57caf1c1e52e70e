/*
 * Withdrawal screen. onCreate adds a title bar, keeps the empty form_layout in a field and
 * requests "withdraw_config" asynchronously with a WithdrawConfigCallback bound to this activity.
 * onActivityResult handles request 201 by copying the picked image into the cache directory, then
 * recording its path in qrImagePath and showing the picked name in qrStatusText. Limits, balance
 * and the pay channel are public fields starting at fixed defaults.
 */
package com.peltarel.app;

import app.ui.ApiClient;
import app.ui.UiHelper;
import app.ui.WithdrawConfigCallback;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class WithdrawActivity extends BaseActivity {

    /**
     * Starting values; nothing in onCreate or onActivityResult changes them.
     */
    public long minCoins = 100, maxCoins = 100000, balance = 0;
    /**
     * qrImagePath stays empty until a picked image has been copied in full.
     */
    public String qrImagePath = "", payChannel = "alipay";
    public EditText phoneInput, coinsInput;
    public TextView qrStatusText;
    public LinearLayout formLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        // Stored in a field because onCreate adds nothing to the form itself.
        formLayout = findViewById(R.id.form_layout);

        LinearLayout titleBar = findViewById(R.id.title_bar);
        titleBar.addView(UiHelper.createTitleBar(this, UiHelper.translate("🏦 金币提现")));

        // 加载提现配置
        ApiClient.getAsync("withdraw_config", null, false, new WithdrawConfigCallback(this, 0));
    }

    /**
     * Unselected options use UiHelper's primary text color rather than a fixed literal.
     */
    public final TextView createOption(String text, boolean selected) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(13);
        tv.setBackgroundResource(selected ? R.drawable.bg_gold_button : R.drawable.bg_meta_chip);
        tv.setTextColor(selected ? 0xFF0E1013 : UiHelper.getPrimaryTextColor());
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, UiHelper.dp(40), 1));
        return tv;
    }

    // ===== 收款码图片选择：复制到缓存目录 =====

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 201 with RESULT_OK and non-null data is handled; every other result just
        // goes to super.
        if (requestCode == 201 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri == null) return;
            try {
                // 获取文件名
                String name = "qr.jpg";
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // getColumnIndex returns -1 for a missing column, hence the >= 0 check.
                    if (cursor.moveToFirst() && nameColumn >= 0 && cursor.getString(nameColumn) != null) name = cursor.getString(nameColumn);
                    cursor.close();
                }
                // 保存到 cache
                String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "jpg";
                if (!ext.matches("jpg|jpeg|png|gif|webp|bmp")) ext = "jpg";
                // The timestamp gives each pick its own cache file instead of overwriting the last
                // one.
                File temp = new File(getCacheDir(), "withdraw_qr_" + System.currentTimeMillis() + "." + ext);
                // try-with-resources closes both streams even if the copy fails, and the failure
                // then reaches the outer catch.
                try (InputStream in = getContentResolver().openInputStream(uri);
                     FileOutputStream fos = new FileOutputStream(temp)) {
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                byte[] buf = new byte[8192]; int count;
                while ((count = in.read(buf)) > 0) fos.write(buf, 0, count);
                }
                // Set only after the copy finishes. On any exception the previous qrImagePath is kept
                // and a toast is shown.
                qrImagePath = temp.getAbsolutePath();
                // Shows the source display name, not the cache file name.
                qrStatusText.setText(UiHelper.translate("✅ 已选图片：") + name);
            } catch (Exception e) {
                // Any failure, from the name lookup through the copy, lands here.
                UiHelper.showToast(UiHelper.translate("图片读取失败"));
            }
        }
    }

}
