package server;

// Part of the stand-in for the app's HTTP server: which handler answers which path family, and
// the start / main screen / account / message paths. Other families: Games, Talk (forum), News,
// Energy, Acts (activities, stadiums, coaches), Scores, Accounts, FastGames, OldGames.
// To add a path: r.put("/the/path", handler) in the family's register; a longer path may follow
// (req.tail), e.g. /v1/coaches/comment/{id}.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Routes {

    private Routes() {
    }

    static Store db() {
        return StubServer.store();
    }

    static void register(Map<String, StubServer.Handler> r) {
        // start and main screen
        r.put("/external/media/fullscreenAd", req -> J.ok(media("fullscreen")));
        r.put("/external/media/bannerList", req -> media("banner"));
        r.put("/external/media/exchangecenterAd", Energy::ad);
        r.put("/v1/easy/version", req -> J.ok());
        r.put("/v1/version", Routes::checkUpdate);
        r.put("/external/users/version", Routes::oldCheckUpdate);
        r.put("/external/contests/createAppLog", req -> log("app_logs", req, J.res(true)));
        r.put("/v1/Statistics/saveChannelId", req -> log("push_channels", req, J.ok()));
        r.put("/external/games/getHotRegions", Routes::hotRegions);
        r.put("/auth/check", Web::authCheck);
        r.put("/external/enrollments/enrollmentPay", Web::payment);
        // account
        r.put("/external/users/login", Routes::login);
        r.put("/v1/user/home", Routes::userHome);
        r.put("/v1/user/equipments/save", Routes::saveEquipment);
        r.put("/v1/user/creditLog", Routes::creditLog);
        r.put("/external/profiles/updateProfile", Routes::updateProfile);
        // messages
        r.put("/external/message/getList", Routes::messageChannels);
        for (String[] ch : new String[][]{{"Games", "games"}, {"News", "news"}, {"Talks", "talks"},
                {"Coach", "coaches"}, {"Act", "acts"}}) {
            r.put("/external/message/get" + ch[0], req -> messageList(req, ch[1]));
            r.put("/external/message/read" + ch[0], req -> readMessages(req, ch[1], false));
            r.put("/external/message/del" + ch[0], req -> readMessages(req, ch[1], true));
        }
        Games.register(r);
        Talk.register(r);
        Acts.register(r);
        Scores.register(r);
        Accounts.register(r);
        FastGames.register(r);
        OldGames.register(r);
        News.register(r);
        Energy.register(r);
    }

    /** Banners / ads of one place, newest order as seeded: {"photos":[...],"ad":[...]}. */
    static JsonObject media(String place) {
        JsonArray a = J.arr(db().where("media", "place", place));
        JsonObject o = new JsonObject();
        o.add("photos", a);
        o.add("ad", a);
        return o;
    }

    /**
     * The hot regions: as rows under "data", and under "regions" in the old app's shape
     * {"0": {district, count of games}, "Game": {state (province code), region}}.
     */
    private static Object hotRegions(Req req) {
        JsonObject o = J.res(J.arr(db().list("hot_regions")));
        JsonArray old = new JsonArray();
        for (JsonObject h : db().list("hot_regions")) {
            String code = J.s(h, "code");
            JsonObject named = new JsonObject();
            named.addProperty("district", J.s(h, "name"));
            named.addProperty("count", String.valueOf(db().where("games", "city_code", code).size()));
            JsonObject game = new JsonObject();
            game.addProperty("state", code.substring(0, 2) + "0000");
            game.addProperty("region", code);
            JsonObject row = new JsonObject();
            row.add("0", named);
            row.add("Game", game);
            old.add(row);
        }
        o.add("regions", old);
        return o;
    }

    /** Stores what was posted in a table and answers the given reply. */
    static JsonObject log(String table, Req req, JsonObject reply) {
        JsonObject row = req.body.deepCopy();
        row.remove("id");
        row.addProperty("path", req.path);
        row.addProperty("created", J.now());
        db().add(table, row);
        return reply;
    }

    /** The latest release the server knows; "update" is "1" only when it is newer than the app's. */
    private static Object checkUpdate(Req req) {
        JsonObject v = latest();
        if (v == null) {
            return J.fail("no version");
        }
        JsonObject d = v.deepCopy();
        String code = req.str("versioncode");
        boolean newer = code != null && J.i(v, "version_code") > toInt(code);
        d.addProperty("update", newer ? "1" : "0");
        return J.ok(d);
    }

    private static Object oldCheckUpdate(Req req) {
        JsonObject v = latest();
        JsonObject o = J.res(true);
        if (v != null && newer(J.s(v, "version"), req.str("versionName"))) {
            o.addProperty("version", J.s(v, "version"));
            o.addProperty("url", J.s(v, "apk_url"));
        } else {
            o.addProperty("version", "");
            o.addProperty("url", "");
        }
        return o;
    }

    private static JsonObject latest() {
        List<JsonObject> v = db().list("versions");
        return v.isEmpty() ? null : v.get(v.size() - 1);
    }

    /** Dotted version a newer than b. */
    static boolean newer(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? toInt(x[i]) : 0, q = i < y.length ? toInt(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- account

    static JsonObject findLogin(String name) {
        for (JsonObject u : db().list("users")) {
            JsonObject p = u.getAsJsonObject("profile");
            if (name != null && (name.equals(J.s(u, "username")) || (p != null && name.equals(J.s(p, "mobile"))))) {
                return u;
            }
        }
        return null;
    }

    /** The user as the app's User.fromJson reads it (no password). */
    static JsonObject publicUser(JsonObject u) {
        return J.without(u, "password", "home", "equipments", "credit_log", "win_num", "lose_num", "skill");
    }

    private static Object login(Req req) {
        JsonObject u = findLogin(req.str("username"));
        boolean byCode = req.str("code") != null && u != null
                && Accounts.useCaptcha(J.s(u.getAsJsonObject("profile"), "mobile"), "login", req.str("code"));
        if (u == null || !byCode && !String.valueOf(J.s(u, "password")).equals(req.str("password"))) {
            return J.err("用户名或密码错误");
        }
        JsonObject session = new JsonObject();
        session.addProperty("user_id", J.s(u, "id"));
        db().add("sessions", session);
        JsonObject o = J.res(true);
        o.add("user", publicUser(u));
        return o;
    }

    /** The asking user: the one the request names, else the one who logged in last (the app sends no session). */
    static String asker(Req req) {
        List<JsonObject> s = db().list("sessions");
        return req.userId() != null ? req.userId() : s.isEmpty() ? null : J.s(s.get(s.size() - 1), "user_id");
    }

    private static Object userHome(Req req) {
        JsonObject u = db().user(req.userId());
        if (u == null) {
            return J.fail("用户不存在");
        }
        JsonObject p = u.getAsJsonObject("profile");
        JsonObject info = new JsonObject();
        info.addProperty("name", J.s(p, "fullname"));
        info.addProperty("nickname", J.s(p, "nickname"));
        info.addProperty("img", J.s(p, "avatar"));
        info.addProperty("sex", J.s(p, "gender"));
        info.addProperty("city", J.s(p, "cityText"));
        info.addProperty("zone", J.s(p, "zoneText"));
        info.addProperty("state", J.s(p, "stateText"));
        info.addProperty("birth", J.s(p, "birthday"));
        JsonObject credit = u.getAsJsonObject("credit");
        info.addProperty("coin", credit == null ? 0 : J.i(credit, "amount"));
        info.addProperty("point", J.s(u, "points"));
        int rank = 1;
        for (JsonObject o : db().list("users")) {
            if (J.i(o, "points") > J.i(u, "points")) {
                rank++;
            }
        }
        info.addProperty("rank", String.valueOf(rank));
        info.addProperty("point_rank", rank);
        int n = db().list("users").size();
        info.addProperty("pcent", String.valueOf(n <= 1 ? 100 : (n - rank) * 100 / (n - 1)));
        info.addProperty("amount", db().where("enrollments", "user_id", J.s(u, "id")).size());
        JsonObject game = new JsonObject();
        game.addProperty("win_num", J.i(u, "win_num"));
        game.addProperty("lose_num", J.i(u, "lose_num"));
        JsonObject skill = new JsonObject();
        skill.addProperty("skill", J.s(u, "skill"));
        skill.addProperty("skill_code", J.s(u, "skill"));
        JsonObject d = new JsonObject();
        d.add("info", info);
        d.add("match_result", game);
        d.add("skill_classify", skill);
        d.add("equipments", J.arr(db().where("equipments", "user_id", J.s(u, "id"))));
        return J.ok(d);
    }

    private static Object saveEquipment(Req req) {
        String uid = req.userId();
        if (db().user(uid) == null) {
            return J.fail("用户不存在");
        }
        JsonObject e = req.str("id") == null ? null : db().get("equipments", req.str("id"));
        if (e == null) {
            e = db().add("equipments", new JsonObject());
            e.addProperty("user_id", uid);
        }
        for (String k : new String[]{"type", "brand", "model"}) {
            if (req.str(k) != null) {
                e.addProperty(k, req.str(k));
            }
        }
        return J.ok(e);
    }

    private static Object creditLog(Req req) {
        JsonObject u = db().user(req.userId());
        if (u == null) {
            return J.fail("用户不存在");
        }
        JsonObject d = new JsonObject();
        JsonObject credit = u.getAsJsonObject("credit");
        JsonObject c = new JsonObject();
        c.addProperty("amount", credit == null ? "0" : J.s(credit, "amount"));
        c.addProperty("is_active", credit != null && credit.has("isActive") && credit.get("isActive").getAsBoolean());
        d.add("credit", c);
        d.add("detail", J.arr(db().where("credit_log", "user_id", J.s(u, "id"))));
        return J.ok(d);
    }

    /** Profile fields the app posts replace those stored; the answer holds the user. */
    private static Object updateProfile(Req req) {
        // the old app posts {Profile: {...}, User: {id}}
        JsonObject owner = req.body.has("User") && req.body.get("User").isJsonObject() ? req.body.getAsJsonObject("User") : null;
        JsonObject u = db().user(owner != null ? J.s(owner, "id") : req.userId());
        if (u == null) {
            return J.err("用户不存在");
        }
        JsonObject p = u.getAsJsonObject("profile");
        String key = req.body.has("Profile") ? "Profile" : "profile";
        JsonObject src = req.body.has(key) && req.body.get(key).isJsonObject()
                ? req.body.getAsJsonObject(key) : req.body;
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            String k = e.getKey();
            if (k.equals("image") && e.getValue().isJsonPrimitive()) {
                p.addProperty("avatar", db().saveImage(e.getValue().getAsString()));
            } else if (k.equals("gender") && e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isBoolean()) {
                p.addProperty("gender", e.getValue().getAsBoolean() ? "male" : "female");   // the app posts true for male
            } else if (!k.equals("id") && !k.equals("userId") && !k.equals("user_id") && !k.equals("token")) {
                p.add(k, e.getValue());
            }
        }
        for (String[] f : new String[][]{{"state", "stateText"}, {"city", "cityText"}, {"zone", "zoneText"}}) {
            JsonObject d = db().find("districts", "code", J.s(p, f[0]));
            if (d != null) {
                p.addProperty(f[1], J.s(d, "name"));
            }
        }
        JsonObject o = J.res(true);
        o.add("user", publicUser(u));
        o.add("data", publicUser(u));
        return o;
    }

    // ---- messages

    static final String[] CHANNELS = {"news", "talks", "games", "coaches", "acts"};

    private static Object messageChannels(Req req) {
        String uid = req.userId();
        if (uid == null) {
            return J.fail("未登录");
        }
        JsonObject d = new JsonObject();
        Map<String, String> names = new LinkedHashMap<>();
        names.put("news", "新闻");
        names.put("talks", "论坛");
        names.put("games", "赛事");
        names.put("coaches", "教练");
        names.put("acts", "活动");
        for (String ch : CHANNELS) {
            List<JsonObject> mine = messages(uid, ch);
            int unread = 0;
            for (JsonObject m : mine) {
                if (J.i(m, "read") == 0) {
                    unread++;
                }
            }
            JsonObject c = new JsonObject();
            c.addProperty("name", names.get(ch));
            c.addProperty("unread", unread);
            c.addProperty("total", mine.size());
            JsonObject last = mine.isEmpty() ? null : mine.get(mine.size() - 1);
            c.addProperty("content", last == null ? "" : J.s(last, "content"));
            c.addProperty("created", last == null ? "" : J.s(last, "created"));
            d.add(ch, c);
        }
        return J.ok(d);
    }

    static List<JsonObject> messages(String uid, String channel) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : db().list("messages")) {
            if (uid.equals(J.s(m, "user_id")) && channel.equals(J.s(m, "channel"))) {
                out.add(m);
            }
        }
        return out;
    }

    static void notify(String uid, String channel, String title, String content, String from, String link) {
        notify(uid, channel, title, content, from, link, null);
    }

    /** Leaves a message for a user (reply = from another user; quote = the user's text replied to). */
    static void notify(String uid, String channel, String title, String content, String from, String link, String quote) {
        if (uid == null || uid.equals(from)) {
            return;
        }
        JsonObject m = new JsonObject();
        m.addProperty("user_id", uid);
        m.addProperty("channel", channel);
        m.addProperty("title", title);
        m.addProperty("content", content);
        if (from != null) {
            m.addProperty("from_user_id", from);
        }
        m.addProperty("link", link == null ? "" : link);
        m.addProperty("quote", quote);
        m.addProperty("created", J.now());
        m.addProperty("read", 0);
        db().add("messages", m);
    }

    /** One channel's messages for the user, newest first, 20 a page. */
    private static Object messageList(Req req, String channel) {
        String uid = req.userId();
        if (uid == null) {
            return J.fail("未登录");
        }
        List<JsonObject> mine = new ArrayList<>(messages(uid, channel));
        java.util.Collections.reverse(mine);
        JsonArray list = new JsonArray();
        for (JsonObject m : J.page(mine, req.num("page", 1), 20)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", J.s(m, "id"));
            o.addProperty("type", J.s(m, "from_user_id") == null ? "push" : "reply");
            o.addProperty("subject", J.s(m, "title"));
            o.addProperty("show", J.s(m, "created"));
            o.addProperty("unread", J.i(m, "read") == 0 ? "yes" : "no");
            o.addProperty("open", J.s(m, "link"));
            o.addProperty("original", J.s(m, "content"));
            o.addProperty("content", J.s(m, "content"));
            String from = J.s(m, "from_user_id");
            o.addProperty("user_id", from == null ? 0 : Integer.parseInt(from));
            JsonObject info = new JsonObject();
            JsonObject u = db().user(from);
            info.addProperty("img", u == null ? null : J.s(u.getAsJsonObject("profile"), "avatar"));
            info.addProperty("nickname", u == null ? null : J.s(u.getAsJsonObject("profile"), "nickname"));
            o.add("userInfo", info);
            if (J.s(m, "quote") != null) {
                JsonObject second = new JsonObject();
                second.addProperty("nickname", J.s(db().user(uid).getAsJsonObject("profile"), "nickname"));
                second.addProperty("content", J.s(m, "quote"));
                o.add("second", second);
            }
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("count", mine.size());
        d.add("list", list);
        return J.ok(d);
    }

    /** read: marks one message (id) or all of the channel (type, or no id) read; delete: removes them. */
    private static Object readMessages(Req req, String channel, boolean delete) {
        String uid = req.userId();
        if (uid == null) {
            return J.fail("未登录");
        }
        String id = req.str("type") == null ? req.str("id") : null;
        int n = 0;
        for (JsonObject m : messages(uid, channel)) {
            if (id == null || id.equals(J.s(m, "id"))) {
                if (delete) {
                    db().remove("messages", m);
                } else {
                    m.addProperty("read", 1);
                }
                n++;
            }
        }
        if (id != null && n == 0) {
            return J.fail("消息不存在");
        }
        return J.ok();
    }
}
