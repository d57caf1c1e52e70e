package stub;

import static stub.ApiServer.abs;
import static stub.ApiServer.fail;
import static stub.ApiServer.needLogin;
import static stub.ApiServer.ok;

import java.security.SecureRandom;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import stub.ApiServer.Req;
import stub.State.Account;

/**
 * Account actions of the stand-in backend: login, register, me, sign, use_card (refuses every code:
 * no card key exists), change_password, pair_create, pair_status (the TV's poll), pair_confirm,
 * get_switch_accounts, app_config, contact.
 */
final class UserActions {
    private static final SecureRandom RANDOM = new SecureRandom();

    private UserActions() {}

    static void register(ApiServer s) {
        State st = s.state;
        s.actions.put("login", r -> {
            Account a = st.accounts.get(r.str("qq"));
            if (r.str("qq").isEmpty() || r.p.optString("password").isEmpty()) return fail("请输入账号和密码");
            if (a == null || !a.password.equals(r.p.optString("password"))) return fail("账号或密码错误");
            return ok("登录成功").put("token", st.issueToken(a)).put("user", user(r, a));
        });
        s.actions.put("register", r -> {
            String qq = r.str("qq"), password = r.p.optString("password"), code = r.str("invite_code");
            if (qq.isEmpty() || password.isEmpty()) return fail("请输入账号和密码");
            if (password.length() < 6) return fail("密码至少 6 位");
            if (st.accounts.containsKey(qq)) return fail("该账号已注册");
            Account owner = code.isEmpty() ? null : st.byInviteCode(code);
            if (!code.isEmpty() && owner == null) return fail("邀请码无效");
            Account a = new Account();
            a.qq = qq;
            a.password = password;
            a.nickname = r.str("nickname").isEmpty() ? "用户" + qq : r.str("nickname");
            a.role = "user";
            a.inviteCode = "E" + qq;
            a.deviceId = r.str("device_id");
            a.created = State.now();
            JSONObject gift = st.regGift;
            // An invite code rewards both sides: the new account gets the invite reward on top of its gift
            long coins = owner == null ? 0 : st.invite.optLong("reward_coins"), days = owner == null ? 0 : st.invite.optLong("reward_vip_days");
            a.coins = gift.optLong("coins") + coins;
            if (gift.optLong("vip_days") > 0) a.addVip(gift.optString("vip_level", "gold"), gift.optLong("vip_days"));
            if (days > 0) a.addVip("gold", days);
            a.regGift = new JSONObject().put("vip_name", gift.optString("vip_name")).put("vip_days", gift.optLong("vip_days") + days).put("coins", a.coins);
            if (owner != null) {
                a.invitedBy = owner.qq;
                owner.coins += coins;
                owner.earnedCoins += coins;
                owner.earnedVipDays += days;
                if (days > 0) owner.addVip("gold", days);
            }
            st.accounts.put(qq, a);
            return ok("注册成功").put("token", st.issueToken(a)).put("user", user(r, a).put("reg_gift", a.regGift));
        });
        s.actions.put("me", r -> r.user == null ? needLogin() : ok("").put("user", user(r, r.user)));
        s.actions.put("sign", r -> {
            if (r.user == null) return needLogin();
            if (State.today().equals(r.user.signDay)) return fail("今天已经签到过了，明天再来");
            long coins = st.config.optLong("sign_coins", 10);
            r.user.signDay = State.today();
            r.user.coins += coins;
            return ok("签到成功，获得 " + coins + " 金币").put("coins", coins).put("user", user(r, r.user));
        });
        s.actions.put("use_card", r -> {
            if (r.user == null) return needLogin();
            if (r.str("code").isEmpty()) return fail("请输入卡密");
            return fail("卡密无效或已被使用");
        });
        s.actions.put("change_password", r -> {
            if (r.user == null) return needLogin();
            if (!r.user.password.equals(r.p.optString("old_password"))) return fail("原密码错误");
            if (r.p.optString("new_password").length() < 6) return fail("新密码至少 6 位");
            r.user.password = r.p.optString("new_password");
            return ok("密码已修改");
        });
        s.actions.put("pair_create", r -> {
            State.Pair p = new State.Pair();
            do {
                p.code = String.format("%06d", RANDOM.nextInt(1000000));
            } while (st.pairs.containsKey(p.code));
            p.device = r.str("device");
            long ttl = st.config.optLong("pair_ttl", 300);
            p.expiresAt = System.currentTimeMillis() + ttl * 1000;
            st.pairs.put(p.code, p);
            return ok("").put("code", p.code).put("expire_in", ttl).put("url", r.base + "/pair.html?code=" + p.code);
        });
        s.actions.put("pair_status", r -> {
            State.Pair p = st.pairs.get(r.str("code"));
            if (p == null || ("pending".equals(p.status) && p.expiresAt < System.currentTimeMillis())) {
                return fail("配对码已过期，请刷新").put("status", "expired");
            }
            if (!"approved".equals(p.status)) return ok("等待手机确认").put("status", p.status);
            st.pairs.remove(p.code);
            return ok("登录成功").put("status", "approved").put("token", p.token).put("user", user(r, st.accounts.get(p.uid)));
        });
        s.actions.put("pair_confirm", r -> {
            Account a = st.byToken(r.str("login_token"));
            if (a == null) return needLogin();
            State.Pair p = st.pairs.get(r.str("code"));
            if (p == null || !"pending".equals(p.status) || p.expiresAt < System.currentTimeMillis()) return fail("配对码无效或已过期");
            p.status = "approved";
            p.uid = a.qq;
            p.token = st.issueToken(a);
            return ok("电视登录成功").put("nickname", a.nickname);
        });
        s.actions.put("get_switch_accounts", r -> {
            if (r.user == null) return needLogin().put("list", new JSONArray());
            JSONArray list = new JSONArray();
            for (int i = 0; i < r.user.switchAccounts.length(); i++) {
                Account a = st.accounts.get(r.user.switchAccounts.optString(i));
                if (a != null) list.put(new JSONObject().put("uid", a.qq).put("nickname", a.nickname));
            }
            return ok("").put("list", list);
        });
        s.actions.put("app_config", r -> {
            JSONObject c = ok("");
            for (Iterator<String> it = st.config.keys(); it.hasNext(); ) {
                String k = it.next();
                c.put(k, st.config.get(k));
            }
            return c.put("apk_url", abs(r, st.config.optString("apk_url")));
        });
        s.actions.put("contact", r -> ok("").put("qq", st.contact.optString("qq")).put("wechat", st.contact.optString("wechat")).put("tips", st.contact.optString("tips")));
    }

    /** The user object the app reads: uid (the qq), nickname, avatar, coins, role, vip {active, level, expire}. */
    static JSONObject user(Req r, Account a) throws Exception {
        JSONObject vip = new JSONObject().put("active", a.vip()).put("level", a.vip() ? a.vipLevel : "")
                .put("expire", a.vipUntil > 0 ? State.day(a.vipUntil) : "");
        return new JSONObject().put("uid", a.qq).put("qq", a.qq).put("nickname", a.nickname).put("avatar", r.base + "/img/avatar/" + a.qq + ".png")
                .put("coins", a.coins).put("role", a.role).put("invite_code", a.inviteCode).put("vip", vip).put("is_vip", a.vip())
                .put("signed_today", State.today().equals(a.signDay)).put("created", a.created);
    }
}
