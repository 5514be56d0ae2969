package server;

// Part of the stand-in for the app's HTTP server: news, their replies and votes.

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class News {

    private News() {
    }

    private static Store db() {
        return StubServer.store();
    }

    static void register(Map<String, StubServer.Handler> r) {
        r.put("/external/news/getNewsList", News::list);
        r.put("/external/news/getReplyList", News::replies);
        r.put("/external/news/replyNews", News::reply);
        r.put("/external/news/suppose", News::suppose);
        r.put("/external/news/addViewpoint", News::viewpoint);
    }

    /**
     * News of a type (absent: all), filtered by searchKeywords, paged; "page" is the next page
     * or 0 at the end. Page 1 of the unfiltered list carries the top news and the banner ads.
     */
    private static Object list(Req req) {
        String type = req.str("type");
        String kw = req.str("searchKeywords");
        int page = req.num("page", 1), limit = req.num("limit", 20);
        List<JsonObject> rows = new ArrayList<>();
        JsonObject top = null;
        for (JsonObject n : db().list("news")) {
            // the app names the sport ("pingpang", all of this server's news) or a news type
            if (type != null && !type.equals(J.s(n, "type")) && !"pingpang".equals(type)) {
                continue;
            }
            if (kw != null && !J.contains(n, "title", kw) && !J.contains(n, "summary", kw)) {
                continue;
            }
            if (top == null && kw == null && J.i(n, "top") == 1) {
                top = n;
                continue;
            }
            rows.add(n);
        }
        JsonObject d = new JsonObject();
        if (page <= 1 && top != null) {
            d.add("topNews", out(top));
        }
        JsonArray items = new JsonArray();
        for (JsonObject n : J.page(rows, page, limit)) {
            items.add(out(n));
        }
        d.add("news", items);
        d.addProperty("page", J.hasMore(rows, page, limit) ? page + 1 : 0);
        if (page <= 1 && kw == null) {
            d.add("ad", Routes.media("news").getAsJsonArray("photos"));
        }
        return J.res(d);
    }

    private static JsonObject out(JsonObject n) {
        JsonObject o = n.deepCopy();
        o.addProperty("discuss", String.valueOf(db().where("news_replies", "news_id", J.s(n, "id")).size()));
        // only a story with pictures carries "images" (the list shows them three in a row)
        if (o.has("images") && (!o.get("images").isJsonArray() || o.getAsJsonArray("images").size() < 3)) {
            o.remove("images");
        }
        return o;
    }

    private static Object replies(Req req) {
        JsonObject n = db().get("news", req.str("id"));
        if (n == null) {
            return J.fail("新闻不存在");
        }
        List<JsonObject> rs = db().where("news_replies", "news_id", J.s(n, "id"));
        String uid = Routes.asker(req);
        int page = req.num("page", 1), limit = req.num("limit", 20);
        JsonArray list = new JsonArray();
        for (JsonObject r : J.page(rs, page, limit)) {
            JsonObject u = db().user(J.s(r, "user_id"));
            JsonObject p = u == null ? new JsonObject() : u.getAsJsonObject("profile");
            JsonObject o = new JsonObject();
            o.add("id", r.get("id"));
            o.addProperty("userId", J.s(r, "user_id"));
            o.addProperty("username", J.s(p, "nickname"));
            o.addProperty("avatar", J.s(p, "avatar"));
            o.addProperty("city", J.s(p, "stateText"));
            o.add("content", r.get("content"));
            o.add("time", r.get("created"));
            o.addProperty("supp", J.i(r, "supp"));
            o.addProperty("isSupp", r.has("supp_by") && r.getAsJsonArray("supp_by").contains(new com.google.gson.JsonPrimitive(String.valueOf(uid))));
            list.add(o);
        }
        JsonObject vp = new JsonObject();
        vp.addProperty("good", J.i(n, "good"));
        vp.addProperty("nonsense", J.i(n, "nonsense"));
        String vote = J.s(n.has("voters") ? n.getAsJsonObject("voters") : null, String.valueOf(uid));
        vp.addProperty("touType", vote == null ? -1 : "good".equals(vote) ? 1 : 2);
        JsonObject detail = new JsonObject();
        detail.add("title", n.get("title"));
        detail.add("created", n.get("created"));
        detail.add("views", n.get("views"));
        JsonObject d = new JsonObject();
        d.add("detail", detail);
        d.addProperty("total", rs.size());
        d.add("list", list);
        d.add("viewpoint", vp);
        return J.ok(d);
    }

    private static Object reply(Req req) {
        JsonObject n = db().get("news", req.str("id"));
        if (n == null) {
            return J.fail("新闻不存在");
        }
        if (db().user(req.userId()) == null) {
            return J.fail("请先登录");
        }
        String content = req.str("content");
        if (content == null) {
            return J.fail("内容不能为空");
        }
        JsonObject r = new JsonObject();
        r.addProperty("news_id", J.s(n, "id"));
        r.addProperty("user_id", req.userId());
        r.addProperty("content", content);
        r.addProperty("created", J.now());
        r.addProperty("supp", 0);
        db().add("news_replies", r);
        return J.ok(r);
    }

    /** Up-votes a reply (id), once per user. (The callers read code "00001" with optInt, as 1.) */
    private static Object suppose(Req req) {
        JsonObject r = db().get("news_replies", req.str("id"));
        if (r == null) {
            return J.fail("评论不存在");
        }
        String uid = req.userId();
        if (uid != null && !"-1".equals(uid)) {
            JsonArray by = r.has("supp_by") ? r.getAsJsonArray("supp_by") : new JsonArray();
            if (by.contains(new com.google.gson.JsonPrimitive(uid))) {
                return J.fail("已经赞过了");
            }
            by.add(uid);
            r.add("supp_by", by);
        }
        r.addProperty("supp", J.i(r, "supp") + 1);
        return J.ok(r);
    }

    private static Object viewpoint(Req req) {
        JsonObject n = db().get("news", req.str("newsId", "id"));
        String op = req.str("opinion");
        if (n == null || !("good".equals(op) || "nonsense".equals(op))) {
            return J.fail("操作失败");
        }
        n.addProperty(op, J.i(n, op) + 1);
        JsonObject voters = n.has("voters") ? n.getAsJsonObject("voters") : new JsonObject();
        voters.addProperty(String.valueOf(Routes.asker(req)), op);
        n.add("voters", voters);
        return J.ok();
    }
}
