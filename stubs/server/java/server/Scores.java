package server;

// Part of the stand-in for the app's HTTP server: the matches of a contest, recording their
// scores, the user's match sheet and the contest results.

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Scores {

    private Scores() {
    }

    private static Store db() {
        return StubServer.store();
    }

    static void register(Map<String, StubServer.Handler> r) {
        r.put("/external/score/record/v2", Scores::record);
        r.put("/external/score/save", Scores::save);
        r.put("/external/matchs/aganistSheet", Scores::sheet);
        r.put("/external/matchs/sheet", Scores::groups);
        r.put("/external/matchs/canRecordMatch", Scores::recordable);
        r.put("/external/matchs/result", Scores::results);
        r.put("/external/matchs/v2_result", Scores::results);
    }

    /** A side of a match: the entry (enrollment) with its player as User.fromJson reads it. */
    private static JsonObject opponent(String entryId) {
        JsonObject e = db().get("enrollments", entryId);
        JsonObject o = new JsonObject();
        if (e == null) {
            o.addProperty("id", 0);
            return o;
        }
        JsonObject u = db().user(J.s(e, "user_id"));
        JsonObject p = u == null ? new JsonObject() : u.getAsJsonObject("profile");
        o.addProperty("id", J.i(e, "id"));
        o.addProperty("user_id", J.i(e, "user_id"));
        o.addProperty("nickname", J.s(p, "nickname"));
        o.addProperty("fullname", J.s(p, "fullname"));
        o.addProperty("avatar", J.s(p, "avatar"));
        o.addProperty("type", "single");
        o.addProperty("dtype", "single");
        if (u != null) {
            o.add("user", Routes.publicUser(u));
        }
        return o;
    }

    private static JsonObject out(JsonObject m) {
        JsonObject o = J.without(m, "opponent1_id", "opponent2_id");
        JsonObject ops = new JsonObject();
        JsonObject o1 = opponent(J.s(m, "opponent1_id")), o2 = opponent(J.s(m, "opponent2_id"));
        ops.add("1", o1);
        ops.add("2", o2);
        o.add("opponents", ops);
        o.addProperty("opponent_one", J.s(o1, "nickname"));
        o.addProperty("opponent_two", J.s(o2, "nickname"));
        return o;
    }

    private static String userOf(String entryId) {
        return J.s(db().get("enrollments", entryId), "user_id");
    }

    private static boolean plays(JsonObject m, String uid) {
        return uid != null && (uid.equals(userOf(J.s(m, "opponent1_id"))) || uid.equals(userOf(J.s(m, "opponent2_id"))));
    }

    private static Object record(Req req) {
        JsonObject m = db().get("matches", req.str("matchId"));
        if (m == null) {
            return J.err("比赛不存在");
        }
        JsonObject o = J.res(true);
        o.add("match", out(m));
        return o;
    }

    /**
     * Stores the result: score_a / score_b are the per-round points of sides 1 and 2 ("11,8,11");
     * giveup marks a side absent. The winner's and loser's win / loss counts follow.
     */
    private static Object save(Req req) {
        JsonObject m = db().get("matches", req.str("id", "matchId"));
        if (m == null) {
            return J.err("比赛不存在");
        }
        String a = req.str("score_a"), b = req.str("score_b");
        int s1 = 0, s2 = 0;
        JsonArray details = new JsonArray();
        if (a != null && b != null) {
            String[] x = a.split(","), y = b.split(",");
            if (x.length != y.length) {
                return J.err("比分格式错误");
            }
            for (int i = 0; i < x.length; i++) {
                int p, q;
                try {
                    p = Integer.parseInt(x[i].trim());
                    q = Integer.parseInt(y[i].trim());
                } catch (NumberFormatException e) {
                    return J.err("比分格式错误");
                }
                if (p > q) {
                    s1++;
                } else if (q > p) {
                    s2++;
                }
                details.add(p + ":" + q);
            }
        }
        String giveup = req.str("giveup");
        boolean g1 = "1".equals(giveup) || "both".equals(giveup), g2 = "2".equals(giveup) || "both".equals(giveup);
        if (!g1 && !g2 && s1 == s2) {
            return J.err("比赛未结束");
        }
        String w = s1 > s2 || g2 && !g1 ? J.s(m, "opponent1_id") : J.s(m, "opponent2_id");
        String l = w.equals(J.s(m, "opponent1_id")) ? J.s(m, "opponent2_id") : J.s(m, "opponent1_id");
        JsonObject prev = m.has("result") && m.get("result").isJsonObject() ? m.getAsJsonObject("result") : null;
        if (prev != null) {
            count(userOf(J.s(prev, "winnerOpponentId")), "win_num", -1);
            count(userOf(J.s(prev, "loserOpponentId")), "lose_num", -1);
        }
        JsonObject res = new JsonObject();
        res.addProperty("id", J.i(m, "id"));
        res.addProperty("opponent1FinalScore", s1);
        res.addProperty("opponent2FinalScore", s2);
        res.addProperty("opponent1_final_score", String.valueOf(s1));
        res.addProperty("opponent2_final_score", String.valueOf(s2));
        res.addProperty("winnerOpponentId", Integer.parseInt(w));
        res.addProperty("loserOpponentId", Integer.parseInt(l));
        res.addProperty("winner_opponent_id", w);
        res.addProperty("loser_opponent_id", l);
        res.addProperty("is_giveup_1", g1);
        res.addProperty("is_giveup_2", g2);
        res.add("details", details);
        if (req.body.has("howScores")) {
            res.add("howScores", req.body.get("howScores"));
        }
        res.addProperty("time", J.now());
        m.add("result", res);
        m.addProperty("status", "finished");
        if (!(g1 && g2)) {
            count(userOf(w), "win_num", 1);
            count(userOf(l), "lose_num", 1);
        }
        return J.res(true);
    }

    private static void count(String uid, String key, int d) {
        JsonObject u = db().user(uid);
        if (u != null) {
            u.addProperty(key, Math.max(0, J.i(u, key) + d));
        }
    }

    private static List<JsonObject> matches(String contestId) {
        return db().where("matches", "contest_id", contestId);
    }

    /** The user's matches in a contest: the last recorded one and those still to play. */
    private static Object sheet(Req req) {
        String uid = req.userId();
        JsonObject o = J.res(true);
        JsonArray active = new JsonArray();
        JsonObject latest = null;
        for (JsonObject m : matches(req.str("contestId", "contest_id"))) {
            if (!plays(m, uid)) {
                continue;
            }
            JsonObject x = out(m);
            boolean first = uid.equals(userOf(J.s(m, "opponent1_id")));
            JsonObject me = x.getAsJsonObject("opponents").getAsJsonObject(first ? "1" : "2");
            JsonObject other = x.getAsJsonObject("opponents").getAsJsonObject(first ? "2" : "1");
            if (me.has("user")) {
                x.add("currentPlayer", me.get("user"));
            }
            if (other.has("user")) {
                x.add("currentOpponent", other.get("user"));
            }
            x.addProperty("currentOpponentLabel", J.s(other, "nickname"));
            if (m.has("result")) {
                latest = x;
            } else {
                active.add(x);
            }
        }
        if (latest != null) {
            o.add("latestRecord", latest);
        }
        o.add("activeMatchs", active);
        return o;
    }

    /** The contest's groups of a stage: {groupCount, groupMatch: {group: {"1": {opponent: {id, name}}}}}. */
    private static Object groups(Req req) {
        int stage = req.num("stage", 0);
        Map<String, Map<String, String>> groups = new LinkedHashMap<>();
        for (JsonObject m : matches(req.str("contestId"))) {
            if (J.i(m, "stage") != stage) {
                continue;
            }
            Map<String, String> g = groups.computeIfAbsent(J.s(m, "group"), k -> new LinkedHashMap<>());
            for (String side : new String[]{"opponent1_id", "opponent2_id"}) {
                String id = J.s(m, side);
                if (id != null && !g.containsKey(id)) {
                    g.put(id, J.s(opponent(id), "nickname"));
                }
            }
        }
        JsonObject gm = new JsonObject();
        for (Map.Entry<String, Map<String, String>> g : groups.entrySet()) {
            JsonObject members = new JsonObject();
            int i = 1;
            for (Map.Entry<String, String> e : g.getValue().entrySet()) {
                JsonObject op = new JsonObject();
                op.addProperty("id", e.getKey());
                op.addProperty("name", e.getValue());
                JsonObject w = new JsonObject();
                w.add("opponent", op);
                members.add(String.valueOf(i++), w);
            }
            gm.add(g.getKey(), members);
        }
        JsonObject d = new JsonObject();
        d.addProperty("groupCount", groups.size());
        d.add("groupMatch", gm);
        return J.res(d);
    }

    /** Matches the user may record (those they play, not yet recorded), filtered by keyword, paged. */
    private static Object recordable(Req req) {
        String uid = req.userId();
        String kw = req.str("searchKeyWords");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : matches(req.str("contestId"))) {
            if (!plays(m, uid) || m.has("result")) {
                continue;
            }
            JsonObject x = out(m);
            if (kw != null && !J.contains(x, "opponent_one", kw) && !J.contains(x, "opponent_two", kw)) {
                continue;
            }
            rows.add(x);
        }
        return J.res(J.arr(J.page(rows, req.num("page", 1), req.num("limit", 20))));
    }

    /** Entrants of a contest ranked by wins in its matches. */
    private static Object results(Req req) {
        String cid = req.str("contestId");
        String kw = req.str("searchKeyWords");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject e : db().where("enrollments", "contest_id", cid)) {
            int wins = 0;
            for (JsonObject m : matches(cid)) {
                JsonObject r = m.has("result") ? m.getAsJsonObject("result") : null;
                if (r != null && J.s(e, "id").equals(J.s(r, "winner_opponent_id"))) {
                    wins++;
                }
            }
            JsonObject op = opponent(J.s(e, "id"));
            JsonObject o = new JsonObject();
            o.addProperty("id", J.s(e, "user_id"));
            o.addProperty("user_id", J.s(e, "user_id"));
            o.addProperty("contest_id", cid);
            o.addProperty("username", J.s(op, "nickname"));
            o.addProperty("fullname", J.s(op, "fullname"));
            o.addProperty("avatar", J.s(op, "avatar"));
            o.addProperty("dtype", "single");
            if (J.s(e, "team_name") != null) {
                // a team entry: the row is the team (its entry id), named by the team
                o.addProperty("id", J.s(e, "id"));
                o.addProperty("dtype", "team");
                o.addProperty("colony_name", J.s(e, "team_name"));
                o.addProperty("username", J.s(e, "team_name"));
            }
            o.addProperty("credit", wins);
            o.addProperty("is_giveup", "0");
            if (kw != null && !J.contains(o, "username", kw) && !J.contains(o, "fullname", kw)) {
                continue;
            }
            rows.add(o);
        }
        rows.sort((x, y) -> J.i(y, "credit") - J.i(x, "credit"));
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("rank", i + 1);
        }
        JsonObject d = new JsonObject();
        d.add("contestResult", J.arr(rows));
        return J.res(d);
    }
}
