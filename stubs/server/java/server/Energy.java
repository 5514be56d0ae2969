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
        r.put("/external/Devices/getTopFriend", req -> J.ok(first("energy_tops", "friend")));
        r.put("/external/Devices/getTopCompany", req -> J.ok(first("energy_tops", "company")));
        r.put("/external/Coins/coinNumber", Energy::coins);
        r.put("/external/ExchangeCenter/getInstantProduct", req -> products("instant"));
        r.put("/external/ExchangeCenter/getHotProduct", req -> products("hot"));
    }

    static Object ad(Req req) {
        JsonObject d = new JsonObject();
        d.add("photos", J.arr(db().where("media", "place", "true".equals(req.str("pop_ad")) ? "energy_pop" : "energy")));
        return J.ok(d);
    }

    private static JsonObject first(String table, String kind) {
        List<JsonObject> l = db().where(table, "kind", kind);
        return l.isEmpty() ? new JsonObject() : l.get(0);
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
        double top = 0;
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
        d.addProperty("swingRankUp", "0");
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
