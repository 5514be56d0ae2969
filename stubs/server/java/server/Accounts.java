package server;

// Part of the stand-in for the app's HTTP server: registration, text-message codes (kept in the
// "captchas" table, where a test reads the code a phone would have received), password reset and
// change, and login by code.

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class Accounts {

    private Accounts() {
    }

    private static Store db() {
        return StubServer.store();
    }

    static void register(Map<String, StubServer.Handler> r) {
        r.put("/external/users/appRegister", Accounts::appRegister);
        r.put("/external/users/registerByCaptcha", Accounts::registerByCaptcha);
        r.put("/external/users/validateMobile", Accounts::appRegister);
        r.put("/external/users/phoneLoginCaptcha", req -> {
            String m = req.str("mobile");
            if (m == null || Routes.findLogin(m) == null) {
                return J.fail("手机号未注册");
            }
            newCaptcha(m, "login");
            return J.ok(new com.google.gson.JsonPrimitive("验证码已发送"));
        });
        r.put("/external/users/sendCaptcha", req -> {
            String m = req.str("mobile");
            if (m == null || Routes.findLogin(m) == null) {
                return J.fail("手机号未绑定");
            }
            newCaptcha(m, "reset");
            return J.ok(new com.google.gson.JsonPrimitive("验证码已发送"));
        });
        r.put("/external/users/findPasswd", Accounts::findPasswd);
        r.put("/external/users/confirmReset", Accounts::confirmReset);
        r.put("/external/users/revisePassword", Accounts::revisePassword);
        r.put("/external/users/register", Accounts::registerFull);
        r.put("/v1/my/inviteUsers", Accounts::gamePlayers);
    }

    /** The players entered in a game's contests (team members too), the asker left out. */
    private static Object gamePlayers(Req req) {
        String me = req.userId(), game = req.str("game_id");
        java.util.Set<String> ids = new java.util.LinkedHashSet<>();
        for (JsonObject c : db().where("contests", "game_id", game)) {
            for (JsonObject e : db().where("enrollments", "contest_id", J.s(c, "id"))) {
                ids.add(J.s(e, "user_id"));
                String members = J.s(e, "members");
                if (members != null) {
                    ids.addAll(java.util.Arrays.asList(members.split(",")));
                }
            }
        }
        ids.remove(me);
        JsonArray a = new JsonArray();
        for (String id : ids) {
            JsonObject u = db().user(id.trim());
            if (u != null) {
                JsonObject p = new JsonObject();
                p.addProperty("user_id", J.s(u, "id"));
                p.addProperty("nickname", J.s(u.getAsJsonObject("profile"), "nickname"));
                a.add(p);
            }
        }
        return J.ok(a);
    }

    /** A six-digit code for the phone, kept in "captchas" (the newest counts). */
    static String newCaptcha(String mobile, String purpose) {
        String code = String.format("%06d", (Math.abs((mobile + purpose + System.nanoTime()).hashCode()) % 1000000));
        JsonObject c = new JsonObject();
        c.addProperty("mobile", mobile);
        c.addProperty("purpose", purpose);
        c.addProperty("code", code);
        c.addProperty("created", J.now());
        db().add("captchas", c);
        return code;
    }

    /** Checks and uses up the newest code sent to the phone for the purpose. */
    static boolean useCaptcha(String mobile, String purpose, String code) {
        List<JsonObject> cs = db().where("captchas", "mobile", mobile);
        for (int i = cs.size() - 1; i >= 0; i--) {
            JsonObject c = cs.get(i);
            if (purpose.equals(J.s(c, "purpose"))) {
                if (code != null && code.equals(J.s(c, "code")) && J.i(c, "used") == 0) {
                    c.addProperty("used", 1);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Sends a code to a new phone; a phone already registered gets its accounts (type "1").
     * Also /external/users/validateMobile/{mobile}.
     */
    private static Object appRegister(Req req) {
        String m = req.id("mobile");
        if (m == null || !m.matches("1\\d{10}")) {
            return J.fail("手机号格式错误");
        }
        JsonObject u = Routes.findLogin(m);
        if (u != null) {
            JsonObject d = new JsonObject();
            d.addProperty("type", "1");
            d.addProperty("message", "该手机号已注册");
            JsonArray list = new JsonArray();
            for (JsonObject o : db().list("users")) {
                if (m.equals(J.s(o.getAsJsonObject("profile"), "mobile"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("username", J.s(o, "username"));
                    list.add(item);
                }
            }
            d.add("result", list);
            return J.ok(d);
        }
        newCaptcha(m, "register");
        JsonObject o = J.ok(null);
        o.addProperty("msg", "验证码已发送到 " + m);
        return o;
    }

    /** /external/users/registerByCaptcha/{mobile}/{code}: a new user named by the phone, with a set password. */
    private static Object registerByCaptcha(Req req) {
        String[] parts = req.tail.split("/");
        if (parts.length < 2) {
            return J.fail("参数错误");
        }
        String m = parts[0], code = parts[1];
        if (Routes.findLogin(m) != null) {
            return J.fail("该手机号已注册");
        }
        if (!useCaptcha(m, "register", code)) {
            return J.fail("验证码错误");
        }
        String password = code;
        JsonObject u = newUser(m, password, m, "");
        JsonObject user = new JsonObject();
        user.addProperty("nickname", m);
        user.addProperty("mobile", m);
        user.addProperty("password", password);
        user.addProperty("img", J.s(u.getAsJsonObject("profile"), "avatar"));
        JsonObject d = new JsonObject();
        d.addProperty("type", "0");
        d.addProperty("message", "注册成功，初始密码为短信验证码");
        d.add("user", user);
        return J.ok(d);
    }

    static JsonObject newUser(String username, String password, String mobile, String email) {
        JsonObject u = new JsonObject();
        u.addProperty("username", username);
        u.addProperty("password", password);
        u.addProperty("points", 0);
        u.addProperty("created", J.now());
        db().add("users", u);
        JsonObject p = new JsonObject();
        p.addProperty("id", J.i(u, "id"));
        p.addProperty("nickname", username);
        p.addProperty("fullname", "");
        p.addProperty("mobile", mobile);
        p.addProperty("email", email);
        p.addProperty("avatar", StubServer.baseUrl() + "/img/avatar0.png");
        u.add("profile", p);
        JsonObject c = new JsonObject();
        c.addProperty("id", J.i(u, "id"));
        c.addProperty("sport", "pingpang");
        c.addProperty("amount", 0);
        c.addProperty("isActive", true);
        u.add("credit", c);
        u.add("roles", new JsonArray());
        return u;
    }

    /** By username: {find: user} when a phone is bound; by phone: {unique: user} or {many: [...]}. */
    private static Object findPasswd(Req req) {
        String name = req.str("username"), m = req.str("mobile");
        JsonObject d = new JsonObject();
        if (name != null) {
            JsonObject u = db().find("users", "username", name);
            if (u == null) {
                return J.ok(null);
            }
            String mob = J.s(u.getAsJsonObject("profile"), "mobile");
            if (mob != null && !mob.isEmpty()) {
                d.add("find", brief(u));
            }
            return J.ok(d);
        }
        JsonArray many = new JsonArray();
        for (JsonObject u : db().list("users")) {
            if (m != null && m.equals(J.s(u.getAsJsonObject("profile"), "mobile"))) {
                many.add(brief(u));
            }
        }
        if (many.size() == 0) {
            JsonObject o = J.ok(null);
            o.addProperty("msg", "该手机号没有绑定账号");
            return o;
        }
        if (many.size() == 1) {
            d.add("unique", many.get(0));
        } else {
            d.add("many", many);
        }
        return J.ok(d);
    }

    private static JsonObject brief(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", J.s(u, "id"));
        o.addProperty("username", J.s(u, "username"));
        o.addProperty("mobile", J.s(u.getAsJsonObject("profile"), "mobile"));
        return o;
    }

    private static Object confirmReset(Req req) {
        JsonObject u = db().user(req.userId());
        String m = req.str("mobile");
        if (u == null || m == null || !m.equals(J.s(u.getAsJsonObject("profile"), "mobile"))) {
            return J.fail("用户不存在");
        }
        String pw = req.str("newPassword");
        if (pw == null || pw.length() < 6) {
            return J.fail("密码至少6位");
        }
        if (!useCaptcha(m, "reset", req.str("captcha"))) {
            return J.fail("验证码错误");
        }
        u.addProperty("password", pw);
        return J.ok();
    }

    private static Object revisePassword(Req req) {
        JsonObject u = db().user(req.userId());
        if (u == null) {
            return J.fail("用户不存在");
        }
        if (!String.valueOf(J.s(u, "password")).equals(req.str("oldPassword"))) {
            return J.fail("原密码错误");
        }
        String pw = req.str("newPassword");
        if (pw == null || pw.length() < 6 || (req.str("secondPassword") != null && !pw.equals(req.str("secondPassword")))) {
            return J.fail("新密码无效");
        }
        u.addProperty("password", pw);
        JsonObject o = J.ok();
        o.addProperty("message", "修改成功");
        return o;
    }

    /** The older full form: {User: {username, password, repassword, email}, Profile: {...}}. */
    private static Object registerFull(Req req) {
        JsonObject src = req.body.has("User") && req.body.get("User").isJsonObject() ? req.body.getAsJsonObject("User") : req.body;
        String name = J.s(src, "username"), pw = J.s(src, "password");
        if (name == null || pw == null || pw.length() < 6) {
            return J.err("用户名或密码无效");
        }
        if (J.s(src, "repassword") != null && !pw.equals(J.s(src, "repassword"))) {
            return J.err("两次密码不一致");
        }
        if (db().find("users", "username", name) != null) {
            return J.err("用户名已存在");
        }
        JsonObject u = newUser(name, pw, J.s(src, "mobile"), J.s(src, "email"));
        if (req.body.has("Profile") && req.body.get("Profile").isJsonObject()) {
            for (Map.Entry<String, com.google.gson.JsonElement> e : req.body.getAsJsonObject("Profile").entrySet()) {
                u.getAsJsonObject("profile").add(e.getKey(), e.getValue());
            }
        }
        JsonObject o = J.res(true);
        o.add("user", Routes.publicUser(u));
        return o;
    }
}
