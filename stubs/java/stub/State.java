package stub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in backend's in-memory state, seeded from /stub/seed.json. Everything the actions change
 * lives here for the server's life. Fields are public so that test code can reach them (for instance
 * to mark an order paid: only a test may do that, the server never does).
 */
public final class State {
    public static final long DAY = 86400000L;

    public static final class Account {
        public String qq, password, nickname, role, inviteCode, deviceId, invitedBy, signDay = "";
        public long coins, earnedCoins, earnedVipDays, vipUntil;
        /** Coins earned from others buying this user's submitted titles (the web side sells them). */
        public long contentCoins;
        public String vipLevel = "";
        public String created;
        public JSONObject regGift;
        /** The web side's quick-switch list (qq numbers), from the seed. */
        public JSONArray switchAccounts = new JSONArray();

        public boolean vip() { return vipUntil > System.currentTimeMillis(); }

        public boolean diamond() { return vip() && "diamond".equals(vipLevel); }

        /** Adds days of VIP; an active diamond membership keeps its level. */
        public void addVip(String level, long days) {
            if (!diamond()) vipLevel = level;
            vipUntil = Math.max(vipUntil, System.currentTimeMillis()) + days * DAY;
        }
    }

    public static final class Item {
        public int id, category, eps, free, trial = -1, views, favs, coinPrice;
        public String type, title, status, author, intro, year, region, date, level = "";
        /** Who favourited it, with the sequence number of the moment. */
        public final Map<String, Long> favBy = new LinkedHashMap<>();

        public String epStatus(int ep) { return ep < free ? "free" : status.equals("free") ? "vip" : status; }

        public int favCount() { return favs + favBy.size(); }
    }

    public static final class Progress {
        public String uid, type, epTitle;
        public int id, ep;
        public long position, seq;
        public double duration;
        public boolean finished;
    }

    public static final class Order {
        public String orderNo, uid, type, goodsType, goodsName, channel, level, status = "pending", time;
        public int amount, days, coins;
    }

    public static final class Pair {
        public String code, device, token, uid, status = "pending";
        public long expiresAt;
    }

    public static final class Withdrawal {
        public String uid, method, phone, time, status = "pending";
        public long coins;
        public double amount;
        public byte[] qrImage;
    }

    public static final class Submission {
        public int id;
        public String uid, kind, title, cover, intro, status, author, novelType, year, region, review = "pending", time;
        public int coinPrice;
        public JSONArray episodes;
    }

    public final JSONObject config, contact, plans, pay, payQr, invite, regGift, withdraw;
    public final JSONObject categories;
    public final JSONArray banners;
    public final Map<Integer, Item> items = new LinkedHashMap<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final List<Progress> progress = new ArrayList<>();
    /** Seconds of trial watched, by uid|type|id|ep. */
    public final Map<String, Long> trialWatched = new HashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, Pair> pairs = new HashMap<>();
    public final List<Withdrawal> withdrawals = new ArrayList<>();
    public final List<Submission> submissions = new ArrayList<>();
    public long seq;

    public State() throws Exception {
        JSONObject seed;
        try (InputStream in = State.class.getResourceAsStream("/stub/seed.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            seed = new JSONObject(out.toString(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stub seed /stub/seed.json not readable", e);
        }
        config = seed.getJSONObject("config");
        contact = seed.getJSONObject("contact");
        categories = seed.getJSONObject("categories");
        banners = seed.getJSONArray("banners");
        plans = seed.getJSONObject("plans");
        pay = seed.getJSONObject("pay");
        payQr = seed.getJSONObject("pay_qr");
        invite = seed.getJSONObject("invite");
        regGift = seed.getJSONObject("reg_gift");
        withdraw = seed.getJSONObject("withdraw");
        JSONArray list = seed.getJSONArray("items");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Item it = new Item();
            it.id = o.getInt("id");
            it.type = o.getString("type");
            it.title = o.getString("title");
            it.category = o.optInt("category");
            it.status = o.optString("status", "free");
            it.eps = o.getInt("eps");
            it.free = o.optInt("free", it.eps);
            it.trial = o.optInt("trial", -1);
            it.coinPrice = o.optInt("coin_price", 0);
            it.author = o.optString("author");
            it.intro = o.optString("intro");
            it.year = o.optString("year");
            it.region = o.optString("region");
            it.views = o.optInt("views");
            it.favs = o.optInt("favs");
            it.date = o.optString("date");
            it.level = o.optString("level", "");
            items.put(it.id, it);
        }
        list = seed.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Account a = new Account();
            a.qq = o.getString("qq");
            a.password = o.getString("password");
            a.nickname = o.optString("nickname", a.qq);
            a.coins = o.optLong("coins");
            a.contentCoins = o.optLong("content_coins");
            a.role = o.optString("role", "user");
            a.inviteCode = o.optString("invite_code", "");
            a.deviceId = o.optString("device_id", "");
            a.created = now();
            if (o.has("switch_accounts")) a.switchAccounts = o.getJSONArray("switch_accounts");
            if (o.has("vip_level")) a.addVip(o.getString("vip_level"), o.optLong("vip_days"));
            accounts.put(a.qq, a);
        }
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    public static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /** Issues a new 32-character token for the account. */
    public synchronized String issueToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.qq);
        return token;
    }

    public synchronized Account byToken(String token) {
        String qq = token == null ? null : tokens.get(token);
        return qq == null ? null : accounts.get(qq);
    }

    public synchronized Account byInviteCode(String code) {
        for (Account a : accounts.values()) if (a.inviteCode.equalsIgnoreCase(code)) return a;
        return null;
    }

    public synchronized Order order(String orderNo) {
        return orders.get(orderNo);
    }

    public synchronized Progress progressOf(String uid, String type, int id) {
        for (Progress p : progress) if (p.uid.equals(uid) && p.type.equals(type) && p.id == id) return p;
        return null;
    }

    public synchronized long nextSeq() {
        return ++seq;
    }
}
