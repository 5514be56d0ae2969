package server;

// Part of the stand-in for the app's HTTP server: games, their contests and entrants (the games
// tab, game detail, enrol / cancel, my games).

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Games {

    private Games() {
    }

    private static Store db() {
        return StubServer.store();
    }

    static void register(Map<String, StubServer.Handler> r) {
        r.put("/v1/matches", Games::matches);
        r.put("/v1/matches/detail", Games::detail);
        r.put("/v1/matches/contestInfo", Games::contestInfo);
        r.put("/v1/matches/replies", req -> J.ok(replies(req.str("game_id"))));
        r.put("/v1/matches/photos", Games::photos);
        r.put("/v1/matches/bulletinDetail", Games::bulletin);
        r.put("/v1/user/enrolledGames", Games::enrolledGames);
        r.put("/v1/user/createdGames", Games::createdGames);
        r.put("/v1/enroll/members", Games::members);
        r.put("/external/contests/enroll", req -> enroll(req, req.str("contest_id", "contestId"), req.userId(), null, null));
        r.put("/external/contests/saveDouble", req -> enroll(req, req.str("contestId", "contest_id"), req.userId(), req.str("doublePlayerId"), null));
        r.put("/external/contests/teamEnroll", req -> enroll(req, req.str("contestId", "contest_id"), req.str("userId", "userID", "user_id"), null, req.str("teamId")));
        r.put("/external/contests/cancel", Games::cancel);
    }

    // ---- lists

    /** Games filtered by city_code, keywords, status and category, paged by page / limit. */
    private static Object matches(Req req) {
        String city = req.str("city_code");
        String kw = req.str("keywords");
        String status = req.str("status");
        String category = req.str("category");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : db().list("games")) {
            if (city != null && !"0".equals(city) && J.s(g, "city_code") != null && !J.s(g, "city_code").startsWith(city)
                    && !city.startsWith(J.s(g, "city_code"))) {
                continue;
            }
            if (kw != null && !J.contains(g, "name", kw) && !J.contains(g, "arena", kw)) {
                continue;
            }
            boolean over = "completed".equals(J.s(g, "status")) || "over".equals(J.s(g, "status"));
            if (status != null && !"all".equals(status) && !status.equals(J.s(g, "status"))
                    && !("over".equals(status) && over) && !("recent".equals(status) && !over)) {
                continue;
            }
            if (category != null && !"all".equals(category) && !category.equals(J.s(g, "category"))) {
                continue;
            }
            rows.add(g);
        }
        if ("focus".equals(req.str("popularity"))) {
            rows.sort((a, b) -> J.i(b, "focus") - J.i(a, "focus"));
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : J.page(rows, req.num("page", 1), req.num("limit", 20))) {
            list.add(item(g));
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return J.ok(d);
    }

    /** A game as MatchItemBean reads it. */
    static JsonObject item(JsonObject g) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "status", "placard", "category", "region", "name", "arena", "focus", "prefix"}) {
            if (g.has(k)) {
                o.add(k, g.get(k));
            }
        }
        o.addProperty("scheduledStartDate", J.s(g, "scheduled_start_date"));
        o.addProperty("scheduledEndDate", J.s(g, "scheduled_end_date"));
        o.addProperty("enrollNum", enrollNum(g));
        o.add("photos", photoSet(g));
        return o;
    }

    private static JsonObject photoSet(JsonObject g) {
        JsonArray p = g.has("photos") ? g.getAsJsonArray("photos") : new JsonArray();
        JsonObject o = new JsonObject();
        o.addProperty("count", p.size());
        o.add("detail", p);
        return o;
    }

    static List<JsonObject> contests(String gameId) {
        return db().where("contests", "game_id", gameId);
    }

    static List<JsonObject> entries(String contestId) {
        return db().where("enrollments", "contest_id", contestId);
    }

    static int enrollNum(JsonObject g) {
        int n = 0;
        for (JsonObject c : contests(J.s(g, "id"))) {
            n += entries(J.s(c, "id")).size();
        }
        return n;
    }

    private static JsonObject entry(String contestId, String userId) {
        for (JsonObject e : entries(contestId)) {
            if (userId != null && (userId.equals(J.s(e, "user_id")) || userId.equals(J.s(e, "partner_id")))) {
                return e;
            }
        }
        return null;
    }

    static JsonObject userInfo(String userId) {
        JsonObject u = db().user(userId);
        JsonObject p = u == null ? new JsonObject() : u.getAsJsonObject("profile");
        JsonObject o = new JsonObject();
        o.addProperty("img", J.s(p, "avatar"));
        o.addProperty("nickname", J.s(p, "nickname"));
        o.addProperty("sex", J.s(p, "gender"));
        return o;
    }

    // ---- detail

    private static Object detail(Req req) {
        JsonObject g = db().get("games", req.str("game_id"));
        if (g == null) {
            return J.fail("比赛不存在");
        }
        String uid = req.userId();
        JsonObject game = new JsonObject();
        for (String k : new String[]{"phone", "arena", "category", "contact", "scheduled_start_date", "scheduled_end_date",
                "status", "name", "description", "focus"}) {
            if (g.has(k)) {
                game.add(k, g.get(k));
            }
        }
        game.addProperty("enrollNum", enrollNum(g));
        game.addProperty("appNum", J.i(g, "appNum"));
        game.add("creator", userInfo(J.s(g, "creator_id")));
        JsonArray cs = new JsonArray();
        for (JsonObject c : contests(J.s(g, "id"))) {
            cs.add(contest(c, uid));
        }
        JsonArray bs = new JsonArray();
        for (JsonObject b : db().where("bulletins", "game_id", J.s(g, "id"))) {
            JsonObject o = new JsonObject();
            o.add("id", b.get("id"));
            o.add("title", b.get("title"));
            bs.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("game", game);
        d.add("contests", cs);
        d.add("bulletins", bs);
        d.add("photos", photoSet(g));
        d.add("replies", replies(J.s(g, "id")));
        return J.ok(d);
    }

    /** A contest as MatchDetailBean.Contest reads it, with the asking user's state. */
    static JsonObject contest(JsonObject c, String uid) {
        JsonObject o = c.deepCopy();
        List<JsonObject> es = entries(J.s(c, "id"));
        JsonObject count = new JsonObject();
        count.addProperty("app", es.size());
        count.addProperty("all", es.size());
        o.add("count", count);
        JsonArray members = new JsonArray();
        for (JsonObject e : es) {
            members.add(J.s(userInfo(J.s(e, "user_id")), "img"));
        }
        o.add("members", members);
        JsonObject mine = entry(J.s(c, "id"), uid);
        o.addProperty("enroll_verify", mine == null ? "no_enrolled" : J.s(mine, "status"));
        o.addProperty("suitable", suitable(c, uid) ? "yes" : "no");
        if (!suitable(c, uid)) {
            o.addProperty("reason", "性别不符");
        }
        return o;
    }

    static boolean suitable(JsonObject c, String uid) {
        String gender = J.s(c, "gender");
        JsonObject u = db().user(uid);
        if (gender == null || "all".equals(gender) || u == null) {
            return true;
        }
        return gender.equals(J.s(u.getAsJsonObject("profile"), "gender"));
    }

    /** The replies (floors after the first) of the game's forum topic. */
    static JsonObject replies(String gameId) {
        JsonObject t = db().find("topics", "game_id", gameId);
        List<JsonObject> rs = t == null ? new ArrayList<>() : new ArrayList<>(db().where("replies", "topic_id", J.s(t, "id")));
        rs.removeIf(r -> J.i(r, "floor") <= 1 || J.i(r, "is_deleted") == 1);
        JsonArray a = new JsonArray();
        for (JsonObject r : rs) {
            JsonObject o = new JsonObject();
            o.addProperty("id", J.i(r, "id"));
            o.addProperty("liaoba_id", J.s(r, "liaoba_id"));
            o.addProperty("topic_id", J.s(r, "topic_id"));
            o.addProperty("user_id", J.s(r, "user_id"));
            o.addProperty("content", J.s(r, "content"));
            o.addProperty("has_sensitive", "0");
            o.addProperty("is_deleted", "0");
            o.addProperty("created", J.s(r, "created_ts"));
            o.add("user_info", userInfo(J.s(r, "user_id")));
            a.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("total", rs.size());
        d.add("data", a);
        return d;
    }

    private static Object contestInfo(Req req) {
        JsonObject c = db().get("contests", req.str("contest_id"));
        if (c == null) {
            return J.fail("项目不存在");
        }
        JsonObject o = c.deepCopy();
        JsonObject g = db().get("games", J.s(c, "game_id"));
        o.addProperty("arena", J.s(g, "arena"));
        return J.ok(o);
    }

    private static Object photos(Req req) {
        JsonObject g = db().get("games", req.str("game_id"));
        if (g == null) {
            return J.fail("比赛不存在");
        }
        JsonArray all = g.has("photos") ? g.getAsJsonArray("photos") : new JsonArray();
        List<JsonObject> wrap = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            JsonObject w = new JsonObject();
            w.add("p", all.get(i));
            wrap.add(w);
        }
        int page = req.num("page", 1), limit = req.num("limit", 20);
        JsonArray detail = new JsonArray();
        for (JsonObject w : J.page(wrap, page, limit)) {
            detail.add(w.get("p"));
        }
        JsonObject d = new JsonObject();
        d.addProperty("count", all.size());
        d.add("detail", detail);
        d.addProperty("more", J.hasMore(wrap, page, limit) ? "1" : "0");
        return quiet(J.ok(d));
    }

    private static Object bulletin(Req req) {
        JsonObject b = db().get("bulletins", req.str("bulletin_id"));
        if (b == null) {
            return J.fail("公告不存在");
        }
        JsonObject g = db().get("games", J.s(b, "game_id"));
        JsonObject gi = new JsonObject();
        gi.addProperty("name", J.s(g, "name"));
        gi.addProperty("arena", J.s(g, "arena"));
        gi.addProperty("scheduled_start_date", J.s(g, "scheduled_start_date"));
        gi.addProperty("scheduled_end_date", J.s(g, "scheduled_end_date"));
        gi.addProperty("contact", J.s(g, "contact"));
        gi.addProperty("phone", J.s(g, "phone"));
        JsonObject d = new JsonObject();
        d.add("game_info", gi);
        d.add("bulletin", b);
        return J.ok(d);
    }

    // ---- my games

    private static Object enrolledGames(Req req) {
        String uid = req.tail.isEmpty() ? req.userId() : req.tail;
        JsonArray out = new JsonArray();
        for (JsonObject g : db().list("games")) {
            JsonArray cs = new JsonArray();
            for (JsonObject c : contests(J.s(g, "id"))) {
                JsonObject e = entry(J.s(c, "id"), uid);
                if (e != null) {
                    JsonObject o = contest(c, uid);
                    o.addProperty("gameCategory", J.s(g, "category"));
                    o.add("pay", new JsonArray());
                    cs.add(o);
                }
            }
            if (cs.size() > 0 && (req.str("keywords") == null || J.contains(g, "name", req.str("keywords")))) {
                JsonObject o = item(g);
                o.add("contests", cs);
                o.addProperty("isNew", false);
                out.add(o);
            }
        }
        return quiet(J.ok(pageArray(out, req)));
    }

    private static Object createdGames(Req req) {
        String uid = req.tail.isEmpty() ? req.userId() : req.tail;
        JsonArray out = new JsonArray();
        for (JsonObject g : db().where("games", "creator_id", uid)) {
            if (req.str("keywords") == null || J.contains(g, "name", req.str("keywords"))) {
                out.add(item(g));
            }
        }
        return quiet(J.ok(pageArray(out, req)));
    }

    /** A paged list whose screen reads any message on a short page as an error: no message. */
    private static JsonObject quiet(JsonObject ok) {
        ok.addProperty("msg", "");
        return ok;
    }

    private static JsonArray pageArray(JsonArray a, Req req) {
        List<JsonObject> rows = new ArrayList<>();
        a.forEach(e -> rows.add(e.getAsJsonObject()));
        return J.arr(J.page(rows, req.num("page", 1), req.num("limit", 20)));
    }

    /** Entrants of a contest in the shape of its mode (single / double / team). */
    private static Object members(Req req) {
        JsonObject c = db().get("contests", req.str("contest_id"));
        if (c == null) {
            return J.fail("项目不存在");
        }
        String kw = req.str("keywords");
        JsonArray out = new JsonArray();
        for (JsonObject e : entries(J.s(c, "id"))) {
            JsonObject p = player(J.s(e, "user_id"), e);
            if (kw != null && !J.contains(p, "name", kw) && !J.contains(p, "nickname", kw) && !J.contains(p, "realname", kw)
                    && !J.contains(e, "team_name", kw)) {
                continue;
            }
            if (!"single".equals(J.s(c, "mode"))) {
                JsonArray ms = new JsonArray();
                ms.add(player(J.s(e, "user_id"), e));
                if (J.s(e, "partner_id") != null) {
                    ms.add(player(J.s(e, "partner_id"), e));
                }
                if (e.has("members")) {
                    for (String m : J.s(e, "members").split(",")) {
                        if (!m.trim().isEmpty() && !m.trim().equals(J.s(e, "user_id"))) {
                            ms.add(player(m.trim(), e));
                        }
                    }
                }
                p.add("members", ms);
                int sum = 0;
                for (com.google.gson.JsonElement m : ms) {
                    sum += J.i(m.getAsJsonObject(), "credit");
                }
                p.addProperty("amount", sum);
                p.addProperty("colony_name", J.s(e, "team_name"));
            }
            out.add(p);
        }
        return J.ok(out);
    }

    private static JsonObject player(String uid, JsonObject e) {
        JsonObject u = db().user(uid);
        JsonObject p = u == null ? new JsonObject() : u.getAsJsonObject("profile");
        JsonObject o = new JsonObject();
        o.addProperty("user_id", uid);
        o.addProperty("name", J.s(p, "nickname"));
        o.addProperty("nickname", J.s(p, "nickname"));
        o.addProperty("realname", J.s(p, "fullname"));
        o.addProperty("gender", J.s(p, "gender"));
        o.addProperty("avatar", J.s(p, "avatar"));
        o.addProperty("rank", Scores.placing(e));
        o.addProperty("enroll_type", J.s(e, "status"));
        o.addProperty("created", J.s(e, "created"));
        o.addProperty("amount", u == null ? 0 : J.i(u, "points"));
        o.addProperty("credit", u == null ? 0 : J.i(u, "points"));
        return o;
    }

    // ---- enrol / cancel

    /**
     * Enrols the user (with a partner or team). A contest with a fee leaves the entry "created"
     * (unpaid) and answers the pay record; a free one is "approve" at once.
     */
    private static Object enroll(Req req, String contestId, String uid, String partner, String team) {
        JsonObject c = db().get("contests", contestId);
        if (c == null) {
            return J.err("项目不存在");
        }
        if (db().user(uid) == null) {
            return J.err("用户不存在");
        }
        if (!"open".equals(J.s(c, "status"))) {
            return J.err("报名未开放");
        }
        if (entry(contestId, uid) != null) {
            return J.err("已经报名");
        }
        if (!suitable(c, uid)) {
            return J.err("性别不符");
        }
        if (partner != null && (db().user(partner) == null || entry(contestId, partner) != null)) {
            return J.err("搭档不可报名");
        }
        double cost = 0;
        try {
            cost = Double.parseDouble(J.s(c, "enroll_cost"));
        } catch (RuntimeException ignored) {
            // no fee
        }
        JsonObject e = new JsonObject();
        e.addProperty("contest_id", contestId);
        e.addProperty("user_id", uid);
        if (partner != null) {
            e.addProperty("partner_id", partner);
        }
        if (team != null) {
            e.addProperty("team_id", team);
        }
        if (req.str("members") != null) {
            e.addProperty("members", req.str("members"));
        }
        e.addProperty("status", cost > 0 ? "created" : "approve");
        e.addProperty("amount", cost);
        e.addProperty("created", J.now());
        db().add("enrollments", e);
        JsonObject o = J.res(true);
        o.addProperty("message", cost > 0 ? "报名成功，请缴费" : "报名成功");
        JsonObject pay = new JsonObject();
        pay.addProperty("id", J.s(e, "id"));
        pay.addProperty("user_id", uid);
        pay.addProperty("enroll_cost", J.s(c, "enroll_cost") == null ? "0" : J.s(c, "enroll_cost"));
        JsonObject d = new JsonObject();
        d.add("pay", pay);
        o.add("data", d);
        return o;
    }

    private static Object cancel(Req req) {
        String cid = req.str("contestId", "contest_id");
        JsonObject e = entry(cid, req.userId());
        if (e == null) {
            return J.err("没有报名");
        }
        db().remove("enrollments", e);
        return J.res(true);
    }
}
