package stub;

import static stub.ApiServer.abs;
import static stub.ApiServer.fail;
import static stub.ApiServer.needLogin;
import static stub.ApiServer.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import stub.ApiServer.Req;
import stub.State.Account;
import stub.State.Order;

/**
 * Money actions of the stand-in backend: pay_plans, pay_create, pay_status, submit_pay_order,
 * user_orders, my_invite_info, my_invited_users, my_earnings, withdraw_config, my_withdrawals and
 * withdraw_submit (the multipart withdraw form). Billing is a stand-in that answers unpaid: orders
 * are created pending and nothing here ever marks one paid (only test code may, through State.orders).
 */
final class MoneyActions {
    private MoneyActions() {}

    static void register(ApiServer s) {
        State st = s.state;
        s.actions.put("pay_plans", r -> {
            JSONObject qr = new JSONObject();
            for (String k : new String[]{"wechat", "qq", "alipay"}) {
                String url = st.payQr.optString(k, "");
                qr.put(k, url.isEmpty() ? "" : abs(r, url));
            }
            return ok("").put("vip_plans", st.plans.getJSONArray("vip")).put("coin_plans", st.plans.getJSONArray("coins")).put("pay", st.pay).put("qr", qr);
        });
        s.actions.put("pay_create", r -> {
            if (r.user == null) return needLogin();
            JSONObject plan = plan(st, r);
            if (plan == null) return fail("套餐不存在");
            if (r.str("channel").isEmpty()) return fail("请选择支付方式");
            Order o = order(st, r.user, "online_pay", r);
            o.goodsName = r.str("name").isEmpty() ? plan.optString("name") : r.str("name");
            o.amount = (int) Math.round(plan.optDouble("price"));
            o.channel = r.str("channel");
            JSONObject params = new JSONObject().put("order_no", o.orderNo).put("amount", o.amount).put("name", o.goodsName).put("channel", o.channel);
            return ok("订单已创建").put("order_no", o.orderNo).put("amount", o.amount).put("gateway_url", r.base + "/gateway.php").put("params", params);
        });
        s.actions.put("pay_status", r -> {
            Order o = st.order(r.str("order_no"));
            if (o == null) return fail("订单不存在").put("status", "");
            return ok("paid".equals(o.status) ? "支付成功" : "等待支付").put("order_no", o.orderNo).put("status", o.status);
        });
        s.actions.put("submit_pay_order", r -> {
            if (r.user == null) return needLogin();
            if (r.str("goods_name").isEmpty() || r.num("amount") <= 0) return fail("订单信息不完整");
            Order o = order(st, r.user, "scan_pay", r);
            o.goodsName = r.str("goods_name");
            o.amount = r.num("amount");
            o.channel = r.str("pay_method");
            return ok("已提交，等待站长确认到账").put("order_no", o.orderNo).put("order", order(o));
        });
        s.actions.put("user_orders", r -> {
            if (r.user == null) return needLogin();
            List<JSONObject> list = new ArrayList<>();
            for (Order o : st.orders.values()) if (o.uid.equals(r.user.qq)) list.add(order(o));
            Collections.reverse(list);
            return ok("").put("list", ApiServer.array(list));
        });
        s.actions.put("my_invite_info", r -> {
            if (r.user == null) return needLogin();
            Account u = r.user;
            return ok("").put("invite_code", u.inviteCode).put("invite_count", invited(st, u).size())
                    .put("invite_url", r.base + "/register.php?invite=" + u.inviteCode)
                    .put("earnings", new JSONObject().put("coins", u.earnedCoins).put("vip_days", u.earnedVipDays))
                    .put("config", new JSONObject().put("reward_coins", st.invite.optLong("reward_coins")).put("reward_vip_days", st.invite.optLong("reward_vip_days")));
        });
        s.actions.put("my_invited_users", r -> {
            if (r.user == null) return needLogin().put("list", new JSONArray());
            JSONArray list = new JSONArray();
            for (Account a : invited(st, r.user)) list.put(new JSONObject().put("nickname", a.nickname).put("uid", a.qq).put("is_vip", a.vip()).put("time", a.created));
            return ok("").put("list", list);
        });
        s.actions.put("my_earnings", r -> {
            if (r.user == null) return needLogin();
            return ok("").put("earnings", r.user.contentCoins).put("vip_days", r.user.earnedVipDays).put("coins", r.user.coins).put("invite_count", invited(st, r.user).size());
        });
        s.actions.put("withdraw_config", r -> ok("").put("config", st.withdraw));
        s.actions.put("my_withdrawals", r -> {
            if (r.user == null) return needLogin().put("list", new JSONArray());
            JSONArray list = new JSONArray();
            for (int i = st.withdrawals.size() - 1; i >= 0; i--) {
                State.Withdrawal w = st.withdrawals.get(i);
                if (w.uid.equals(r.user.qq)) list.put(new JSONObject().put("method", w.method).put("coins", w.coins).put("amount", w.amount).put("phone", w.phone).put("time", w.time).put("status", w.status));
            }
            return ok("").put("user", UserActions.user(r, r.user)).put("balance", r.user.coins).put("list", list);
        });
        s.actions.put("withdraw_submit", r -> {
            if (r.user == null) return needLogin();
            JSONObject c = st.withdraw;
            long coins = r.p.optLong("coins");
            if (!c.optBoolean("enabled")) return fail("提现功能暂时关闭");
            if (coins < c.optLong("min_coins")) return fail("最低提现 " + c.optLong("min_coins") + " 金币");
            if (coins > c.optLong("max_coins")) return fail("单次最多提现 " + c.optLong("max_coins") + " 金币");
            if (coins > r.user.coins) return fail("金币余额不足");
            if (!r.str("phone").matches("1\\d{10}")) return fail("请输入正确的手机号");
            if (r.files.isEmpty()) return fail("请上传收款码");
            State.Withdrawal w = new State.Withdrawal();
            w.uid = r.user.qq;
            w.method = "wechat".equals(r.str("method")) ? "wechat" : "alipay";
            w.coins = coins;
            w.amount = coins / (double) Math.max(1, c.optLong("coins_per_yuan", 100));
            w.phone = r.str("phone");
            w.time = State.now();
            w.qrImage = r.files.values().iterator().next();
            r.user.coins -= coins;
            st.withdrawals.add(w);
            return ok("提现申请已提交，等待审核").put("balance", r.user.coins);
        });
    }

    /** The plan that the request names: goods_type vip by days and level, coins by coins. */
    private static JSONObject plan(State st, Req r) {
        boolean vip = "vip".equals(r.str("goods_type"));
        JSONArray plans = st.plans.optJSONArray(vip ? "vip" : "coins");
        for (int i = 0; plans != null && i < plans.length(); i++) {
            JSONObject p = plans.optJSONObject(i);
            if (vip ? p.optInt("days") == r.num("days") && p.optString("level").equals(r.str("level")) : p.optInt("coins") == r.num("coins")) return p;
        }
        return null;
    }

    private static Order order(State st, Account u, String type, Req r) {
        Order o = new Order();
        o.orderNo = "E" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + String.format("%04d", st.nextSeq() % 10000);
        o.uid = u.qq;
        o.type = type;
        o.goodsType = "vip".equals(r.str("goods_type")) ? "vip" : "coins";
        o.days = r.num("days");
        o.level = r.str("level");
        o.coins = r.num("coins");
        o.time = State.now();
        st.orders.put(o.orderNo, o);
        return o;
    }

    private static JSONObject order(Order o) throws Exception {
        String desc = "vip".equals(o.goodsType) ? o.days + " 天" + ("diamond".equals(o.level) ? "钻石" : "黄金") + "会员" : o.coins + " 金币";
        return new JSONObject().put("order_no", o.orderNo).put("goods_name", o.goodsName).put("desc", desc).put("type", o.type)
                .put("goods_type", o.goodsType).put("amount", o.amount).put("status", o.status).put("channel", o.channel)
                .put("apply_time", o.time).put("time", o.time);
    }

    private static List<Account> invited(State st, Account owner) {
        List<Account> list = new ArrayList<>();
        for (Account a : st.accounts.values()) if (owner.qq.equals(a.invitedBy)) list.add(a);
        return list;
    }
}
