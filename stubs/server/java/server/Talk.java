package server;

// Part of the stand-in for the app's HTTP server: the forum (channels / "liaoba", topics, floor
// replies and their child replies, subscriptions) and the game topics.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Talk {

    private Talk() {
    }

    private static Store db() {
        return StubServer.store();
    }

    static void register(Map<String, StubServer.Handler> r) {
        r.put("/v1/talk/getChannels", Talk::myChannels);
        r.put("/external/talk/getMyLiaoba", Talk::myChannels);
        r.put("/external/talk/getAllChannel", Talk::allChannels);
        r.put("/external/talk/searchChannel", Talk::search);
        r.put("/external/talk/addChannel", Talk::setChannels);
        r.put("/external/talk/addPush", Talk::addPush);
        r.put("/external/talk/checkPush", Talk::checkPush);
        r.put("/external/talk/joinLiaoba", req -> member(req, true));
        r.put("/external/talk/quitLiaoba", req -> member(req, false));
        r.put("/v1/talk/getListById", Talk::topics);
        r.put("/external/talk/getDefaultList", Talk::topics);
        r.put("/external/talk/getDetailById", req -> topic(req, db().get("topics", req.str("topicId")), false));
        r.put("/external/talk/getOwnerReply", Talk::ownerReplies);
        r.put("/external/talk/getTopicByGameId", req -> topic(req, db().find("topics", "game_id", req.str("gameId")), false));
        r.put("/external/talk/getChildReplies", Talk::childReplies);
        r.put("/external/talk/publishPost", Talk::publish);
        r.put("/external/talk/replyTopic", Talk::reply);
        r.put("/external/talk/replyFloor", Talk::replyFloor);
        r.put("/external/talk/deleteTopic", Talk::deleteTopic);
        r.put("/external/talk/deleteReply", Talk::deleteReply);
        r.put("/external/talk/setStick", Talk::stick);
    }

    static JsonObject author(String uid) {
        JsonObject u = db().user(uid);
        JsonObject p = u == null ? new JsonObject() : u.getAsJsonObject("profile");
        JsonObject a = new JsonObject();
        a.addProperty("user_id", uid);
        a.addProperty("nickname", J.s(p, "nickname"));
        a.addProperty("img", J.s(p, "avatar"));
        a.addProperty("sex", J.s(p, "gender"));
        return a;
    }

    private static JsonObject channelItem(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "type", "logo", "description"}) {
            o.addProperty(k, J.s(c, k));
        }
        return o;
    }

    // ---- channels

    /** The user's channels in order; without any, the default ones. */
    private static Object myChannels(Req req) {
        String uid = req.userId();
        JsonArray a = new JsonArray();
        for (JsonObject s : uid == null ? new ArrayList<JsonObject>() : db().where("subscriptions", "user_id", uid)) {
            JsonObject c = db().get("channels", J.s(s, "channel_id"));
            if (c != null) {
                a.add(channelItem(c));
            }
        }
        if (a.size() == 0) {
            for (JsonObject c : db().where("channels", "default", "1")) {
                a.add(channelItem(c));
            }
        }
        return J.ok(a);
    }

    private static Object allChannels(Req req) {
        JsonObject d = new JsonObject();
        JsonObject mine = (JsonObject) myChannels(req);
        d.add("myChannel", mine.get("data"));
        for (String[] k : new String[][]{{"liaoba", "liaoba"}, {"authors", "author"}, {"cities", "city"}}) {
            JsonArray a = new JsonArray();
            for (JsonObject c : db().where("channels", "type", k[1])) {
                a.add(channelItem(c));
            }
            d.add(k[0], a);
        }
        return J.ok(d);
    }

    private static Object search(Req req) {
        String name = req.str("searchName");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject c : db().list("channels")) {
            if (name == null || J.contains(c, "name", name)) {
                hits.add(channelItem(c));
            }
        }
        return J.ok(J.arr(J.page(hits, req.num("page", 1), req.num("limit", 20))));
    }

    /** Replaces the user's channel list with the posted "channel" array. */
    private static Object setChannels(Req req) {
        String uid = req.userId();
        if (db().user(uid) == null) {
            return J.fail("请先登录");
        }
        db().list("subscriptions").removeIf(s -> uid.equals(J.s(s, "user_id")));
        JsonElement list = req.body.get("channel");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                subscribe(uid, J.s(e.getAsJsonObject(), "id"));
            }
        }
        return J.ok();
    }

    private static void subscribe(String uid, String channelId) {
        if (channelId == null || db().get("channels", channelId) == null) {
            return;
        }
        for (JsonObject s : db().where("subscriptions", "user_id", uid)) {
            if (channelId.equals(J.s(s, "channel_id"))) {
                return;
            }
        }
        JsonObject s = new JsonObject();
        s.addProperty("user_id", uid);
        s.addProperty("channel_id", channelId);
        db().add("subscriptions", s);
    }

    private static Object addPush(Req req) {
        String uid = req.userId();
        JsonElement info = req.body.get("info");
        if (db().user(uid) == null || info == null || !info.isJsonArray() || info.getAsJsonArray().size() == 0) {
            return J.fail("订阅失败");
        }
        String id = J.s(info.getAsJsonArray().get(0).getAsJsonObject(), "id");
        if (db().get("channels", id) == null) {
            return J.fail("频道不存在");
        }
        subscribe(uid, id);
        return J.ok();
    }

    /** draft: already subscribed (nothing to offer); count: channels subscribed; info: the channel. */
    private static Object checkPush(Req req) {
        JsonObject c = db().get("channels", req.str("liaobaId"));
        if (c == null) {
            return J.fail("频道不存在");
        }
        String uid = req.userId();
        List<JsonObject> subs = uid == null ? new ArrayList<>() : db().where("subscriptions", "user_id", uid);
        boolean has = false;
        for (JsonObject s : subs) {
            has |= J.s(c, "id").equals(J.s(s, "channel_id"));
        }
        JsonObject d = new JsonObject();
        d.addProperty("draft", has);
        d.addProperty("count", subs.size());
        d.add("info", channelItem(c));
        return J.ok(d);
    }

    private static Object member(Req req, boolean join) {
        String uid = req.userId();
        String lid = req.str("liaobaId");
        if (db().user(uid) == null || db().get("channels", lid) == null) {
            return J.fail("操作失败");
        }
        db().list("liaoba_members").removeIf(m -> uid.equals(J.s(m, "user_id")) && lid.equals(J.s(m, "liaoba_id")));
        if (join) {
            JsonObject m = new JsonObject();
            m.addProperty("user_id", uid);
            m.addProperty("liaoba_id", lid);
            db().add("liaoba_members", m);
        }
        return J.ok();
    }

    // ---- topics

    /** Topics of a channel (type liaoba: its id; author: its user; city: its city), stuck ones as "hot". */
    private static Object topics(Req req) {
        String id = req.str("id");
        String type = req.str("type");
        int page = req.num("page", 1), limit = req.num("limit", 20);
        String uid = req.userId();
        List<JsonObject> hot = new ArrayList<>(), rest = new ArrayList<>();
        for (int i = db().list("topics").size() - 1; i >= 0; i--) {
            JsonObject t = db().list("topics").get(i);
            if (J.s(t, "game_id") != null) {
                continue;
            }
            if (id != null) {
                String key = "author".equals(type) ? "user_id" : "city".equals(type) ? "city" : "liaoba_id";
                if (!id.equals(J.s(t, key))) {
                    continue;
                }
            }
            (J.i(t, "stick") == 1 ? hot : rest).add(t);
        }
        JsonArray h = new JsonArray();
        if (page <= 1) {
            for (JsonObject t : hot) {
                h.add(item(t, uid));
            }
        }
        JsonArray l = new JsonArray();
        for (JsonObject t : J.page(rest, page, limit)) {
            l.add(item(t, uid));
        }
        JsonObject d = new JsonObject();
        d.add("hot", h);
        d.add("list", l);
        d.add("channels", ((JsonObject) myChannels(req)).get("data"));
        return J.ok(d);
    }

    private static JsonObject item(JsonObject t, String uid) {
        JsonObject o = new JsonObject();
        o.addProperty("id", J.s(t, "id"));
        o.addProperty("liaobaId", J.s(t, "liaoba_id"));
        o.addProperty("subject", J.s(t, "subject"));
        JsonObject a = author(J.s(t, "user_id"));
        a.remove("user_id");
        o.add("user", a);
        o.addProperty("show_time", J.s(t, "created"));
        o.addProperty("created", J.s(t, "created"));
        String c = J.s(t, "content");
        o.addProperty("introduction", c == null ? "" : c.length() > 60 ? c.substring(0, 60) : c);
        o.addProperty("num_of_reply", String.valueOf(replies(J.s(t, "id")).size()));
        o.add("images", t.has("images") ? t.get("images") : new JsonArray());
        o.addProperty("can_delete", uid != null && uid.equals(J.s(t, "user_id")) ? 1 : 0);
        o.addProperty("can_stick", isOwner(uid, J.s(t, "liaoba_id")));
        return o;
    }

    private static boolean isOwner(String uid, String liaobaId) {
        JsonObject c = db().get("channels", liaobaId);
        return uid != null && c != null && uid.equals(J.s(c, "owner_id"));
    }

    private static List<JsonObject> replies(String topicId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : db().where("replies", "topic_id", topicId)) {
            if (J.i(r, "is_deleted") == 0) {
                out.add(r);
            }
        }
        return out;
    }

    /** A topic with a page of its floors (asc or desc), as DTOTopic reads it; no topic: data null. */
    private static Object topic(Req req, JsonObject t, boolean ownerOnly) {
        if (t == null) {
            return J.ok(null);
        }
        int page = req.num("page", 1), limit = req.num("limit", 20);
        List<JsonObject> rs = replies(J.s(t, "id"));
        if (ownerOnly) {
            rs.removeIf(r -> !J.s(t, "user_id").equals(J.s(r, "user_id")));
        }
        if ("desc".equals(req.str("sort"))) {
            java.util.Collections.reverse(rs);
        }
        JsonObject post = new JsonObject();
        post.addProperty("id", J.s(t, "id"));
        post.addProperty("liaoba_id", J.i(t, "liaoba_id"));
        post.addProperty("talk_id", J.s(t, "id"));
        post.addProperty("created", J.i(t, "created_ts"));
        post.add("author", author(J.s(t, "user_id")));
        post.addProperty("subject", J.s(t, "subject"));
        post.addProperty("content", J.s(t, "content"));
        JsonArray a = new JsonArray();
        for (JsonObject r : J.page(rs, page, limit)) {
            a.add(reply(r));
        }
        JsonObject d = new JsonObject();
        d.add("post", post);
        d.addProperty("page", page);
        d.addProperty("repliesCount", String.valueOf(rs.size()));
        int last = 0;
        for (JsonObject r : db().where("replies", "topic_id", J.s(t, "id"))) {
            last = Math.max(last, J.i(r, "floor"));
        }
        d.addProperty("lastFloor", String.valueOf(last));
        d.add("replies", a);
        String uid = req.userId();
        d.addProperty("role", isOwner(uid, J.s(t, "liaoba_id")) ? "owner" : "member");
        d.addProperty("showOwner", true);
        return J.ok(d);
    }

    private static JsonObject reply(JsonObject r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", J.i(r, "id"));
        o.addProperty("floor", J.i(r, "floor"));
        o.add("author", author(J.s(r, "user_id")));
        o.addProperty("content", J.s(r, "content"));
        o.addProperty("created", J.s(r, "created"));
        JsonArray imgs = r.has("images") ? r.getAsJsonArray("images") : new JsonArray();
        o.add("images", imgs);
        o.add("thumbnail", imgs);
        List<JsonObject> cs = db().where("child_replies", "reply_id", J.s(r, "id"));
        o.addProperty("repliesCount", String.valueOf(cs.size()));
        o.addProperty("is_deleted", false);
        o.add("childReplies", J.arr(J.page(cs, 1, 3)));
        return o;
    }

    private static Object ownerReplies(Req req) {
        JsonObject t = db().get("topics", req.str("topicId"));
        if (t == null) {
            return J.fail("帖子不存在");
        }
        JsonObject d = (JsonObject) topic(req, t, true);
        return J.ok(d.getAsJsonObject("data").get("replies"));
    }

    /** Child replies of a floor after endNum (how many the app already has). */
    private static Object childReplies(Req req) {
        JsonObject floor = null;
        for (JsonObject r : db().where("replies", "topic_id", req.str("topicId"))) {
            if (J.s(r, "floor").equals(req.str("floor")) || J.s(r, "id").equals(req.str("floor"))) {
                floor = r;
            }
        }
        if (floor == null) {
            return J.fail("楼层不存在");
        }
        List<JsonObject> cs = db().where("child_replies", "reply_id", J.s(floor, "id"));
        int from = Math.max(0, req.num("endNum", 0));
        int limit = req.num("limit", 20);
        List<JsonObject> part = cs.subList(Math.min(from, cs.size()), Math.min(cs.size(), from + limit));
        JsonObject fr = new JsonObject();
        fr.add("author", author(J.s(floor, "user_id")));
        fr.addProperty("content", J.s(floor, "content"));
        fr.add("images", floor.has("images") ? floor.get("images") : new JsonArray());
        JsonObject d = new JsonObject();
        d.addProperty("endNum", String.valueOf(from + part.size()));
        d.addProperty("replyCount", String.valueOf(cs.size()));
        d.add("childReplies", J.arr(new ArrayList<>(part)));
        d.add("floorReply", fr);
        return J.ok(d);
    }

    private static JsonArray images(Req req) {
        JsonArray out = new JsonArray();
        JsonElement in = req.body.get("images");
        if (in != null && in.isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray()) {
                out.add(db().saveImage(e.getAsString()));
            }
        }
        return out;
    }

    // ---- posting

    /** A new topic; its text is floor 1. */
    private static Object publish(Req req) {
        String uid = req.userId();
        if (db().user(uid) == null) {
            return J.fail("请先登录");
        }
        if (req.str("content") == null && req.str("title") == null) {
            return J.fail("内容不能为空");
        }
        String lid = req.str("liaobaId");
        JsonObject t = new JsonObject();
        t.addProperty("liaoba_id", lid == null ? "0" : lid);
        t.addProperty("user_id", uid);
        t.addProperty("subject", req.str("title"));
        t.addProperty("content", req.str("content"));
        JsonArray imgs = images(req);
        t.add("images", imgs);
        t.addProperty("created", J.now());
        t.addProperty("created_ts", System.currentTimeMillis() / 1000);
        db().add("topics", t);
        JsonObject r = new JsonObject();
        r.addProperty("topic_id", J.s(t, "id"));
        r.addProperty("liaoba_id", J.s(t, "liaoba_id"));
        r.addProperty("user_id", uid);
        r.addProperty("floor", 1);
        r.addProperty("content", req.str("content"));
        r.add("images", imgs);
        r.addProperty("created", J.now());
        r.addProperty("created_ts", System.currentTimeMillis() / 1000);
        db().add("replies", r);
        JsonObject o = J.ok(t);
        o.addProperty("msg", "发布成功");
        return o;
    }

    private static Object reply(Req req) {
        String uid = req.userId();
        JsonObject t = db().get("topics", req.str("topicId"));
        if (db().user(uid) == null) {
            return J.fail("请先登录");
        }
        if (t == null) {
            return J.fail("帖子不存在");
        }
        if (req.str("content") == null) {
            return J.fail("内容不能为空");
        }
        int last = 0;
        for (JsonObject r : db().where("replies", "topic_id", J.s(t, "id"))) {
            last = Math.max(last, J.i(r, "floor"));
        }
        JsonObject r = new JsonObject();
        r.addProperty("topic_id", J.s(t, "id"));
        r.addProperty("liaoba_id", J.s(t, "liaoba_id"));
        r.addProperty("user_id", uid);
        r.addProperty("floor", last + 1);
        r.addProperty("content", req.str("content"));
        r.add("images", images(req));
        r.addProperty("created", J.now());
        r.addProperty("created_ts", System.currentTimeMillis() / 1000);
        db().add("replies", r);
        Routes.notify(J.s(t, "user_id"), "talks", "新回复", req.str("content"), uid, null, J.s(t, "content"));
        JsonObject o = J.ok(r);
        o.addProperty("msg", "回复成功");
        return o;
    }

    private static Object replyFloor(Req req) {
        String uid = req.userId();
        JsonObject floor = db().get("replies", req.str("floorId"));
        if (db().user(uid) == null) {
            return J.fail("请先登录");
        }
        if (floor == null) {
            return J.fail("楼层不存在");
        }
        if (req.str("content") == null) {
            return J.fail("内容不能为空");
        }
        JsonObject c = new JsonObject();
        c.addProperty("reply_id", J.s(floor, "id"));
        c.addProperty("topic_id", J.s(floor, "topic_id"));
        c.addProperty("user_id", uid);
        c.addProperty("user_name", J.s(author(uid), "nickname"));
        c.addProperty("content", req.str("content"));
        JsonArray refIds = req.body.has("userIds") ? req.body.getAsJsonArray("userIds") : new JsonArray();
        if (refIds.size() > 0) {
            c.add("ref_user_id", refIds.get(0));
            c.add("ref_user_nickname", req.body.getAsJsonArray("nicknames").get(0));
        }
        c.addProperty("ref_reply_floor_userId", J.s(floor, "user_id"));
        c.addProperty("ref_reply_floor_nickname", J.s(author(J.s(floor, "user_id")), "nickname"));
        db().add("child_replies", c);
        Routes.notify(J.s(floor, "user_id"), "talks", "新回复", req.str("content"), uid, null, J.s(floor, "content"));
        JsonObject o = J.ok(c);
        o.addProperty("msg", "回复成功");
        return o;
    }

    private static Object deleteTopic(Req req) {
        JsonObject t = db().get("topics", req.str("id"));
        String uid = req.userId();
        if (t == null) {
            return J.fail("帖子不存在");
        }
        if (!String.valueOf(uid).equals(J.s(t, "user_id")) && !isOwner(uid, J.s(t, "liaoba_id"))) {
            return J.fail("无权删除");
        }
        db().remove("topics", t);
        db().list("replies").removeIf(r -> J.s(t, "id").equals(J.s(r, "topic_id")));
        return J.ok();
    }

    private static Object deleteReply(Req req) {
        String child = req.str("childReplyId"), uid = Routes.asker(req);
        if (child != null && !"0".equals(child)) {
            JsonObject c = db().get("child_replies", child);
            if (c == null) {
                return J.fail("回复不存在");
            }
            if (!String.valueOf(uid).equals(J.s(c, "user_id")) && !isOwner(uid, J.s(db().get("replies", J.s(c, "reply_id")), "liaoba_id"))) {
                return J.fail("无权删除");
            }
            db().remove("child_replies", c);
            return J.ok();
        }
        JsonObject r = db().get("replies", req.str("replyId"));
        if (r == null) {
            return J.fail("回复不存在");
        }
        if (!String.valueOf(uid).equals(J.s(r, "user_id")) && !isOwner(uid, J.s(r, "liaoba_id"))) {
            return J.fail("无权删除");
        }
        r.addProperty("is_deleted", 1);
        return J.ok();
    }

    private static Object stick(Req req) {
        JsonObject t = db().get("topics", req.str("id"));
        if (t == null) {
            return J.fail("帖子不存在");
        }
        if (!isOwner(req.userId(), J.s(t, "liaoba_id"))) {
            return J.fail("无权置顶");
        }
        t.addProperty("stick", J.i(t, "stick") == 1 ? 0 : 1);
        return J.ok();
    }
}
