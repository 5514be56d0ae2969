package server;

// Part of the stand-in for the app's HTTP server: quick games a user creates from the app (one
// contest each), their members and draw, groups ("tags") of players, and buddies.

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FastGames {

    private FastGames() {
    }

    private static Store db() {
        return StubServer.store();
    }

    static void register(Map<String, StubServer.Handler> r) {
        r.put("/v1/games/create", FastGames::create);
        r.put("/v1/games/details", FastGames::details);
        r.put("/v1/easy/enroll", FastGames::enroll);
        r.put("/v1/easy/addMember", FastGames::addMember);
        r.put("/v1/easy/getFriends", FastGames::friends);
        r.put("/v1/contest/arrange", FastGames::arrange);
        r.put("/v1/my/inviteGames", req -> {
            List<JsonObject> mine = db().where("games", "creator_id", req.userId());
            JsonArray a = new JsonArray();
            for (JsonObject g : J.page(mine, req.num("page", 1), req.num("limit", 20))) {
                a.add(Games.item(g));
            }
            return J.ok(a);
        });
        r.put("/v1/tags/create", FastGames::createTag);
        r.put("/v1/tags/getRelatedTags", FastGames::relatedTags);
        r.put("/v1/tags/getUsersByTagId", FastGames::tagUsers);
        r.put("/external/buddies/addBuddy", req -> buddy(req, true));
        r.put("/external/buddies/cancelBuddy", req -> buddy(req, false));
        r.put("/external/buddies/recommendFriends", req -> J.res(new JsonArray()));
    }

    /** Creates a quick game (or, with type "edit", changes the creator's own) with its one contest and bulletin. */
    private static Object create(Req req) {
        String uid = req.userId();
        if (db().user(uid) == null) {
            return J.fail("请先登录");
        }
        if (req.str("game_name") == null) {
            return J.fail("请输入比赛名称");
        }
        JsonObject g, c;
        if ("edit".equals(req.str("type"))) {
            g = db().get("games", req.str("game_id"));
            if (g == null || !uid.equals(J.s(g, "creator_id"))) {
                return J.fail("无权修改");
            }
            c = Games.contests(J.s(g, "id")).isEmpty() ? null : Games.contests(J.s(g, "id")).get(0);
        } else {
            g = new JsonObject();
            g.addProperty("prefix", "mobile");
            g.addProperty("status", "open");
            g.addProperty("creator_id", uid);
            g.addProperty("focus", 0);
            g.add("photos", new JsonArray());
            // the city of the tag it is made under, else of the venue at the coordinates sent
            JsonObject tag = db().get("tags", req.str("tag_id"));
            JsonObject at = db().find("stadiums", "location", req.str("longitude") + "," + req.str("latitude"));
            g.addProperty("city_code", J.s(tag != null ? tag : at, "region"));
            db().add("games", g);
            c = null;
        }
        String date = J.s(g, "scheduled_start_date");
        String start = req.str("contest_start_time");
        if (start != null) {
            try {
                date = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
                        .format(new java.util.Date((long) Double.parseDouble(start) * 1000));
            } catch (NumberFormatException ignored) {
                // keep the earlier date
            }
        }
        g.addProperty("name", req.str("game_name"));
        g.addProperty("contact", req.str("game_contact"));
        g.addProperty("phone", req.str("game_phone"));
        g.addProperty("arena", req.str("contest_arena"));
        g.addProperty("category", req.str("category") == null ? "regular" : req.str("category"));
        g.addProperty("scheduled_start_date", date);
        g.addProperty("scheduled_end_date", date);
        if (req.str("tag_id") != null) {
            g.addProperty("tag_id", req.str("tag_id"));
        }
        if (c == null) {
            c = new JsonObject();
            c.addProperty("game_id", J.s(g, "id"));
            c.addProperty("name", "单打");
            c.addProperty("status", "open");
            c.addProperty("mode", "single");
            c.addProperty("gender", "all");
            c.addProperty("enroll_cost", "0");
            c.addProperty("max_entrants", 64);
            db().add("contests", c);
        }
        c.addProperty("contest_scheme", req.str("contest_scheme"));
        JsonArray scheme = new JsonArray();
        scheme.add("single_round_robin".equals(req.str("contest_scheme")) ? "循环赛" : "淘汰赛");
        c.add("scheme", scheme);
        c.addProperty("scheduled_start_date", date);
        c.addProperty("scheduled_end_date", date);
        if (req.str("bulletin_content") != null) {
            JsonObject b = db().get("bulletins", req.str("bulletin_id"));
            if (b == null) {
                b = new JsonObject();
                b.addProperty("game_id", J.s(g, "id"));
                b.addProperty("title", "公告");
                b.addProperty("created", J.now());
                db().add("bulletins", b);
            }
            b.addProperty("content", req.str("bulletin_content"));
            b.addProperty("published", req.str("bulletin_published"));
        }
        JsonObject d = new JsonObject();
        d.addProperty("game_id", J.s(g, "id"));
        return J.ok(d);
    }

    private static JsonObject member(JsonObject e) {
        JsonObject u = db().user(J.s(e, "user_id"));
        JsonObject p = u == null ? new JsonObject() : u.getAsJsonObject("profile");
        JsonObject o = new JsonObject();
        o.addProperty("user_id", J.s(e, "user_id"));
        o.addProperty("username", u == null ? J.s(e, "fullname") : J.s(u, "username"));
        o.addProperty("fullname", e.has("fullname") ? J.s(e, "fullname") : J.s(p, "fullname"));
        o.addProperty("gender", e.has("gender") ? J.s(e, "gender") : J.s(p, "gender"));
        o.addProperty("mobile", e.has("mobile") ? J.s(e, "mobile") : J.s(p, "mobile"));
        o.addProperty("avatar", J.s(p, "avatar"));
        o.addProperty("city", J.s(p, "stateText"));
        o.addProperty("created", J.s(e, "created"));
        o.addProperty("enroll_type", J.s(e, "status"));
        o.addProperty("rank", Scores.placing(e));
        o.addProperty("status", J.s(e, "status"));
        return o;
    }

    private static Object details(Req req) {
        JsonObject g = db().get("games", req.str("game_id"));
        if (g == null) {
            return J.fail("比赛不存在");
        }
        List<JsonObject> cs = Games.contests(J.s(g, "id"));
        JsonObject c = cs.isEmpty() ? new JsonObject() : cs.get(0);
        JsonObject gi = new JsonObject();
        gi.addProperty("id", J.s(g, "id"));
        gi.addProperty("name", J.s(g, "name"));
        gi.addProperty("contact", J.s(g, "contact"));
        gi.addProperty("phone", J.s(g, "phone"));
        List<JsonObject> bs = db().where("bulletins", "game_id", J.s(g, "id"));
        gi.addProperty("bulletin", bs.isEmpty() ? "" : J.s(bs.get(0), "content"));
        gi.addProperty("bulletin_id", bs.isEmpty() ? "" : J.s(bs.get(0), "id"));
        gi.addProperty("creator", J.s(g, "creator_id"));
        gi.addProperty("enrollNum", Games.enrollNum(g));
        gi.addProperty("close", !"open".equals(J.s(g, "status")));
        JsonObject rt = new JsonObject();
        rt.addProperty("district", J.s(g, "region"));
        gi.add("regionText", rt);
        JsonObject tag = db().get("tags", J.s(g, "tag_id"));
        if (tag != null) {
            gi.add("tag", tag);
        }
        JsonArray members = new JsonArray();
        for (JsonObject e : J.page(Games.entries(J.s(c, "id")), req.num("page", 1), 50)) {
            members.add(member(e));
        }
        JsonObject ci = new JsonObject();
        ci.addProperty("id", J.s(c, "id"));
        ci.addProperty("name", J.s(c, "name"));
        ci.addProperty("mode", J.s(c, "mode"));
        ci.add("scheme", c.has("scheme") ? c.get("scheme") : new JsonArray());
        ci.addProperty("contest_scheme", J.s(c, "contest_scheme"));
        ci.addProperty("status", J.s(c, "status"));
        ci.addProperty("arena", J.s(g, "arena"));
        ci.addProperty("scheduledStartDate", J.s(c, "scheduled_start_date"));
        JsonObject d = new JsonObject();
        d.add("game_info", gi);
        d.add("enroll_member", members);
        d.add("contest_info", ci);
        return J.ok(d);
    }

    /** Enrols the user, or (type "creater", by the game's creator) another user. */
    private static Object enroll(Req req) {
        String uid = req.userId();
        JsonObject c = db().get("contests", req.str("contest_id"));
        if (db().user(uid) == null) {
            return J.fail("请先登录");
        }
        if (c == null || !"open".equals(J.s(c, "status"))) {
            return J.fail("报名未开放");
        }
        String who = uid;
        String gender = "1".equals(req.str("gender")) ? "male" : "0".equals(req.str("gender")) ? "female" : req.str("gender");
        if ("creater".equals(req.str("type")) && (req.str("enroll_user_id") != null || req.str("mobile") != null)) {
            JsonObject g = db().get("games", J.s(c, "game_id"));
            if (!uid.equals(J.s(g, "creator_id"))) {
                return J.fail("无权代报名");
            }
            who = req.str("enroll_user_id");
            if (who == null) {
                // a player known only by phone: the account with that phone, else a new one
                JsonObject u = Routes.findLogin(req.str("mobile"));
                if (u == null) {
                    u = Accounts.newUser(req.str("mobile"), "", req.str("mobile"), "");
                    u.getAsJsonObject("profile").addProperty("fullname", req.str("fullname"));
                    u.getAsJsonObject("profile").addProperty("gender", gender);
                }
                who = J.s(u, "id");
            }
        }
        if (db().user(who) == null) {
            return J.fail("用户不存在");
        }
        for (JsonObject e : Games.entries(J.s(c, "id"))) {
            if (who.equals(J.s(e, "user_id"))) {
                return J.fail("已经报名");
            }
        }
        JsonObject e = new JsonObject();
        e.addProperty("contest_id", J.s(c, "id"));
        e.addProperty("user_id", who);
        e.addProperty("status", "approve");
        e.addProperty("amount", 0);
        e.addProperty("created", J.now());
        if (!who.equals(uid)) {
            for (String k : new String[]{"fullname", "mobile"}) {
                if (req.str(k) != null) {
                    e.addProperty(k, req.str(k));
                }
            }
            if (gender != null) {
                e.addProperty("gender", gender);
            }
        }
        db().add("enrollments", e);
        JsonObject d = new JsonObject();
        d.add("member", member(e));
        return J.ok(d);
    }

    /** The accounts with a phone, for the creator adding a player (the app then enrols one). */
    private static Object addMember(Req req) {
        String uid = req.userId();
        JsonObject c = db().get("contests", req.str("contest_id"));
        if (c == null) {
            return J.fail("项目不存在");
        }
        JsonObject g = db().get("games", J.s(c, "game_id"));
        if (!String.valueOf(uid).equals(J.s(g, "creator_id"))) {
            return J.fail("无权添加");
        }
        JsonArray a = new JsonArray();
        for (JsonObject u : db().list("users")) {
            JsonObject p = u.getAsJsonObject("profile");
            if (req.str("mobile") != null && req.str("mobile").equals(J.s(p, "mobile"))) {
                JsonObject e = new JsonObject();
                e.addProperty("user_id", J.s(u, "id"));
                a.add(member(e));
            }
        }
        return J.ok(a);
    }

    private static Object friends(Req req) {
        String uid = req.userId();
        if (db().user(uid) == null) {
            return J.fail("请先登录");
        }
        JsonArray a = new JsonArray();
        for (JsonObject b : db().where("buddies", "user_id", uid)) {
            JsonObject u = db().user(J.s(b, "buddy_id"));
            if (u == null) {
                continue;
            }
            JsonObject p = u.getAsJsonObject("profile");
            JsonObject f = new JsonObject();
            f.addProperty("user_id", J.s(u, "id"));
            f.addProperty("username", J.s(u, "username"));
            f.addProperty("avatar", J.s(p, "avatar"));
            f.addProperty("gender", J.s(p, "gender"));
            f.addProperty("city", J.s(p, "stateText"));
            f.addProperty("mobile", J.s(p, "mobile"));
            boolean in = false;
            for (JsonObject e : Games.entries(req.str("contest_id"))) {
                in |= J.s(u, "id").equals(J.s(e, "user_id"));
            }
            f.addProperty("enrolled", in);
            a.add(f);
        }
        return J.ok(a);
    }

    /** The creator draws the contest: round robin (every pair once) or a first knock-out round; the contest then starts. */
    private static Object arrange(Req req) {
        JsonObject c = db().get("contests", req.str("contest_id"));
        if (c == null) {
            return J.fail("项目不存在");
        }
        JsonObject g = db().get("games", J.s(c, "game_id"));
        if (!String.valueOf(req.userId()).equals(J.s(g, "creator_id"))) {
            return J.fail("无权编排");
        }
        List<JsonObject> es = Games.entries(J.s(c, "id"));
        if (es.size() < 2) {
            return J.fail("报名人数不足");
        }
        db().list("matches").removeIf(m -> J.s(c, "id").equals(J.s(m, "contest_id")));
        int rounds = Math.max(1, req.num("round_count", 3));
        // the entries in "amount" groups of equal size (the last one smaller), drawn in each group
        int size = (int) Math.ceil(es.size() / (double) Math.max(1, req.num("amount", 1)));
        List<String[]> pairs = new ArrayList<>();
        for (int from = 0; from < es.size(); from += size) {
            List<JsonObject> group = es.subList(from, Math.min(es.size(), from + size));
            String name = String.valueOf((char) ('A' + from / size));
            if ("single_round_robin".equals(J.s(c, "contest_scheme"))) {
                for (int i = 0; i < group.size(); i++) {
                    for (int k = i + 1; k < group.size(); k++) {
                        pairs.add(new String[]{J.s(group.get(i), "id"), J.s(group.get(k), "id"), name});
                    }
                }
            } else {
                for (int i = 0; i + 1 < group.size(); i += 2) {
                    pairs.add(new String[]{J.s(group.get(i), "id"), J.s(group.get(i + 1), "id"), name});
                }
            }
        }
        int n = 1;
        for (String[] p : pairs) {
            JsonObject m = new JsonObject();
            m.addProperty("contest_id", J.s(c, "id"));
            m.addProperty("stage", 0);
            m.addProperty("stageSerial", 1);
            m.addProperty("group", p[2]);
            m.addProperty("groupRound", 0);
            m.addProperty("matchSerial", n++);
            m.addProperty("label", "第" + (n - 1) + "场");
            m.addProperty("rounds", rounds);
            m.addProperty("status", "pending");
            m.addProperty("type", 1);
            m.addProperty("message", rounds + "局" + (rounds / 2 + 1) + "胜");
            m.addProperty("opponent1_id", p[0]);
            m.addProperty("opponent2_id", p[1]);
            db().add("matches", m);
        }
        c.addProperty("status", "started");
        g.addProperty("status", "started");
        JsonObject d = new JsonObject();
        d.addProperty("count", pairs.size());
        return J.ok(d);
    }

    private static Object createTag(Req req) {
        String uid = req.userId();
        if (db().user(uid) == null || req.str("name") == null) {
            return J.fail("创建失败");
        }
        JsonObject t = new JsonObject();
        t.addProperty("name", req.str("name"));
        t.addProperty("user_id", uid);
        t.addProperty("region", req.str("region"));
        t.addProperty("city_name", req.str("city_name"));
        t.addProperty("type", "user");
        t.addProperty("status", true);
        db().add("tags", t);
        JsonObject m = new JsonObject();
        m.addProperty("tag_id", J.s(t, "id"));
        m.addProperty("user_id", uid);
        db().add("tag_users", m);
        return J.ok(t);
    }

    private static Object relatedTags(Req req) {
        String uid = req.userId();
        JsonArray a = new JsonArray();
        for (JsonObject m : db().where("tag_users", "user_id", uid)) {
            JsonObject t = db().get("tags", J.s(m, "tag_id"));
            if (t != null) {
                JsonObject o = new JsonObject();
                o.add("AppTag", t);
                a.add(o);
            }
        }
        return J.ok(a);
    }

    private static Object tagUsers(Req req) {
        String tag = req.tail.isEmpty() ? req.str("tag_id") : req.tail;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : db().where("tag_users", "tag_id", tag)) {
            JsonObject u = db().user(J.s(m, "user_id"));
            if (u == null) {
                continue;
            }
            JsonObject p = u.getAsJsonObject("profile");
            JsonObject info = new JsonObject();
            info.addProperty("nickname", J.s(p, "nickname"));
            info.addProperty("name", J.s(p, "fullname"));
            info.addProperty("img", J.s(p, "avatar"));
            info.addProperty("sex", J.s(p, "gender"));
            info.addProperty("city", J.s(p, "stateText"));
            info.addProperty("zone", J.s(p, "zoneText"));
            info.addProperty("amount", J.s(u, "points"));
            JsonObject match = new JsonObject();
            match.addProperty("win", J.i(u, "win_num"));
            match.addProperty("lose", J.i(u, "lose_num"));
            match.addProperty("total", J.i(u, "win_num") + J.i(u, "lose_num"));
            JsonObject o = new JsonObject();
            o.addProperty("id", J.s(u, "id"));
            o.add("info", info);
            o.add("match", match);
            rows.add(o);
        }
        return J.ok(J.arr(J.page(rows, req.num("page", 1), req.num("limit", 20))));
    }

    private static Object buddy(Req req, boolean add) {
        String uid = req.userId(), other = req.str("buddyUserId");
        if (db().user(uid) == null || db().user(other) == null || uid.equals(other)) {
            return J.err("操作失败");
        }
        JsonObject found = null;
        for (JsonObject b : db().where("buddies", "user_id", uid)) {
            if (other.equals(J.s(b, "buddy_id"))) {
                found = b;
            }
        }
        if (add && found == null) {
            JsonObject b = new JsonObject();
            b.addProperty("user_id", uid);
            b.addProperty("buddy_id", other);
            b.addProperty("greeting", req.str("greeting"));
            db().add("buddies", b);
        } else if (!add) {
            if (found == null) {
                return J.err("不是好友");
            }
            db().remove("buddies", found);
            // breaking ends the friendship both ways
            for (JsonObject b : db().where("buddies", "user_id", other)) {
                if (uid.equals(J.s(b, "buddy_id"))) {
                    db().remove("buddies", b);
                }
            }
        }
        return J.res(true);
    }
}
