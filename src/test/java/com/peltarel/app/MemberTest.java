/*
 * Drives MemberActivity, PayWebActivity and OrdersActivity against the test server. open waits for
 * the member form, where child 2 scrolls the plan cards and the last child is a menu. buy presses
 * the last view of a card, which opens a payment dialog that clickText and findPanel search by
 * visible text. The payment tests follow each order in the server's state: an online order stays
 * pending while PayWebActivity polls up to its cap, and a transfer is recorded for manual
 * confirmation. An order the test marks paid ends in the success dialog.
 */
package com.peltarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.ApiClient;
import app.ui.UiHelper;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Member centre, pay online (stays unpaid), pay by transfer, card code, orders, the paid dialog. */
public class MemberTest extends AppTest {

    static MemberActivity open() {
        MemberActivity a = Robolectric.buildActivity(MemberActivity.class).setup().get();
        // More than two children means the balance row, the tab row and the card scroller are
        // built.
        waitUntil(() -> a.formLayout.getChildCount() > 2);
        return a;
    }

    static LinearLayout cards(MemberActivity a) {
        // Child 2 of the form is the scroller, and its only child is the row of plan cards.
        return (LinearLayout) ((HorizontalScrollView) a.formLayout.getChildAt(2)).getChildAt(0);
    }

    /** Clicks the view of the latest dialog that shows this text. */
    static void clickText(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches any view whose text contains the
        // string, ignoring case. found.get(0) throws if nothing matches, so a wrong label fails
        // here.
        d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Idling runs what the click posted, such as a following dialog or a request callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void buy(MemberActivity a, int plan) {
        LinearLayout card = (LinearLayout) cards(a).getChildAt(plan);
        // The buy button is always a card's last child, whatever comes before it.
        card.getChildAt(card.getChildCount() - 1).performClick();
    }

    static PayWebActivity payPage(String orderNo) {
        // Builds the extras the member screen passes. params is a small JSON object holding the
        // order number.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PayWebActivity.class)
                .putExtra("gateway_url", server.baseUrl() + "/gateway.php").putExtra("order_no", orderNo)
                .putExtra("params", "{\"order_no\":\"" + orderNo + "\"}");
        return Robolectric.buildActivity(PayWebActivity.class, i).setup().get();
    }

    @Test
    public void plansAndChannels() {
        login("10002");
        MemberActivity a = open();
        assertEquals(3, cards(a).getChildCount());
        LinearLayout plan = (LinearLayout) cards(a).getChildAt(1);
        assertEquals("年度会员", ((TextView) plan.getChildAt(0)).getText().toString());
        assertEquals("¥98.0", ((TextView) plan.getChildAt(2)).getText().toString());
        // Balance row child 1 fills in later with the coin count, so it is awaited.
        waitUntil(() -> ((TextView) ((LinearLayout) a.formLayout.getChildAt(0)).getChildAt(1)).getText().toString().startsWith("🪙 1"));
        // The coin tab shows the coin packs.
        ((LinearLayout) a.formLayout.getChildAt(1)).getChildAt(2).performClick();
        assertEquals(2, cards(a).getChildCount());
        buy(a, 1);
        assertEquals("1200 金币   ¥10", ((TextView) ((LinearLayout) findPanel()).getChildAt(0)).getText().toString());
        clickText("💬 微信");
        assertEquals("coins", a.selectedType);
    }

    /**
     * Finds the panel through the transfer option's label and returns that label's parent. Child 0
     * of that parent is the summary line with amount and price.
     */
    static View findPanel() {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "扫码转账（站长确认到账）", View.FIND_VIEWS_WITH_TEXT);
        return (View) found.get(0).getParent();
    }

    @Test
    public void payOnlineStaysPendingAndPollingStopsAtItsCap() {
        login("10002");
        MemberActivity a = open();
        buy(a, 0);
        clickText("🏦 支付平台（自选支付方式）");
        // The online channel creates the order before starting the pay page, so the test waits for
        // the started activity.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayWebActivity.class.getName(), pay.getComponent().getClassName());
        String orderNo = pay.getStringExtra("order_no");
        assertEquals("pending", server.state.order(orderNo).status);

        PayWebActivity p = Robolectric.buildActivity(PayWebActivity.class, pay).setup().get();
        assertEquals("订单号：" + orderNo, ((TextView) p.findViewById(R.id.order_no)).getText().toString());
        p.findViewById(R.id.btn_back).performClick();
        // Back checks the order once, and a pending order answers with a wait toast.
        waitUntil(() -> "还未到账，请稍等几秒再试".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // Each 3000 ms step must raise pollCount by exactly one. Once it passes 200, the page
        // shows the timeout toast, stops rescheduling and stays unfinished, and the order stays
        // pending.
        while (p.pollCount <= 200) {
            int before = p.pollCount;
            waitUntil(() -> p.handler.hasCallbacks(p.checkTask));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            assertEquals(before + 1, p.pollCount);
        }
        waitUntil(() -> "状态长时间未更新，请到购买记录里查看".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(p.handler.hasCallbacks(p.checkTask));
        assertFalse(p.finished);
        assertEquals("pending", server.state.order(orderNo).status);
    }

    @Test
    public void transferOrderIsRecordedPending() {
        login("10002");
        MemberActivity a = open();
        buy(a, 0);
        clickText("💬 微信收款码");
        clickText("我已付款");
        waitUntil(() -> "已提交，等待站长确认到账".equals(ShadowToast.getTextOfLatestToast()));
        boolean found = false;
        // The test holds no order number here, so it scans every order for a wechat scan_pay order
        // of amount 15 for the monthly plan.
        for (stub.State.Order o : server.state.orders.values()) {
            found |= "scan_pay".equals(o.type) && "月度会员".equals(o.goodsName) && o.amount == 15 && "wechat".equals(o.channel);
        }
        assertTrue(found);
    }

    @Test
    public void cardCodeIsRefused() {
        login("10002");
        MemberActivity a = open();
        // The menu is the form's last child, and its child 1 opens the card-code dialog.
        LinearLayout menu = (LinearLayout) a.formLayout.getChildAt(a.formLayout.getChildCount() - 1);
        menu.getChildAt(1).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reuses MineTest's depth-first search for the dialog's text field.
        MineTest.findEdit(d.getWindow().getDecorView()).setText("ESEL-FAKE-0002");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "卡密无效或已被使用".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ordersListTheUsersOrders() throws Exception {
        // With no token the list holds one text row that asks the user to log in.
        ApiClient.setToken("");
        OrdersActivity out = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        waitUntil(() -> out.listContainer.getChildCount() > 0);
        assertEquals("📭 请先登录", ((TextView) out.listContainer.getChildAt(0)).getText().toString());

        MineTest.registerAndLogin("30003");
        // Submits a monthly order of 15 by alipay. The card shows its name, price, method and
        // processing state.
        ApiClient.request("submit_pay_order", new JSONObject().put("goods_type", "vip").put("goods_name", "月度会员")
                .put("amount", 15).put("days", 30).put("level", "gold").put("pay_method", "alipay"), true);
        OrdersActivity a = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        // Requiring a LinearLayout tells the order card apart from plain text rows such as the
        // login prompt.
        waitUntil(() -> a.listContainer.getChildCount() == 1 && a.listContainer.getChildAt(0) instanceof LinearLayout);
        LinearLayout card = (LinearLayout) a.listContainer.getChildAt(0);
        LinearLayout top = (LinearLayout) card.getChildAt(0), bottom = (LinearLayout) card.getChildAt(1);
        assertEquals("月度会员", ((TextView) top.getChildAt(0)).getText().toString());
        assertEquals("¥15", ((TextView) top.getChildAt(1)).getText().toString());
        assertEquals("📷 扫码支付", ((TextView) bottom.getChildAt(0)).getText().toString());
        assertEquals("⏳ 处理中", ((TextView) bottom.getChildAt(1)).getText().toString());
    }

    @Test
    public void paidDialogForAnOrderTheTestMarksPaid() throws Exception {
        login("10002");
        // Clearing userInfo lets the test see the refetch that follows payment.
        UiHelper.userInfo = null;
        JSONObject order = ApiClient.request("pay_create", new JSONObject().put("goods_type", "vip").put("name", "月度会员")
                .put("channel", "alipay").put("days", 30).put("level", "gold"), true);
        String orderNo = order.getString("order_no");
        // Marking the order paid in the server state makes the first status check succeed.
        server.state.order(orderNo).status = "paid";
        PayWebActivity p = payPage(orderNo);
        p.findViewById(R.id.btn_back).performClick();
        waitUntil(() -> p.finished);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("✅ 支付成功", ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("会员/金币已自动到账，祝你观看愉快！", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // The success path fetches user info again, which fills the field cleared above.
        waitUntil(() -> UiHelper.userInfo != null);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog closes the pay page.
        assertTrue(p.isFinishing());
    }
}
