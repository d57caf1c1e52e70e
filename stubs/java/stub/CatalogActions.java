package stub;

import static stub.ApiServer.abs;
import static stub.ApiServer.fail;
import static stub.ApiServer.needLogin;
import static stub.ApiServer.ok;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import stub.ApiServer.Req;
import stub.State.Item;

/**
 * Catalogue actions of the stand-in backend: home, cats, banner_list, search, rank, detail, play,
 * progress_get/progress_save, continue_list, video_refresh, audio_refresh, favs, fav_toggle.
 * Locked episodes stay locked: no action here unlocks a VIP or coin episode for a user without it.
 */
final class CatalogActions {
    private CatalogActions() {}

    static void register(ApiServer s) {
        State st = s.state;
        s.actions.put("home", r -> {
            String type = type(r);
            int cat = r.num("cat");
            List<JSONObject> all = new ArrayList<>();
            for (Item it : st.items.values()) if (it.type.equals(type) && (cat <= 0 || it.category == cat)) all.add(item(r, it));
            return ApiServer.page(r, all);
        });
        s.actions.put("cats", r -> ok("").put("cats", st.categories.optJSONArray(type(r)) == null ? new JSONArray() : st.categories.getJSONArray(type(r))));
        s.actions.put("banner_list", r -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < st.banners.length(); i++) {
                JSONObject b = st.banners.getJSONObject(i);
                list.put(new JSONObject().put("id", i + 1).put("title", b.optString("title")).put("img", abs(r, b.optString("img"))).put("url", abs(r, b.optString("url"))));
            }
            return ok("").put("list", list);
        });
        s.actions.put("search", r -> {
            String type = type(r), kw = r.str("kw").toLowerCase(Locale.ROOT);
            List<JSONObject> all = new ArrayList<>();
            if (!kw.isEmpty()) {
                for (Item it : st.items.values()) {
                    if (it.type.equals(type) && (it.title + "\n" + it.author + "\n" + it.intro).toLowerCase(Locale.ROOT).contains(kw)) all.add(item(r, it));
                }
            }
            return ApiServer.page(r, all);
        });
        s.actions.put("rank", r -> {
            String tab = r.str("tab");
            List<Item> all = new ArrayList<>();
            for (Item it : st.items.values()) if (it.type.equals(type(r))) all.add(it);
            Comparator<Item> order = "new".equals(tab) ? Comparator.comparing((Item it) -> it.date)
                    : "fav".equals(tab) ? Comparator.comparingInt(Item::favCount) : Comparator.comparingInt((Item it) -> it.views);
            all.sort(order.reversed());
            JSONArray list = new JSONArray();
            for (int i = 0; i < Math.min(all.size(), r.num("per") > 0 ? r.num("per") : 20); i++) list.put(item(r, all.get(i)).put("rank", i + 1));
            return ok("").put("tab", tab.isEmpty() ? "hot" : tab).put("list", list);
        });
        s.actions.put("detail", r -> {
            Item it = find(st, r, "id");
            if (it == null) return fail("内容不存在");
            JSONArray eps = new JSONArray();
            for (int ep = 0; ep < it.eps; ep++) {
                String status = it.epStatus(ep);
                eps.put(new JSONObject().put("index", ep).put("title", epTitle(it, ep)).put("status", status).put("price", it.coinPrice > 0 ? it.coinPrice : 20)
                        .put("locked", gate(r.user, it, ep) != null).put("can_trial", canTrial(it, ep)));
            }
            boolean needDiamond = "diamond".equals(it.level) && (r.user == null || !r.user.diamond());
            return ok("").put("item", item(r, it)).put("eps", eps).put("fav", r.user != null && it.favBy.containsKey(r.user.qq))
                    .put("gate", new JSONObject().put("need_diamond", needDiamond).put("vip", r.user != null && r.user.vip()));
        });
        s.actions.put("play", r -> {
            Item it = find(st, r, "id");
            int ep = r.num("ep");
            if (it == null) return fail("内容不存在");
            if (ep < 0 || ep >= it.eps) return fail("该集不存在");
            JSONObject res = access(st, r, it, ep);
            if (!res.optBoolean("ok")) return res;
            it.views++;
            JSONArray urls = new JSONArray().put(mediaUrl(r, it, ep, "")).put(mediaUrl(r, it, ep, "?line=2"));
            return res.put("urls", urls).put("ep", ep).put("ep_title", epTitle(it, ep)).put("title", it.title).put("artist", it.author)
                    .put("cover", cover(r, it)).put("total_eps", it.eps);
        });
        s.actions.put("video_refresh", r -> refresh(st, r, "movie_id"));
        s.actions.put("audio_refresh", r -> refresh(st, r, "novel_id"));
        s.actions.put("progress_get", r -> {
            if (r.user == null) return needLogin();
            State.Progress p = st.progressOf(r.user.qq, type(r), r.num("id"));
            if (p == null) return ok("").put("ep", -1).put("position", 0);
            return ok("").put("ep", p.ep).put("ep_title", p.epTitle).put("position", p.position).put("duration", p.duration).put("finished", p.finished);
        });
        s.actions.put("progress_save", r -> {
            if (r.user == null) return needLogin();
            Item it = find(st, r, "id");
            if (it == null) return fail("内容不存在");
            State.Progress p = st.progressOf(r.user.qq, it.type, it.id);
            if (p == null) {
                p = new State.Progress();
                p.uid = r.user.qq;
                p.type = it.type;
                p.id = it.id;
                st.progress.add(p);
            }
            p.ep = r.num("ep");
            p.epTitle = r.p.optString("ep_title", epTitle(it, p.ep));
            p.position = r.p.optLong("position");
            p.duration = r.p.optDouble("duration", 0);
            p.finished = r.p.optBoolean("finished");
            p.seq = st.nextSeq();
            long add = r.p.optLong("trial_add");
            if (add > 0 && add <= 60) st.trialWatched.merge(trialKey(r.user, it, p.ep), add, Long::sum);
            return ok("已保存");
        });
        s.actions.put("continue_list", r -> {
            if (r.user == null) return needLogin();
            List<State.Progress> mine = new ArrayList<>();
            for (State.Progress p : st.progress) if (p.uid.equals(r.user.qq)) mine.add(p);
            mine.sort(Comparator.comparingLong((State.Progress p) -> p.seq).reversed());
            JSONArray list = new JSONArray();
            for (State.Progress p : mine.subList(0, Math.min(20, mine.size()))) {
                Item it = st.items.get(p.id);
                String progress = p.duration > 0 ? Math.min(100, Math.round(p.position * 100 / p.duration)) + "%"
                        : String.format(Locale.ROOT, "%02d:%02d", p.position / 60, p.position % 60);
                list.put(item(r, it).put("ep", p.ep).put("ep_title", p.epTitle).put("position", p.position).put("duration", p.duration).put("progress", progress));
            }
            return ok("").put("list", list);
        });
        s.actions.put("favs", r -> {
            if (r.user == null) return needLogin().put("items", new JSONArray());
            String uid = r.user.qq;
            List<Item> mine = new ArrayList<>();
            for (Item it : st.items.values()) if (it.type.equals(type(r)) && it.favBy.containsKey(uid)) mine.add(it);
            mine.sort(Comparator.comparingLong((Item it) -> it.favBy.get(uid)).reversed());
            JSONArray items = new JSONArray();
            for (Item it : mine) items.put(item(r, it));
            return ok("").put("items", items).put("total", items.length());
        });
        s.actions.put("fav_toggle", r -> {
            if (r.user == null) return needLogin();
            Item it = find(st, r, "id");
            if (it == null) return fail("内容不存在");
            boolean fav = it.favBy.remove(r.user.qq) == null;
            if (fav) it.favBy.put(r.user.qq, st.nextSeq());
            return ok(fav ? "已收藏" : "已取消收藏").put("fav", fav).put("fav_count", it.favCount());
        });
    }

    static String type(Req r) {
        String t = r.str("type");
        return t.equals("novel") || t.equals("short") ? t : "movie";
    }

    private static Item find(State st, Req r, String key) {
        Item it = st.items.get(r.num(key));
        return it == null || (r.p.has("type") && !it.type.equals(type(r))) ? null : it;
    }

    static String cover(Req r, Item it) {
        return r.base + "/img/cover/" + it.id + ".png";
    }

    static JSONObject item(Req r, Item it) throws Exception {
        return new JSONObject().put("id", it.id).put("type", it.type).put("title", it.title).put("cover", cover(r, it))
                .put("status", it.status).put("coin_price", it.coinPrice).put("total_eps", it.eps).put("category", it.category)
                .put("author", it.author).put("intro", it.intro).put("year", it.year).put("region", it.region).put("date", it.date)
                .put("view_count", it.views).put("listen_count", it.views).put("fav_count", it.favCount());
    }

    static String epTitle(Item it, int ep) {
        return (it.type.equals("novel") ? "第" + (ep + 1) + "章" : "第" + (ep + 1) + "集");
    }

    private static boolean canTrial(Item it, int ep) {
        return ep == it.trial && !it.type.equals("novel") && "vip".equals(it.epStatus(ep));
    }

    /** Why this user may not play the episode: null when playable, else login, coin, diamond or member. */
    static String gate(State.Account u, Item it, int ep) {
        String status = it.epStatus(ep);
        if ("free".equals(status)) return null;
        if (u == null) return "login";
        if ("coin".equals(status)) return "coin";
        if ("diamond".equals(it.level)) return u.diamond() ? null : "diamond";
        return u.vip() ? null : "member";
    }

    private static String trialKey(State.Account u, Item it, int ep) {
        return u.qq + "|" + it.type + "|" + it.id + "|" + ep;
    }

    /** ok (with trial {limit, watched} for a trial episode) or the refusal the app reads. */
    private static JSONObject access(State st, Req r, Item it, int ep) throws Exception {
        String g = gate(r.user, it, ep);
        if (g == null) return ok("");
        switch (g) {
            case "login":
                return needLogin();
            case "coin":
                return fail("该集需 " + (it.coinPrice > 0 ? it.coinPrice : 20) + " 金币购买（网页端）").put("need", "coin");
            case "diamond":
                return fail("该内容为钻石会员专享").put("need", "diamond");
            default:
                if (canTrial(it, ep)) {
                    long limit = st.config.optLong("trial_limit", 300), watched = st.trialWatched.getOrDefault(trialKey(r.user, it, ep), 0L);
                    if (watched < limit) return ok("").put("trial", new JSONObject().put("limit", limit).put("watched", watched));
                    return fail("试看已结束，开通会员观看完整内容").put("trial_done", true);
                }
                return fail("该集为会员专享，请开通会员").put("need_member", true);
        }
    }

    private static String mediaUrl(Req r, Item it, int ep, String query) {
        return r.base + "/media/" + it.type + "/" + it.id + "/" + ep + ".wav" + query;
    }

    /** video_refresh / audio_refresh: a fresh url for the episode, under the same rules as play. */
    private static JSONObject refresh(State st, Req r, String key) throws Exception {
        Item it = st.items.get(r.num(key));
        int ep = r.num("ep");
        if (it == null || ep < 0 || ep >= it.eps) return fail("该集不存在");
        JSONObject res = access(st, r, it, ep);
        if (!res.optBoolean("ok")) return res;
        String url = mediaUrl(r, it, ep, "?line=r" + st.nextSeq());
        return res.put("url", url).put("urls", new JSONArray().put(url)).put("msg", "已刷新播放地址");
    }
}
