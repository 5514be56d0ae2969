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
        r.put("/external/matchs/RoundAgainstGroupDetail", Scores::groupTable);
        r.put("/external/score/listDetailStat", Scores::stats);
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
        if (e.has("team_name")) {
            o.addProperty("id", J.i(e, "id"));
            o.addProperty("type", "team");
            o.addProperty("dtype", "team");
            o.addProperty("name", J.s(e, "team_name"));
            o.addProperty("colony_name", J.s(e, "team_name"));
            o.addProperty("nickname", J.s(e, "team_name"));
            o.addProperty("fullname", J.s(e, "team_name"));
            o.addProperty("label", J.s(e, "team_name"));
            JsonArray members = new JsonArray();
            for (String id : String.valueOf(J.s(e, "members")).split(",")) {
                JsonObject mu = db().user(id.trim());
                if (mu != null) {
                    members.add(Routes.publicUser(mu));
                }
            }
            o.add("members", members);
            return o;
        }
        o.addProperty("id", J.i(e, "id"));
        o.addProperty("user_id", J.i(e, "user_id"));
        o.addProperty("nickname", J.s(p, "nickname"));
        o.addProperty("fullname", J.s(p, "fullname"));
        o.addProperty("label", J.s(p, "fullname"));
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
        if (!o.has("result")) {
            o.add("result", noResult());
        }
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

    /** The result row of a match not yet recorded: no id, no winner. */
    private static JsonObject noResult() {
        JsonObject r = new JsonObject();
        r.add("id", com.google.gson.JsonNull.INSTANCE);
        r.add("time", com.google.gson.JsonNull.INSTANCE);
        r.add("giveups", new JsonArray());
        return r;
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
                JsonObject d = new JsonObject();
                d.addProperty("id", J.i(m, "id") * 10 + i + 1);
                d.addProperty("opponent1Score", p);
                d.addProperty("opponent2Score", q);
                details.add(d);
            }
        }
        String giveup = req.str("giveup");
        boolean g1 = "1".equals(giveup) || "1,2".equals(giveup), g2 = "2".equals(giveup) || "1,2".equals(giveup);
        if (!g1 && !g2 && s1 == s2) {
            return J.err("比赛未结束");
        }
        String w = s1 > s2 || g2 && !g1 ? J.s(m, "opponent1_id") : J.s(m, "opponent2_id");
        String l = String.valueOf(w).equals(J.s(m, "opponent1_id")) ? J.s(m, "opponent2_id") : J.s(m, "opponent1_id");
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
        res.addProperty("winnerOpponentId", w == null ? 0 : Integer.parseInt(w));
        res.addProperty("loserOpponentId", l == null ? 0 : Integer.parseInt(l));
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
        m.addProperty("status", "recorded");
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

    /** The matches of one stage of a contest. */
    private static List<JsonObject> stageMatches(String contestId, int stage) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : matches(contestId)) {
            if (J.i(m, "stage") == stage) {
                out.add(m);
            }
        }
        return out;
    }

    /** A group stage numbers its groups 1..n; a stage whose matches have no group number is a knockout list. */
    private static boolean grouped(List<JsonObject> ms) {
        for (JsonObject m : ms) {
            if (J.s(m, "group") == null || !J.s(m, "group").matches("\\d+")) {
                return false;
            }
        }
        return !ms.isEmpty();
    }

    /** The entries of each group, in the order they first appear in its matches. */
    private static Map<String, List<String>> groupEntries(List<JsonObject> ms) {
        Map<String, List<String>> groups = new java.util.TreeMap<>((x, y) -> Integer.parseInt(x) - Integer.parseInt(y));
        for (JsonObject m : ms) {
            List<String> g = groups.computeIfAbsent(J.s(m, "group"), k -> new ArrayList<>());
            for (String side : new String[]{"opponent1_id", "opponent2_id"}) {
                String id = J.s(m, side);
                if (id != null && !g.contains(id)) {
                    g.add(id);
                }
            }
        }
        return groups;
    }

    /**
     * The record sheet of a stage. A group stage: {canScore, groupCount, groupMatch: {"1": {"1":
     * {opponent: {id, name}}, ...}}}; a knockout stage: {canScore, groupMatch: {"1": [{match, venue,
     * opponent1, opponent2, result}]}}, or groupMatch null while the stage has no matches.
     */
    private static Object groups(Req req) {
        List<JsonObject> ms = stageMatches(req.str("contestId"), req.num("stage", 0));
        JsonObject d = new JsonObject();
        d.addProperty("canScore", true);
        if (grouped(ms)) {
            Map<String, List<String>> groups = groupEntries(ms);
            JsonObject gm = new JsonObject();
            for (Map.Entry<String, List<String>> g : groups.entrySet()) {
                JsonObject members = new JsonObject();
                int i = 1;
                for (String id : g.getValue()) {
                    JsonObject op = new JsonObject();
                    op.addProperty("id", id);
                    op.addProperty("name", J.s(opponent(id), "fullname"));
                    JsonObject w = new JsonObject();
                    w.add("opponent", op);
                    members.add(String.valueOf(i++), w);
                }
                gm.add(g.getKey(), members);
            }
            d.addProperty("groupCount", groups.size());
            d.add("groupMatch", gm);
            return J.res(d);
        }
        JsonArray list = new JsonArray();
        for (JsonObject m : ms) {
            JsonObject row = new JsonObject();
            JsonObject x = J.without(m, "opponent1_id", "opponent2_id", "result", "venue", "group", "stats");
            row.add("match", x);
            JsonObject venue = new JsonObject();
            venue.addProperty("number", J.s(m, "venue"));
            row.add("venue", venue);
            row.add("opponent1", side(J.s(m, "opponent1_id")));
            row.add("opponent2", side(J.s(m, "opponent2_id")));
            if (m.has("result")) {
                row.add("result", m.get("result"));
            }
            list.add(row);
        }
        if (list.size() == 0) {
            d.add("groupMatch", com.google.gson.JsonNull.INSTANCE);
        } else {
            JsonObject gm = new JsonObject();
            gm.add("1", list);
            d.add("groupMatch", gm);
        }
        return J.res(d);
    }

    /** A side of a listed match: the entry, or an empty label while it is not yet drawn. */
    private static JsonObject side(String entryId) {
        if (entryId == null) {
            JsonObject o = new JsonObject();
            o.addProperty("id", 0);
            o.addProperty("label", "");
            return o;
        }
        return opponent(entryId);
    }

    /**
     * One group's round-robin table: {groupMatch: {groupSerial: {"1": {opponent: {id, name, score,
     * rank, winLoseCount, winLoseRound, winLoseScore}, matchs: {id: {Match, venue, Opponent1,
     * Opponent2, MatchResult}}}}}}. A win scores 2 points, a loss 1, a give-up 0.
     */
    private static Object groupTable(Req req) {
        String serial = req.str("groupSerial");
        List<JsonObject> ms = new ArrayList<>();
        for (JsonObject m : stageMatches(req.str("contestId"), req.num("stage", 0))) {
            if (String.valueOf(serial).equals(J.s(m, "group"))) {
                ms.add(m);
            }
        }
        if (ms.isEmpty()) {
            return J.err("小组不存在");
        }
        List<String> entries = groupEntries(ms).get(serial);
        List<JsonObject> rows = new ArrayList<>();
        for (String id : entries) {
            int score = 0, won = 0, lost = 0, rw = 0, rl = 0, pw = 0, pl = 0;
            JsonObject matchs = new JsonObject();
            for (JsonObject m : ms) {
                boolean first = id.equals(J.s(m, "opponent1_id"));
                if (!first && !id.equals(J.s(m, "opponent2_id"))) {
                    continue;
                }
                JsonObject x = new JsonObject();
                x.add("Match", J.without(m, "opponent1_id", "opponent2_id", "result", "venue", "stats"));
                JsonObject venue = new JsonObject();
                venue.addProperty("number", J.s(m, "venue"));
                x.add("venue", venue);
                x.add("Opponent1", opponent(J.s(m, "opponent1_id")));
                x.add("Opponent2", opponent(J.s(m, "opponent2_id")));
                JsonObject r = m.has("result") ? m.getAsJsonObject("result") : null;
                x.add("MatchResult", r == null ? noResult() : r);
                matchs.add(J.s(m, "id"), x);
                if (r == null) {
                    continue;
                }
                boolean win = id.equals(J.s(r, "winner_opponent_id"));
                boolean gaveUp = r.has(first ? "is_giveup_1" : "is_giveup_2") && r.get(first ? "is_giveup_1" : "is_giveup_2").getAsBoolean();
                score += win ? 2 : gaveUp ? 0 : 1;
                won += win ? 1 : 0;
                lost += win ? 0 : 1;
                rw += J.i(r, first ? "opponent1FinalScore" : "opponent2FinalScore");
                rl += J.i(r, first ? "opponent2FinalScore" : "opponent1FinalScore");
                if (r.has("details")) {
                    for (com.google.gson.JsonElement e : r.getAsJsonArray("details")) {
                        pw += J.i(e.getAsJsonObject(), first ? "opponent1Score" : "opponent2Score");
                        pl += J.i(e.getAsJsonObject(), first ? "opponent2Score" : "opponent1Score");
                    }
                }
            }
            JsonObject op = new JsonObject();
            op.addProperty("id", id);
            op.addProperty("name", J.s(opponent(id), "fullname"));
            op.addProperty("score", String.valueOf(score));
            op.addProperty("winLoseCount", won + "/" + lost);
            op.addProperty("winLoseRound", rw + "/" + rl);
            op.addProperty("winLoseScore", pw + "/" + pl);
            JsonObject w = new JsonObject();
            w.add("opponent", op);
            w.add("matchs", matchs);
            rows.add(w);
        }
        for (JsonObject w : rows) {
            int better = 0;
            for (JsonObject o : rows) {
                better += J.i(o.getAsJsonObject("opponent"), "score") > J.i(w.getAsJsonObject("opponent"), "score") ? 1 : 0;
            }
            w.getAsJsonObject("opponent").addProperty("rank", String.valueOf(better + 1));
        }
        JsonObject group = new JsonObject();
        for (int i = 0; i < rows.size(); i++) {
            group.add(String.valueOf(i + 1), rows.get(i));
        }
        JsonObject gm = new JsonObject();
        gm.add(serial, group);
        JsonObject d = new JsonObject();
        d.addProperty("canScore", true);
        d.add("groupMatch", gm);
        return J.res(d);
    }

    /**
     * Statistics of a recorded match: with matchId, listStat maps each side's entry id to its
     * counts (the match row's "stats"); with only resultDetailId, listStat lists the lines of that
     * round (its score, then the points recorded in it).
     */
    private static Object stats(Req req) {
        JsonObject o = J.res(true);
        if (req.str("matchId") != null) {
            JsonObject m = db().get("matches", req.str("matchId"));
            if (m == null) {
                return J.err("比赛不存在");
            }
            o.add("listStat", m.has("stats") ? m.get("stats") : new JsonObject());
            return o;
        }
        int detail = req.num("resultDetailId", 0);
        JsonObject m = db().get("matches", String.valueOf(detail / 10));
        JsonObject r = m != null && m.has("result") ? m.getAsJsonObject("result") : null;
        JsonArray lines = new JsonArray();
        if (r == null || !r.has("details") || detail % 10 < 1 || detail % 10 > r.getAsJsonArray("details").size()) {
            return J.err("没有相关信息");
        }
        int round = detail % 10 - 1;
        JsonObject d = r.getAsJsonArray("details").get(round).getAsJsonObject();
        lines.add("第" + (round + 1) + "局 " + J.i(d, "opponent1Score") + ":" + J.i(d, "opponent2Score"));
        if (r.has("howScores") && r.get("howScores").isJsonArray() && r.getAsJsonArray("howScores").size() > round) {
            for (com.google.gson.JsonElement e : r.getAsJsonArray("howScores").get(round).getAsJsonArray()) {
                lines.add(e.getAsString());
            }
        }
        o.add("listStat", lines);
        return o;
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
        JsonObject o = J.res(J.arr(J.page(rows, req.num("page", 1), req.num("limit", 20))));
        o.add("matchList", o.get("data"));
        return o;
    }

    /** An entry's wins in its contest's recorded matches. */
    private static int wins(JsonObject e) {
        int wins = 0;
        for (JsonObject m : matches(J.s(e, "contest_id"))) {
            JsonObject r = m.has("result") ? m.getAsJsonObject("result") : null;
            if (r != null && J.s(e, "id").equals(J.s(r, "winner_opponent_id"))) {
                wins++;
            }
        }
        return wins;
    }

    /** An entry's place in its contest's results, or "" while none of the contest's matches is recorded. */
    static String placing(JsonObject e) {
        List<JsonObject> es = new ArrayList<>(db().where("enrollments", "contest_id", J.s(e, "contest_id")));
        es.sort((x, y) -> wins(y) - wins(x));
        return matches(J.s(e, "contest_id")).stream().anyMatch(m -> m.has("result")) ? String.valueOf(es.indexOf(e) + 1) : "";
    }

    /** Entrants of a contest ranked by wins in its matches. */
    private static Object results(Req req) {
        String cid = req.str("contestId");
        String kw = req.str("searchKeyWords");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject e : db().where("enrollments", "contest_id", cid)) {
            int wins = wins(e);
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
            rows.add(o);
        }
        rows.sort((x, y) -> J.i(y, "credit") - J.i(x, "credit"));
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("rank", i + 1);
        }
        rows.removeIf(o -> kw != null && !J.contains(o, "username", kw) && !J.contains(o, "fullname", kw));
        JsonObject d = new JsonObject();
        d.add("contestResult", J.arr(rows));
        return J.res(d);
    }
}
