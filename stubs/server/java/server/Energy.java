package server;

// Part of the stand-in for the app's HTTP server: energy (sensor) records, coins, products,
// device binding and the exchange centre ads.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Energy {

    private Energy() {
    }

    private static Store db() {
        return StubServer.store();
    }

    static void register(Map<String, StubServer.Handler> r) {
        r.put("/external/Devices/userBindStat", Energy::bindState);
        r.put("/external/Devices/deviceBind", Energy::bind);
        r.put("/external/Devices/disbind", Energy::unbind);
        r.put("/external/Devices/sumRecord", req -> record(req, null));
        r.put("/external/Devices/getTodayRecord", req -> record(req, today()));
        r.put("/external/Devices/recentRecords", Energy::recent);
        r.put("/external/Devices/dataSync", Energy::dataSync);
        r.put("/external/Devices/timeSync", req -> {
            JsonObject o = J.ok();
            o.addProperty("data", (int) (System.currentTimeMillis() / 1000));
            return o;
        });
        r.put("/external/Devices/getTopFriend", Energy::topFriend);
        r.put("/external/Devices/getTopCompany", Energy::topCompany);
        r.put("/external/Coins/coinNumber", Energy::coins);
        r.put("/external/ExchangeCenter/getInstantProduct", req -> products("instant"));
        r.put("/external/ExchangeCenter/getHotProduct", req -> products("hot"));
    }

    static Object ad(Req req) {
        JsonObject d = new JsonObject();
        d.add("photos", J.arr(db().where("media", "place", "true".equals(req.str("pop_ad")) ? "energy_pop" : "energy")));
        return J.ok(d);
    }

    /** Each user's swings of a day, from the stored records. */
    private static Map<String, Double> swings(String day) {
        Map<String, Double> m = new HashMap<>();
        for (JsonObject e : db().where("energy_records", "date", day)) {
            m.merge(J.s(e, "user_id"), num(e, "swing"), Double::sum);
        }
        return m;
    }

    /** The asking user's buddy with the most swings today. */
    private static Object topFriend(Req req) {
        Map<String, Double> today = swings(today());
        String best = null;
        for (JsonObject b : db().where("buddies", "user_id", Routes.asker(req))) {
            if (today.getOrDefault(J.s(b, "buddy_id"), 0.0) > today.getOrDefault(best, 0.0)) {
                best = J.s(b, "buddy_id");
            }
        }
        JsonObject o = new JsonObject(), top = db().user(best);
        if (top != null) {
            o.addProperty("todayTopFriendName", J.s(top.getAsJsonObject("profile"), "nickname"));
            o.addProperty("todayTopFriendAvatar", J.s(top.getAsJsonObject("profile"), "avatar"));
        }
        return J.ok(o);
    }

    /** The club whose members swung most today, and yesterday. */
    private static Object topCompany(Req req) {
        JsonObject o = new JsonObject();
        topClub(o, "today", today());
        topClub(o, "yesterday", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L)));
        return J.ok(o);
    }

    private static void topClub(JsonObject o, String when, String day) {
        Map<String, Double> swing = swings(day);
        double best = 0;
        for (JsonObject club : db().list("clubs")) {
            double sum = 0;
            for (String m : J.s(club, "members").split(",")) {
                sum += swing.getOrDefault(m.trim(), 0.0);
            }
            if (sum > best) {
                best = sum;
                o.addProperty(when + "CompanyName", J.s(club, "name"));
                o.addProperty(when + "CompanySwing", fmt(sum));
            }
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static Object bindState(Req req) {
        JsonObject d = db().find("devices", "user_id", req.userId());
        if (d == null) {
            return J.ok(null);
        }
        JsonObject o = new JsonObject();
        o.add("Device", d);
        return J.ok(o);
    }

    private static Object bind(Req req) {
        String uid = req.userId();
        if (db().user(uid) == null || req.str("device_id") == null) {
            return J.fail("绑定失败");
        }
        JsonObject other = db().find("devices", "device_id", req.str("device_id"));
        if (other != null && !uid.equals(J.s(other, "user_id"))) {
            return J.fail("设备已被绑定");
        }
        JsonObject d = db().find("devices", "user_id", uid);
        if (d == null) {
            d = new JsonObject();
            d.addProperty("user_id", uid);
            db().list("devices").add(d);
        }
        d.addProperty("device_id", req.str("device_id"));
        d.addProperty("device_name", req.str("device_name"));
        return J.ok(d);
    }

    private static Object unbind(Req req) {
        JsonObject d = db().find("devices", "user_id", req.userId());
        if (d == null) {
            return J.fail("没有绑定设备");
        }
        db().remove("devices", d);
        return J.ok();
    }

    /** The sum of the user's records (of one day, or all). */
    private static Object record(Req req, String day) {
        String uid = req.userId();
        if (db().user(uid) == null) {
            return J.fail("用户不存在");
        }
        double cal = 0, coins = 0, dur = 0, jug = 0, swing = 0, speed = 0;
        for (JsonObject e : db().where("energy_records", "user_id", uid)) {
            if (day != null && !day.equals(J.s(e, "date"))) {
                continue;
            }
            cal += num(e, "calorie");
            coins += num(e, "coins");
            dur += num(e, "duration");
            jug += num(e, "juggling");
            swing += num(e, "swing");
            speed = Math.max(speed, num(e, "speed"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("user_id", uid);
        o.addProperty("calorie", fmt(cal));
        o.addProperty("coins", fmt(coins));
        o.addProperty("duration", fmt(dur));
        o.addProperty("juggling", fmt(jug));
        o.addProperty("swing", fmt(swing));
        o.addProperty("speed", fmt(speed));
        o.addProperty("date", day == null ? today() : day);
        return J.ok(o);
    }

    private static double num(JsonObject o, String k) {
        try {
            return Double.parseDouble(J.s(o, k));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String fmt(double d) {
        return d == Math.floor(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static Object recent(Req req) {
        String uid = req.userId();
        if (db().user(uid) == null) {
            return J.fail("用户不存在");
        }
        List<JsonObject> rows = new ArrayList<>(db().where("energy_records", "user_id", uid));
        rows.sort((a, b) -> String.valueOf(J.s(b, "date")).compareTo(String.valueOf(J.s(a, "date"))));
        return J.ok(J.arr(J.page(rows, req.num("page", 1), 20)));
    }

    /** Stores each record in sync_data (a JSON array as text) under today's date. */
    private static Object dataSync(Req req) {
        String uid = req.userId();
        if (db().user(uid) == null) {
            return J.fail("用户不存在");
        }
        JsonArray a;
        try {
            JsonElement e = JsonParser.parseString(req.str("sync_data"));
            a = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return J.fail("数据格式错误");
        }
        double top = 0, before = swings(today()).getOrDefault(uid, 0.0);
        for (JsonElement e : a) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("user_id", uid);
            r.addProperty("date", today());
            double swing = num(r, "swing");
            r.addProperty("calorie", fmt(swing * 0.1));
            r.addProperty("coins", fmt(Math.floor(swing / 100)));
            db().add("energy_records", r);
            top = Math.max(top, num(r, "speed"));
            JsonObject u = db().user(uid);
            JsonObject credit = u.getAsJsonObject("credit");
            if (credit != null) {
                credit.addProperty("amount", J.i(credit, "amount") + (int) Math.floor(swing / 100));
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("topspeed", fmt(top));
        // the users passed today: those whose swings lay above the user's and now do not
        Map<String, Double> now = swings(today());
        double mine = now.getOrDefault(uid, 0.0), closest = 0;
        int up = 0;
        JsonObject next = null;
        for (Map.Entry<String, Double> s : now.entrySet()) {
            if (!s.getKey().equals(uid) && s.getValue() > before && s.getValue() <= mine) {
                up++;
                if (s.getValue() > closest) {
                    closest = s.getValue();
                    next = db().user(s.getKey());
                }
            }
        }
        d.addProperty("swingRankUp", String.valueOf(up));
        if (next != null) {
            d.addProperty("swingRankNextId", J.s(next, "id"));
            d.addProperty("swingRankNextName", J.s(next.getAsJsonObject("profile"), "nickname"));
            d.addProperty("swingRankNextAvatar", J.s(next.getAsJsonObject("profile"), "avatar"));
        }
        return J.ok(d);
    }

    private static Object coins(Req req) {
        JsonObject u = db().user(req.userId());
        if (u == null) {
            return J.fail("用户不存在");
        }
        JsonObject credit = u.getAsJsonObject("credit");
        JsonObject o = new JsonObject();
        o.addProperty("user_id", J.s(u, "id"));
        o.addProperty("coin", credit == null ? 0 : J.i(credit, "amount"));
        return J.ok(o);
    }

    private static Object products(String kind) {
        JsonArray a = new JsonArray();
        for (JsonObject p : db().list("products")) {
            if (kind.equals(J.s(p, "kind")) || "hot".equals(kind) && J.i(p, "sold") > 0) {
                JsonObject w = new JsonObject();
                w.add("Product", p);
                a.add(w);
            }
        }
        return J.ok(a);
    }
}
