/*
 * Click handler for the withdraw screen. Mode 0 opens an image chooser for the payment QR code,
 * and any other mode validates the form and starts a multipart upload. Validation reads the
 * activity's coinsInput, phoneInput, minCoins, maxCoins, balance, qrImagePath and payChannel. It
 * stops with a toast at the first failing check, and only after every check passes does it hand
 * the fields to a background task whose result goes to a WithdrawConfigCallback in mode 1.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.peltarel.app.WithdrawActivity;

import java.util.HashMap;

public final class WithdrawClickListener implements View.OnClickListener {

    public final int mode;
    public final WithdrawActivity activity;

    public WithdrawClickListener(WithdrawActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        WithdrawActivity withdrawActivity = activity;
        switch (mode) {
            case 0:
                try {
                    Intent intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.setType("image/*");
                    // The chosen image comes back to the activity's onActivityResult under request
                    // code 201.
                    withdrawActivity.startActivityForResult(Intent.createChooser(intent, UiHelper.translate("\u9009\u62e9\u6536\u6b3e\u7801\u56fe\u7247")), 201);
                } catch (Exception e) {
                    UiHelper.showToast(UiHelper.translate("\u65e0\u6cd5\u6253\u5f00\u56fe\u7247\u9009\u62e9\u5668"));
                }
                break;
            default:
                EditText coinsInput = withdrawActivity.coinsInput;
                // A null input field reads as empty text.
                String coinsText = coinsInput == null ? "" : coinsInput.getText().toString().trim();
                EditText phoneInput = withdrawActivity.phoneInput;
                String phone = phoneInput == null ? "" : phoneInput.getText().toString().trim();
                long coins = 0L;
                // Empty or unparsable text leaves coins at 0, which fails the minimum check whenever
                // minCoins is above 0.
                try {
                    coins = Long.parseLong(coinsText);
                } catch (Exception ignored) {
                }
                // Checks run in a fixed order: minimum, maximum, balance, phone, then QR image.
                // For example, 500 coins within the limits but with a balance of 300 fails at the
                // balance check, before the phone is looked at.
                if (coins < withdrawActivity.minCoins) {
                    UiHelper.showToast(UiHelper.translate("\u6700\u4f4e ") + withdrawActivity.minCoins + UiHelper.translate(" \u91d1\u5e01"));
                    return;
                }
                if (coins > withdrawActivity.maxCoins) {
                    UiHelper.showToast(UiHelper.translate("\u6700\u9ad8 ") + withdrawActivity.maxCoins + UiHelper.translate(" \u91d1\u5e01"));
                    return;
                }
                if (coins > withdrawActivity.balance) {
                    UiHelper.showToast(UiHelper.translate("\u91d1\u5e01\u4e0d\u8db3"));
                    return;
                }
                // The phone must be 1 followed by exactly ten digits. Inner spaces, a country
                // prefix or any other length all fail.
                if (!phone.matches("1\\d{10}")) {
                    UiHelper.showToast(UiHelper.translate("\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u5bf9"));
                    return;
                }
                if (withdrawActivity.qrImagePath.isEmpty()) {
                    UiHelper.showToast(UiHelper.translate("\u8bf7\u4e0a\u4f20\u6536\u6b3e\u4e8c\u7ef4\u7801"));
                    return;
                }
                HashMap<String, String> fields = new HashMap<>();
                fields.put("method", withdrawActivity.payChannel);
                fields.put("coins", String.valueOf(coins));
                // Amount is coins divided by 100, sent as a decimal string: 250 coins gives 2.5
                // and 300 gives 3.0.
                fields.put("amount", String.valueOf(((double)coins) / 100.0));
                fields.put("phone", phone);
                UiHelper.showToast(UiHelper.translate("\u63d0\u4ea4\u4e2d\u2026"));
                String qrPath = withdrawActivity.qrImagePath;
                WithdrawConfigCallback callback = new WithdrawConfigCallback(withdrawActivity, 1);
                MultipartUploadTask task = new MultipartUploadTask(qrPath, fields, callback);
                // The upload runs on ApiClient's executor, off the thread that handled the click.
                ApiClient.executor.execute(task);
                break;
        }
    }
}
