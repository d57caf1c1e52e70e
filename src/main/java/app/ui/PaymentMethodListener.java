package app.ui;

import android.view.View;
import android.widget.TextView;

import com.peltarel.app.R;
import com.peltarel.app.WithdrawActivity;

/**
 * Click handler for the payment-channel tabs. Mode 0 writes "alipay" to the activity's payChannel
 * and any other mode writes "wechat"; the withdraw submit sends payChannel as "method". Each tab
 * gets its own listener with itself as ownTab, so the tapped tab is drawn active.
 */
public final class PaymentMethodListener implements View.OnClickListener {

    public final int mode;
    public final TextView ownTab;
    public final TextView otherTab;
    public final WithdrawActivity activity;

    public PaymentMethodListener(WithdrawActivity activity, TextView ownTab, TextView otherTab, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.ownTab = ownTab;
        this.otherTab = otherTab;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                activity.payChannel = "alipay";
                ownTab.setBackgroundResource(R.drawable.bg_tag_active);
                ownTab.setTextColor(0xFF0E1013);
                otherTab.setBackgroundResource(R.drawable.bg_tag);
                otherTab.setTextColor(UiHelper.getPrimaryTextColor());
                break;
            default:
                activity.payChannel = "wechat";
                ownTab.setBackgroundResource(R.drawable.bg_tag_active);
                ownTab.setTextColor(0xFF0E1013);
                otherTab.setBackgroundResource(R.drawable.bg_tag);
                otherTab.setTextColor(UiHelper.getPrimaryTextColor());
                break;
        }
    }
}
