package server;

// Part of the stand-in for the app's HTTP server: the older game paths (oldandroid's game list
// and detail, my contests, bulletins, teams, sign-in, feedback, prizes and level cards).

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class OldGames {

    private OldGames() {
    }

    private static Store db() {
        return StubServer.store();
    }

    static void register(Map<String, StubServer.Handler> r) {
        r.put("/external/games/recentGames/v2", OldGames::games);
        r.put("/external/xmatch/getDetailsByGameId", OldGames::details);
        r.put("/external/contests/myContest", OldGames::myContests);
        r.put("/external/games/myGames", OldGames::myGames);
        r.put("/external/contests/comingContests", OldGames::coming);
        r.put("/external/games/getBulletinList", req -> {
            JsonObject o = J.res(true);
            JsonArray a = new JsonArray();
            for (JsonObject b : db().where("bulletins", "game_id", req.str("gameId"))) {
                a.add(bulletin(b));
            }
            o.add("bulletinList", a);
            return o;
        });
        r.put("/external/games/getBulletin", req -> {
            JsonObject b = db().get("bulletins", req.id("value", "id"));
            return b == null ? null : Web.html(J.s(b, "title"), "<div>" + J.s(b, "content") + "</div>");
        });
        r.put("/external/games/getUserByNicknameOrFullname", req -> {
            // a doubles partner for the asking user: a bare list, the user left out
            JsonArray a = new JsonArray();
            for (com.google.gson.JsonElement u : ((JsonObject) findUsers(req)).getAsJsonArray("member")) {
                if (!J.s(u.getAsJsonObject(), "id").equals(req.userId())) {
                    String m = String.valueOf(J.s(u.getAsJsonObject(), "mobile"));
                    u.getAsJsonObject().addProperty("mobile", m.substring(Math.max(0, m.length() - 4)));
                    a.add(u);
                }
            }
            return a;
        });
        r.put("/external/contests/searchMember", OldGames::findUsers);
        r.put("/external/contests/autoCreateSignLog", req -> Routes.log("sign_logs", req, J.res(true)));
        r.put("/external/contests/supplementSign", OldGames::sign);
        r.put("/external/notifications/suggestion", req -> req.str("backmessage") == null
                ? J.err("内容不能为空") : Routes.log("suggestions", req, J.res(true)));
        r.put("/external/userPrizes/apply", req -> db().user(req.userId()) == null
                ? J.err("请先登录") : Routes.log("prize_applications", req, J.res(true)));
        r.put("/external/levelCards/apply", req -> {
            if (db().user(req.userId()) == null) {
                return J.err("请先登录");
            }
            JsonObject o = J.res(true);
            o.addProperty("message", "申请已提交");
            return Routes.log("level_card_applications", req, o);
        });
        r.put("/external/members/index", req -> {
            JsonObject u = db().user(req.str("memberId", "userId"));
            if (u == null) {
                return J.err("用户不存在");
            }
            JsonObject o = J.res(true);
            o.add("user", Routes.publicUser(u));
            o.add("member", Routes.publicUser(u));
            o.add("data", Routes.publicUser(u));
            // the member screens read "member" and, for the viewer (userId), "isBuddy"
            o.add("member", Routes.publicUser(u));
            o.addProperty("isBuddy", buddyState(req.str("userId"), J.s(u, "id")));
            return o;
        });
        r.put("/external/xmatch/getEnrolledMembers", OldGames::entrants);
        r.put("/external/xmatch/getGameType", req -> {
            JsonArray a = new JsonArray();
            for (String[] t : new String[][]{{"all", "全部"}, {"credit", "积分赛"}, {"gaoxiao", "高校赛"}, {"regular", "常规赛"}, {"sand", "砂板赛"}}) {
                JsonObject o = new JsonObject();
                o.addProperty("type", t[0]);
                o.addProperty("name", t[1]);
                a.add(o);
            }
            return J.ok(a);
        });
        r.put("/external/contests/getTeamList", req -> {
            // the asking user's own team entries (made or led by them)
            JsonObject o = (JsonObject) teams(req);
            JsonArray mine = new JsonArray();
            for (JsonObject e : Games.entries(req.str("contestId"))) {
                if (J.s(e, "team_name") != null && mine(e, req.userId())) {
                    mine.add(team(e));
                }
            }
            o.add("list", mine);
            o.add("data", mine);
            return o;
        });
        r.put("/external/xmatch/getTeamList", req -> {
            // the clubs the user leads, to enter one as a team
            JsonArray a = new JsonArray();
            for (JsonObject club : db().where("clubs", "leader_id", req.userId())) {
                JsonObject t = new JsonObject();
                t.addProperty("id", J.s(club, "id"));
                t.addProperty("name", J.s(club, "name"));
                t.addProperty("logo", J.s(club, "logo"));
                t.addProperty("cityText", J.s(club, "cityText"));
                JsonObject leader = new JsonObject();
                JsonObject u = db().user(J.s(club, "leader_id"));
                leader.addProperty("nickname", u == null ? null : J.s(u.getAsJsonObject("profile"), "nickname"));
                leader.addProperty("avatar", u == null ? null : J.s(u.getAsJsonObject("profile"), "avatar"));
                t.add("leader", leader);
                a.add(t);
            }
            return J.ok(a);
        });
        r.put("/external/contests/listTeamMembers", OldGames::teamMembers);
        r.put("/external/contests/v2_listTeamMembers", OldGames::teamMembers);
        r.put("/external/xmatch/getTeamMembersList", req -> {
            // a club's members (DTOMember rows)
            JsonObject club = db().get("clubs", req.str("teamId"));
            if (club == null) {
                return J.fail("球队不存在");
            }
            JsonArray ms = new JsonArray();
            for (String m : J.s(club, "members").split(",")) {
                JsonObject u = db().user(m.trim());
                if (u != null) {
                    JsonObject p = u.getAsJsonObject("profile");
                    JsonObject o = new JsonObject();
                    o.addProperty("user_id", J.s(u, "id"));
                    o.addProperty("username", J.s(p, "nickname"));
                    o.addProperty("fullname", J.s(p, "fullname"));
                    o.addProperty("gender", J.s(p, "gender"));
                    o.addProperty("mobile", J.s(p, "mobile"));
                    o.addProperty("amount", J.s(u, "points"));
                    o.addProperty("cityText", J.s(p, "stateText"));
                    o.addProperty("avatar", J.s(p, "avatar"));
                    ms.add(o);
                }
            }
            JsonObject d = new JsonObject();
            d.add("members", ms);
            return J.ok(d);
        });
        r.put("/external/contests/checkTeamName", req -> {
            for (JsonObject e : Games.entries(req.str("contestId"))) {
                if (req.str("teamName") != null && req.str("teamName").equals(J.s(e, "team_name"))) {
                    return J.err("队名已存在");
                }
            }
            return J.res(true);
        });
        r.put("/external/contests/saveTeam", OldGames::saveTeam);
        r.put("/external/contests/cancelTeam", req -> {
            JsonObject e = db().get("enrollments", req.str("enrollmentId", "teamId"));
            if (e == null || !mine(e, req.userId())) {
                return J.err("没有报名");
            }
            db().remove("enrollments", e);
            return J.res(true);
        });
    }

    /** A game in the older shape (Game.fromJson). */
    static JsonObject game(JsonObject g) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "contact", "phone", "status", "category", "description", "region", "placard", "prefix"}) {
            o.addProperty(k, J.s(g, k));
        }
        o.addProperty("creator", J.s(g, "creator_id"));
        o.addProperty("scheduledStartDate", J.s(g, "scheduled_start_date"));
        o.addProperty("scheduledEndDate", J.s(g, "scheduled_end_date"));
        o.addProperty("enrollNum", String.valueOf(Games.enrollNum(g)));
        o.addProperty("regionText", J.s(g, "region"));
        o.addProperty("regionTextShort", J.s(g, "region"));
        o.addProperty("sponsor", J.s(g, "contact"));
        o.addProperty("isNew", false);
        return o;
    }

    /** A contest in the older shape (GameContest.fromJson), with the user's enrolment state. */
    static JsonObject contest(JsonObject c, String uid) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "mode", "gender", "status", "misc"}) {
            o.addProperty(k, J.s(c, k));
        }
        o.addProperty("scheduledStartDate", J.s(c, "scheduled_start_date"));
        o.addProperty("scheduledEndDate", J.s(c, "scheduled_end_date"));
        o.addProperty("enrollCost", J.s(c, "enroll_cost"));
        o.addProperty("maxEnrollNum", J.s(c, "max_entrants"));
        o.addProperty("enrollCount", Games.entries(J.s(c, "id")).size());
        o.add("scheme", c.has("scheme") ? c.get("scheme") : new JsonArray());
        o.add("schemeText", c.has("scheme") ? c.get("scheme") : new JsonArray());
        JsonObject g = db().get("games", J.s(c, "game_id"));
        o.addProperty("arena", J.s(g, "arena"));
        o.addProperty("category", J.s(g, "category"));
        JsonObject mine = null;
        for (JsonObject e : Games.entries(J.s(c, "id"))) {
            if (uid != null && (uid.equals(J.s(e, "user_id")) || uid.equals(J.s(e, "partner_id")))) {
                mine = e;
            }
        }
        o.addProperty("enrollVerify", mine == null ? "notenroll" : J.s(mine, "status"));
        o.addProperty("enrollmentStatus", mine == null ? "" : J.s(mine, "status"));
        if (mine != null) {
            o.addProperty("enrollment_id", J.i(mine, "id"));
            o.addProperty("signStatus", J.i(mine, "signed") == 1 ? "signed" : "unsigned");
        }
        o.addProperty("suitable", Games.suitable(c, uid) ? "yes" : "no");   // the contest's gender fits the user
        o.addProperty("stageNow", 0);
        JsonArray pay = new JsonArray();
        if (mine != null && J.i(mine, "amount") > 0) {
            // an entry with a fee, not paid yet (no payment stand-in ever pays)
            JsonObject p = new JsonObject();
            p.addProperty("enrollment_id", J.i(mine, "id"));
            p.addProperty("payment_type", J.i(mine, "payment_type"));
            pay.add(p);
        }
        o.add("pay", pay);
        JsonObject gi = new JsonObject();
        gi.addProperty("name", J.s(g, "name"));
        gi.addProperty("region", J.s(g, "city_code"));
        gi.addProperty("regionText", J.s(g, "region"));
        gi.addProperty("regionTextShort", J.s(g, "region"));
        gi.addProperty("category", J.s(g, "category"));
        o.add("game", gi);
        return o;
    }

    private static JsonObject bulletin(JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", J.i(b, "id"));
        o.addProperty("game", J.i(b, "game_id"));
        o.addProperty("title", J.s(b, "title"));
        o.addProperty("content", J.s(b, "content"));
        String created = J.s(b, "created") == null ? J.now() : J.s(b, "created");
        o.addProperty("created", created.length() >= 16 ? created.substring(0, 16) : created + " 00:00"); // yyyy-MM-dd HH:mm
        return o;
    }

    /** Games by city (cityCode / stateCode), keyword and status, paged. */
    private static Object games(Req req) {
        String city = req.str("cityCode", "stateCode");
        String kw = req.str("searchKeyWords");
        String status = req.str("status");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : db().list("games")) {
            if (city != null && J.s(g, "city_code") != null && !J.s(g, "city_code").startsWith(city) && !city.startsWith(J.s(g, "city_code"))) {
                continue;
            }
            if (kw != null && !J.contains(g, "name", kw)) {
                continue;
            }
            if (status != null && !"all".equals(status) && !status.equals(J.s(g, "status"))) {
                continue;
            }
            rows.add(g);
        }
        JsonArray a = new JsonArray();
        for (JsonObject g : J.page(rows, req.num("page", 1), req.num("limit", 20))) {
            JsonObject w = new JsonObject();
            w.add("game", game(g));
            a.add(w);
        }
        JsonObject o = J.res(true);
        o.add("games", a);
        return o;
    }

    /** The user's games: "enrolled" (an entry of theirs in one of its contests) or "created"; keyword, paged. */
    private static Object myGames(Req req) {
        String uid = req.userId();
        String kw = req.str("searchKeyWords");
        boolean created = "created".equals(req.str("type"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : db().list("games")) {
            boolean mine = created && uid != null && uid.equals(J.s(g, "creator_id"));
            for (JsonObject c : created ? new ArrayList<JsonObject>() : Games.contests(J.s(g, "id"))) {
                for (JsonObject e : Games.entries(J.s(c, "id"))) {
                    mine |= uid != null && (uid.equals(J.s(e, "user_id")) || uid.equals(J.s(e, "partner_id"))
                            || ("," + J.s(e, "members") + ",").contains("," + uid + ","));
                }
            }
            if (mine && (kw == null || J.contains(g, "name", kw))) {
                rows.add(game(g));
            }
        }
        return J.res(J.arr(J.page(rows, req.num("page", 0) + 1, req.num("limit", 20))));
    }

    private static Object details(Req req) {
        JsonObject g = db().get("games", req.str("gameId"));
        if (g == null) {
            return J.err("比赛不存在");
        }
        JsonArray effective = new JsonArray(), over = new JsonArray();
        for (JsonObject c : Games.contests(J.s(g, "id"))) {
            String st = J.s(c, "status");
            // "over": finished, or not open to this user (the app greys these out)
            ("completed".equals(st) || "over".equals(st) || !Games.suitable(c, req.userId()) ? over : effective).add(contest(c, req.userId()));
        }
        JsonObject cs = new JsonObject();
        cs.add("effective", effective);
        cs.add("over", over);
        JsonObject d = new JsonObject();
        d.add("details", game(g));
        d.add("contests", cs);
        return J.res(d);
    }

    /** schedule: contests the user is in; score: those with matches of theirs still to record. */
    private static Object myContests(Req req) {
        String uid = req.userId();
        boolean score = "score".equals(req.str("type"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : db().list("contests")) {
            boolean in = false;
            for (JsonObject e : Games.entries(J.s(c, "id"))) {
                in |= uid != null && (uid.equals(J.s(e, "user_id")) || uid.equals(J.s(e, "partner_id"))
                        || ("," + J.s(e, "members") + ",").contains("," + uid + ","));
            }
            if (!in) {
                continue;
            }
            if ("result".equals(req.str("type"))) {
                boolean recorded = false;
                for (JsonObject m : db().where("matches", "contest_id", J.s(c, "id"))) {
                    recorded |= m.has("result");
                }
                if (!recorded) {
                    continue;
                }
            }
            if (score) {
                boolean open = false;
                for (JsonObject m : db().where("matches", "contest_id", J.s(c, "id"))) {
                    open |= !m.has("result");
                }
                if (!open) {
                    continue;
                }
            }
            rows.add(contest(c, uid));
        }
        JsonObject o = J.res(true);
        o.add("contests", J.arr(J.page(rows, req.num("page", 1), req.num("limit", 20))));
        return o;
    }

    private static Object coming(Req req) {
        String uid = req.userId();
        JsonArray a = new JsonArray();
        for (JsonObject e : db().where("enrollments", "user_id", uid)) {
            JsonObject c = db().get("contests", J.s(e, "contest_id"));
            if (c != null && !"completed".equals(J.s(c, "status"))) {
                a.add(contest(c, uid));
            }
        }
        JsonObject o = J.res(true);
        o.add("contests", a);
        o.add("data", a);
        return o;
    }

    private static Object findUsers(Req req) {
        String name = req.str("name", "userName");
        String gender = req.str("gender");
        gender = "1".equals(gender) ? "male" : "0".equals(gender) ? "female" : "-1".equals(gender) ? "all" : gender;
        JsonArray a = new JsonArray();
        for (JsonObject u : db().list("users")) {
            JsonObject p = u.getAsJsonObject("profile");
            if (name != null && !J.contains(p, "nickname", name) && !J.contains(p, "fullname", name)) {
                continue;
            }
            if (gender != null && !"all".equals(gender) && !gender.equals(J.s(p, "gender"))) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", J.s(u, "id"));
            o.addProperty("fullname", J.s(p, "fullname"));
            o.addProperty("fullnametip", J.s(p, "fullname"));
            o.addProperty("nickname", J.s(p, "nickname"));
            o.addProperty("nicknametip", J.s(p, "nickname"));
            o.addProperty("credit", J.s(u, "points"));
            o.addProperty("city", J.s(p, "stateText"));
            o.addProperty("mobile", J.s(p, "mobile"));
            o.addProperty("gender", J.s(p, "gender"));
            o.addProperty("head", J.s(p, "avatar"));
            o.addProperty("avatar", J.s(p, "avatar"));
            a.add(o);
        }
        JsonObject o = J.res(true);
        o.add("member", a);
        o.add("data", a);
        return o;
    }

    /** Entrants of a contest (Enrollment.fromJson), the asking user's own entry as currentPlayer; keyword, page. */
    private static Object entrants(Req req) {
        String uid = req.userId();
        String kw = req.str("searchKeyWords");
        List<JsonObject> rows = new ArrayList<>();
        JsonArray mine = new JsonArray();
        for (JsonObject e : Games.entries(req.str("contestId"))) {
            JsonObject u = db().user(J.s(e, "user_id"));
            if (u == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", J.i(e, "id"));
            o.addProperty("status", J.s(e, "status"));
            o.addProperty("created", J.s(e, "created"));
            o.addProperty("dtype", "single");
            o.addProperty("participateRole", "player");
            o.addProperty("canCancel", uid != null && uid.equals(J.s(e, "user_id")));
            o.add("user", Routes.publicUser(u));
            if (uid != null && uid.equals(J.s(e, "user_id"))) {
                mine.add(o);
            }
            JsonObject p = u.getAsJsonObject("profile");
            if (kw != null && !J.contains(p, "nickname", kw) && !J.contains(p, "fullname", kw)) {
                continue;
            }
            rows.add(o);
        }
        JsonObject o = J.res(true);
        o.addProperty("amount", rows.size());
        o.add("opponents", J.arr(J.page(rows, req.num("page", 1), req.num("limit", 20))));
        o.add("currentPlayer", mine);
        // the same page for the contest screen, keyed by the contest's mode: players, or pairs/teams with their members
        JsonObject c = db().get("contests", req.str("contestId"));
        String mode = c == null ? "single" : J.s(c, "mode");
        JsonArray page = new JsonArray();
        for (JsonObject r : J.page(rows, req.num("page", 1), req.num("limit", 20))) {
            JsonObject e = db().get("enrollments", J.s(r, "id"));
            if ("single".equals(mode)) {
                page.add(contestUser(J.s(e, "user_id"), e));
                continue;
            }
            JsonObject t = new JsonObject();
            t.addProperty("id", J.i(e, "id"));
            t.addProperty("colony_name", J.s(e, "team_name"));
            t.addProperty("created", J.s(e, "created"));
            JsonArray ms = new JsonArray();
            String who = J.s(e, "members") != null ? J.s(e, "members")
                    : J.s(e, "user_id") + (J.s(e, "partner_id") == null ? "" : "," + J.s(e, "partner_id"));
            int sum = 0;
            for (String m : who.split(",")) {
                ms.add(contestUser(m.trim(), e));
                sum += J.i(db().user(m.trim()), "points");
            }
            t.addProperty("amount", sum);
            t.add("members", ms);
            page.add(t);
        }
        JsonObject d = new JsonObject();
        d.add("double".equals(mode) || "team".equals(mode) ? mode : "single", page);
        o.add("data", d);
        return o;
    }

    /** A player as the contest screen reads one (User.createFromContest). */
    private static JsonObject contestUser(String uid, JsonObject e) {
        JsonObject u = db().user(uid);
        JsonObject p = u == null ? new JsonObject() : u.getAsJsonObject("profile");
        JsonObject o = new JsonObject();
        o.addProperty("user_id", uid);
        o.addProperty("username", J.s(p, "nickname"));
        o.addProperty("fullname", J.s(p, "fullname"));
        o.addProperty("avatar", J.s(p, "avatar"));
        o.addProperty("city", J.s(p, "stateText"));
        o.addProperty("gender", J.s(p, "gender"));
        o.addProperty("amount", u == null ? 0 : J.i(u, "points"));
        o.addProperty("created", J.s(e, "created"));
        o.addProperty("enroll_type", J.s(e, "status"));
        return o;
    }

    private static Object sign(Req req) {
        String uid = req.userId();
        for (JsonObject e : Games.entries(req.str("contestId"))) {
            if (uid != null && uid.equals(J.s(e, "user_id"))) {
                e.addProperty("signed", 1);
                return J.res(true);
            }
        }
        return J.err("没有报名");
    }

    private static JsonObject team(JsonObject e) {
        JsonObject t = new JsonObject();
        t.addProperty("id", J.i(e, "id"));
        t.addProperty("name", J.s(e, "team_name"));
        t.addProperty("colony_name", J.s(e, "team_name"));
        t.addProperty("created", J.s(e, "created"));
        JsonArray ms = new JsonArray();
        String members = J.s(e, "members") == null ? J.s(e, "user_id") : J.s(e, "members");
        for (String m : members.split(",")) {
            JsonObject u = db().user(m.trim());
            if (u != null) {
                JsonObject w = new JsonObject();
                w.add("user", Routes.publicUser(u));
                ms.add(w);
            }
        }
        t.add("members", ms);
        t.addProperty("totalMemberCount", ms.size());
        t.addProperty("amount", J.i(e, "amount"));
        return t;
    }

    /** A team entry its user made or leads. */
    private static boolean mine(JsonObject e, String uid) {
        return uid != null && (uid.equals(J.s(e, "user_id")) || uid.equals(J.s(e, "creator_id")));
    }

    private static Object teams(Req req) {
        JsonArray a = new JsonArray();
        for (JsonObject e : Games.entries(req.str("contestId"))) {
            if (J.s(e, "team_name") != null) {
                a.add(team(e));
            }
        }
        JsonObject o = J.res(true);
        o.add("list", a);
        o.add("data", a);
        return o;
    }

    private static Object teamMembers(Req req) {
        JsonObject e = db().get("enrollments", req.str("teamId"));
        if (e == null) {
            return J.err("队伍不存在");
        }
        JsonObject t = team(e);
        JsonArray flat = new JsonArray();   // TeamMember rows
        for (String m : (J.s(e, "members") == null ? J.s(e, "user_id") : J.s(e, "members")).split(",")) {
            JsonObject u = db().user(m.trim());
            if (u != null) {
                JsonObject p = u.getAsJsonObject("profile");
                JsonObject r = new JsonObject();
                r.addProperty("user_id", J.s(u, "id"));
                r.addProperty("username", J.s(p, "nickname"));
                r.addProperty("fullname", J.s(p, "fullname"));
                r.addProperty("gender", J.s(p, "gender"));
                r.addProperty("credit", J.s(u, "points"));
                r.addProperty("avatar", J.s(p, "avatar"));
                flat.add(r);
            }
        }
        t.add("teamMembers", flat);
        JsonObject o = J.res(true);
        o.add("members", t.get("members"));
        o.add("data", t);
        return o;
    }

    /** Saves a team entry: a new team (name, leader, player ids "1,3"), or a club the user leads (teamId). */
    private static Object saveTeam(Req req) {
        String uid = req.userId();
        JsonObject c = db().get("contests", req.str("contestId"));
        if (db().user(uid) == null || c == null) {
            return J.err("报名失败");
        }
        if (req.str("teamName") == null) {
            return J.err("请输入队名");
        }
        JsonObject club = req.str("teamId") == null ? null : db().get("clubs", req.str("teamId"));
        if (req.str("teamId") != null && (club == null || !uid.equals(J.s(club, "leader_id")))) {
            return J.err("无权报名该球队");
        }
        for (JsonObject x : Games.entries(J.s(c, "id"))) {
            if (req.str("teamName").equals(J.s(x, "team_name"))) {
                return J.err("队名已存在");
            }
            if (club != null && J.s(club, "id").equals(J.s(x, "club_id"))) {
                return J.err("该球队已报名");
            }
        }
        JsonObject e = new JsonObject();
        e.addProperty("contest_id", J.s(c, "id"));
        e.addProperty("user_id", req.str("leaderId") == null ? uid : req.str("leaderId"));
        e.addProperty("creator_id", uid);
        if (club != null) {
            e.addProperty("club_id", J.s(club, "id"));
        }
        e.addProperty("status", "approve");
        e.addProperty("created", J.now());
        e.addProperty("team_name", req.str("teamName"));
        String players = req.str("playerIds");
        e.addProperty("members", players == null ? J.s(e, "user_id") : players.replaceAll("[\\[\\]\" ]", ""));
        db().add("enrollments", e);
        JsonObject o = J.res(true);
        o.add("data", team(e));
        return o;
    }

    /** "accepted" when both asked each other, "pending" when only the viewer asked, else "false". */
    static String buddyState(String viewer, String member) {
        boolean asked = false, askedBack = false;
        for (JsonObject b : db().list("buddies")) {
            asked |= String.valueOf(viewer).equals(J.s(b, "user_id")) && member.equals(J.s(b, "buddy_id"));
            askedBack |= member.equals(J.s(b, "user_id")) && String.valueOf(viewer).equals(J.s(b, "buddy_id"));
        }
        return asked && askedBack ? "accepted" : asked ? "pending" : "false";
    }
}
