package server;

// Part of the stand-in for the app's HTTP server: sports activities (create, edit, join, cancel,
// search) and the stadiums they take place in; coaches' comments and teaching times.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Acts {

    private Acts() {
    }

    private static Store db() {
        return StubServer.store();
    }

    static void register(Map<String, StubServer.Handler> r) {
        r.put("/lele/activities/xSearch", Acts::search);
        r.put("/lele/activities/xDetail", Acts::detail);
        r.put("/lele/activities/xCreate", req -> save(req, false));
        r.put("/lele/activities/xEdit", req -> save(req, true));
        r.put("/lele/activities/xJoin", req -> follow(req, true));
        r.put("/lele/activities/xCancel", req -> follow(req, false));
        r.put("/lele/activities/xStadiumActs", Acts::stadiumActs);
        r.put("/lele/stadiums/detail", req -> {
            JsonObject s = db().get("stadiums", req.str("id"));
            return s == null ? J.fail("场馆不存在") : J.ok(s);
        });
        r.put("/lele/stadiums/xCityStadium", req -> stadiums(req.str("region"), null));
        r.put("/lele/stadiums/xSearch", req -> stadiums(null, req.str("name")));
        r.put("/lele/stadiums/xCreate", Acts::proposeStadium);
        r.put("/v1/coaches/comment", Acts::comment);
        r.put("/v1/coaches/commentList", Acts::comments);
        r.put("/v1/coaches/setMyTime", Acts::workTime);
    }

    private static JsonObject creator(String uid) {
        JsonObject u = db().user(uid);
        JsonObject p = u == null ? new JsonObject() : u.getAsJsonObject("profile");
        JsonObject o = new JsonObject();
        o.addProperty("user_id", J.i(u, "id"));
        o.addProperty("nickname", J.s(p, "nickname"));
        o.addProperty("avatar", J.s(p, "avatar"));
        return o;
    }

    private static List<JsonObject> followers(String actId) {
        return db().where("activity_followers", "activity_id", actId);
    }

    private static JsonObject summary(JsonObject a) {
        JsonObject o = a.deepCopy();
        JsonObject c = creator(J.s(a, "user_id"));
        o.add("creator", c);
        o.addProperty("avatar", J.s(c, "avatar"));
        o.addProperty("follow_num", followers(J.s(a, "id")).size());
        o.addProperty("comment_num", J.i(a, "comment_num"));
        return o;
    }

    /** Activities filtered by fields (title, region, sports, start_time..end_time), sorted, paged by page / size. */
    private static Object search(Req req) {
        JsonObject f = req.body.has("fields") && req.body.get("fields").isJsonObject() ? req.body.getAsJsonObject("fields") : new JsonObject();
        String title = J.s(f, "title"), region = J.s(f, "region"), sports = J.s(f, "sports");
        String from = J.s(f, "start_time"), to = J.s(f, "end_time");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : db().list("activities")) {
            if (title != null && !J.contains(a, "title", title)) {
                continue;
            }
            if (region != null && !"0".equals(region) && !region.equals(J.s(a, "region"))) {
                continue;
            }
            if (sports != null && J.i(a, "sports") != (int) Double.parseDouble(sports)) {
                continue;
            }
            double st = num(a, "start_time");
            if (from != null && st < Double.parseDouble(from) || to != null && st > Double.parseDouble(to)) {
                continue;
            }
            rows.add(a);
        }
        JsonObject sorts = req.body.has("sorts") && req.body.get("sorts").isJsonObject() ? req.body.getAsJsonObject("sorts") : new JsonObject();
        for (String k : new String[]{"created", "browse_num", "start_time"}) {
            String dir = J.s(sorts, k);
            if (dir != null) {
                int sign = "asc".equals(dir) ? 1 : -1;
                rows.sort((x, y) -> sign * Double.compare(num(x, k), num(y, k)));
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject a : J.page(rows, req.num("page", 1), req.num("size", 10))) {
            out.add(summary(a));
        }
        return J.ok(out);
    }

    private static double num(JsonObject o, String k) {
        try {
            return Double.parseDouble(J.s(o, k));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Object detail(Req req) {
        JsonObject a = db().get("activities", req.str("activity_id"));
        if (a == null) {
            return J.fail("活动不存在");
        }
        a.addProperty("browse_num", J.i(a, "browse_num") + 1);
        JsonObject o = summary(a);
        JsonArray fs = new JsonArray();
        boolean followed = false;
        for (JsonObject f : followers(J.s(a, "id"))) {
            fs.add(creator(J.s(f, "user_id")));
            followed |= J.s(f, "user_id").equals(req.userId());
        }
        o.add("followers", fs);
        o.addProperty("followed", followed);
        JsonObject s = db().get("stadiums", J.s(a, "stadium_id"));
        if (s != null) {
            o.add("stadium", s);
        }
        o.addProperty("statium_id", J.i(a, "stadium_id"));
        return J.ok(o);
    }

    /** Creates (or edits, by params.id, the creator only) an activity from "params"; a new stadium from stadium_info. */
    private static Object save(Req req, boolean edit) {
        String uid = req.userId();
        if (db().user(uid) == null) {
            return J.fail("请先登录");
        }
        JsonObject p = req.body.has("params") && req.body.get("params").isJsonObject() ? req.body.getAsJsonObject("params") : req.body;
        JsonObject a;
        if (edit) {
            a = db().get("activities", J.s(p, "id"));
            if (a == null) {
                return J.fail("活动不存在");
            }
            if (!uid.equals(J.s(a, "user_id"))) {
                return J.fail("无权修改");
            }
        } else {
            if (J.s(p, "title") == null) {
                return J.fail("请输入活动标题");
            }
            a = new JsonObject();
            a.addProperty("user_id", Integer.parseInt(uid));
            a.addProperty("status", "1");
            a.addProperty("created", System.currentTimeMillis() / 1000);
            a.addProperty("browse_num", 0);
            a.addProperty("comment_num", 0);
            db().add("activities", a);
        }
        JsonElement info = p.get("stadium_info");
        if (info != null && info.isJsonObject() && J.s(p, "stadium_id") == null) {
            JsonObject s = info.getAsJsonObject().deepCopy();
            s.addProperty("region", J.s(p, "region"));
            s.addProperty("user_id", Integer.parseInt(uid));
            s.addProperty("created", System.currentTimeMillis() / 1000);
            s.addProperty("used_num", 0);
            db().add("stadiums", s);
            a.addProperty("stadium_id", J.i(s, "id"));
        }
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            if (!e.getKey().equals("id") && !e.getKey().equals("stadium_info") && !e.getKey().equals("new_st")) {
                a.add(e.getKey(), e.getValue());
            }
        }
        JsonObject s = db().get("stadiums", J.s(a, "stadium_id"));
        if (s != null && !edit) {
            s.addProperty("used_num", J.i(s, "used_num") + 1);
        }
        return J.ok(summary(a));
    }

    private static Object follow(Req req, boolean join) {
        String uid = req.userId();
        JsonObject a = db().get("activities", req.str("activity_id"));
        if (db().user(uid) == null) {
            return J.fail("请先登录");
        }
        if (a == null) {
            return J.fail("活动不存在");
        }
        JsonObject mine = null;
        for (JsonObject f : followers(J.s(a, "id"))) {
            if (uid.equals(J.s(f, "user_id"))) {
                mine = f;
            }
        }
        if (join) {
            if (mine != null) {
                return J.fail("已经报名");
            }
            JsonObject f = new JsonObject();
            f.addProperty("activity_id", J.s(a, "id"));
            f.addProperty("user_id", uid);
            db().add("activity_followers", f);
        } else {
            if (mine == null) {
                return J.fail("没有报名");
            }
            db().remove("activity_followers", mine);
        }
        return J.ok();
    }

    private static Object stadiumActs(Req req) {
        JsonArray out = new JsonArray();
        for (JsonObject a : db().where("activities", "stadium_id", req.str("stadium_id"))) {
            out.add(summary(a));
        }
        return J.ok(out);
    }

    private static Object stadiums(String region, String name) {
        JsonArray out = new JsonArray();
        for (JsonObject s : db().list("stadiums")) {
            if ((region == null || region.equals(J.s(s, "region"))) && (name == null || J.contains(s, "name", name))) {
                out.add(s);
            }
        }
        return J.ok(out);
    }

    /** A venue a user proposes (params: name, address, location, region, hours, tables, phone, images): kept for review. */
    private static Object proposeStadium(Req req) {
        String uid = req.userId();
        if (db().user(uid) == null) {
            return J.fail("请先登录");
        }
        JsonObject p = req.body.has("params") && req.body.get("params").isJsonObject() ? req.body.getAsJsonObject("params") : new JsonObject();
        for (String k : new String[]{"name", "location", "telephone", "table_num", "shop_hours"}) {
            if (J.s(p, k) == null) {
                return J.fail("缺少" + k);
            }
        }
        JsonObject s = new JsonObject();
        for (String k : new String[]{"name", "address", "location", "region", "shop_hours", "table_num", "telephone"}) {
            s.addProperty(k, J.s(p, k));
        }
        JsonArray photos = new JsonArray();
        if (p.has("images") && p.get("images").isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray("images")) {
                photos.add(db().saveImage(e.getAsString()));
            }
        }
        s.add("images", photos);
        s.addProperty("user_id", Integer.parseInt(uid));
        s.addProperty("status", "0");
        s.addProperty("created", System.currentTimeMillis() / 1000);
        s.addProperty("used_num", 0);
        db().add("stadiums", s);
        return J.ok();
    }

    // ---- coaches

    private static Object comment(Req req) {
        JsonObject coach = db().user(req.tail);
        if (coach == null || !coach.has("coach")) {
            return J.fail("教练不存在");
        }
        if (db().user(req.str("user_id")) == null) {
            return J.fail("请先登录");
        }
        if (req.str("content") == null) {
            return J.fail("内容不能为空");
        }
        JsonObject c = new JsonObject();
        c.addProperty("coach_id", req.tail);
        c.addProperty("user_id", req.str("user_id"));
        c.addProperty("content", req.str("content"));
        c.addProperty("time", J.now());
        db().add("coach_comments", c);
        return J.ok();
    }

    private static Object comments(Req req) {
        JsonObject coach = db().user(req.tail);
        if (coach == null || !coach.has("coach")) {
            return J.fail("教练不存在");
        }
        List<JsonObject> all = new ArrayList<>(db().where("coach_comments", "coach_id", req.tail));
        java.util.Collections.reverse(all);
        JsonArray list = new JsonArray();
        for (JsonObject c : J.page(all, req.num("page", 1), req.num("limit", 20))) {
            JsonObject u = db().user(J.s(c, "user_id"));
            JsonObject p = u == null ? new JsonObject() : u.getAsJsonObject("profile");
            JsonObject o = new JsonObject();
            o.addProperty("avatar", J.s(p, "avatar"));
            o.addProperty("username", J.s(p, "nickname"));
            o.addProperty("time", J.s(c, "time"));
            o.addProperty("content", J.s(c, "content"));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("count", all.size());
        d.add("list", list);
        return J.ok(d);
    }

    /** type "check": the coach's times as codes 1-4; else stores work_time ("1,3"). */
    private static Object workTime(Req req) {
        JsonObject u = db().user(req.userId());
        if (u == null || !u.has("coach")) {
            return J.fail("不是教练");
        }
        JsonObject coach = u.getAsJsonObject("coach");
        if ("check".equals(req.str("type"))) {
            JsonArray a = new JsonArray();
            String t = J.s(coach, "work_time");
            if (t != null) {
                for (String s : t.split(",")) {
                    if (!s.trim().isEmpty()) {
                        a.add(s.trim());
                    }
                }
            }
            return J.ok(a);
        }
        String t = req.str("work_time");
        if (t == null || !t.matches("[1-4](,[1-4])*")) {
            return J.fail("时间格式错误");
        }
        coach.addProperty("work_time", t);
        return J.ok();
    }
}
