package app.ui;

import android.view.View;
import android.widget.TextView;

import com.peltarel.app.R;
import com.peltarel.app.WithdrawActivity;

/**
 * Click handler for the payment-channel tabs. Mode 0 writes "alipay" to the activity's payChannel
 * and any other mode writes "wechat"; the withdraw submit sends payChannel as "method".
 */
public final class PaymentMethodListener implements View.OnClickListener {

    public final int mode;
    public final TextView alipayTab;
    public final TextView wechatTab;
    public final WithdrawActivity activity;

    public PaymentMethodListener(WithdrawActivity withdrawActivity, TextView alipay, TextView wechat, int i) {
        this.mode = i;
        this.activity = withdrawActivity;
        this.alipayTab = alipay;
        this.wechatTab = wechat;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                activity.payChannel = "alipay";
                alipayTab.setBackgroundResource(R.drawable.bg_tag_active);
                alipayTab.setTextColor(0xFF0E1013);
                wechatTab.setBackgroundResource(R.drawable.bg_tag);
                wechatTab.setTextColor(UiHelper.getPrimaryTextColor());
                break;
            default:
                activity.payChannel = "wechat";
                alipayTab.setBackgroundResource(R.drawable.bg_tag_active);
                alipayTab.setTextColor(0xFF0E1013);
                wechatTab.setBackgroundResource(R.drawable.bg_tag);
                wechatTab.setTextColor(UiHelper.getPrimaryTextColor());
                break;
        }
    }
}
