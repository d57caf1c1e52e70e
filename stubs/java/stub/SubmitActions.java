package stub;

import static stub.ApiServer.fail;
import static stub.ApiServer.needLogin;
import static stub.ApiServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import stub.ApiServer.Req;
import stub.State.Submission;

/**
 * User submissions in the stand-in backend: submit_user_movie, submit_user_novel (an agent's are
 * approved at once, others kept pending review), my_user_movies and my_user_novels (the user's
 * submissions with their review status).
 */
final class SubmitActions {
    private SubmitActions() {}

    static void register(ApiServer s) {
        State st = s.state;
        s.actions.put("submit_user_movie", r -> submit(st, r, "movie"));
        s.actions.put("submit_user_novel", r -> submit(st, r, "novel"));
        s.actions.put("my_user_movies", r -> list(st, r, "movie"));
        s.actions.put("my_user_novels", r -> list(st, r, "novel"));
    }

    private static JSONObject submit(State st, Req r, String kind) throws Exception {
        if (r.user == null) return needLogin();
        JSONArray eps = r.p.optJSONArray("episodes");
        if (r.str("title").isEmpty()) return fail("请填写名称");
        if (r.str("cover").isEmpty()) return fail("请填写封面地址");
        if (eps == null || eps.length() == 0) return fail("请至少填写一集");
        String status = r.str("status");
        if (!status.equals("vip") && !status.equals("coin")) status = "free";
        if (status.equals("coin") && r.num("coin_price") <= 0) return fail("请填写金币价格");
        Submission sub = new Submission();
        sub.id = st.submissions.size() + 1;
        sub.uid = r.user.qq;
        sub.kind = kind;
        sub.title = r.str("title");
        sub.cover = r.str("cover");
        sub.intro = r.str("intro");
        sub.status = status;
        sub.coinPrice = status.equals("coin") ? r.num("coin_price") : 0;
        sub.author = r.str("author");
        sub.novelType = r.str("novel_type");
        sub.year = r.str("year");
        sub.region = r.str("region");
        sub.episodes = eps;
        sub.time = State.now();
        // An agent's titles go up without review; others wait for it
        if ("agent".equals(r.user.role)) sub.review = "approved";
        st.submissions.add(sub);
        return ok(sub.review.equals("approved") ? "已提交，已直接上架" : "已提交，等待审核").put("id", sub.id);
    }

    private static JSONObject list(State st, Req r, String kind) throws Exception {
        if (r.user == null) return needLogin().put("list", new JSONArray());
        JSONArray list = new JSONArray();
        for (int i = st.submissions.size() - 1; i >= 0; i--) {
            Submission sub = st.submissions.get(i);
            if (!sub.uid.equals(r.user.qq) || !sub.kind.equals(kind)) continue;
            String reviewText = "approved".equals(sub.review) ? "已通过" : "rejected".equals(sub.review) ? "未通过" : "待审核";
            list.put(new JSONObject().put("id", sub.id).put("type", kind).put("title", sub.title).put("cover", sub.cover).put("intro", sub.intro)
                    .put("status", sub.status).put("coin_price", sub.coinPrice).put("author", sub.author).put("ep_count", sub.episodes.length())
                    .put("review_status", sub.review).put("review_text", reviewText).put("time", sub.time));
        }
        return ok("").put("list", list);
    }
}
