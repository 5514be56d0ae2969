package server;

// Part of the stand-in for the app's HTTP server: the two reply envelopes the app reads
// (newer {"code":"00001",...}, older {"result":true|false,...}) and small JSON helpers.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class J {
    static final String OK = "00001";

    private J() {
    }

    /** Newer envelope, success ("result" too, for callers that check the older way through Load). */
    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", OK);
        o.addProperty("msg", "success");
        o.addProperty("result", true);
        o.addProperty("evn", "local");
        o.addProperty("time", System.currentTimeMillis() / 1000);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    static JsonObject ok() {
        return ok(new JsonObject());
    }

    /** Newer envelope, failure (any code but 00001). */
    static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "00002");
        o.addProperty("msg", msg);
        o.addProperty("result", false);
        o.addProperty("message", msg);
        o.addProperty("evn", "local");
        o.addProperty("time", System.currentTimeMillis() / 1000);
        return o;
    }

    /** Older envelope. */
    static JsonObject res(boolean result) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("message", result ? "" : "error");
        return o;
    }

    static JsonObject res(JsonElement data) {
        JsonObject o = res(true);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    /** Older envelope, failure with a message. */
    static JsonObject err(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", false);
        o.addProperty("message", msg);
        return o;
    }

    static String s(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(s(o, key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static JsonArray arr(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) {
            a.add(o);
        }
        return a;
    }

    /** Rows of one page (page counts from 1; below 1 reads as 1). */
    static List<JsonObject> page(List<JsonObject> rows, int page, int limit) {
        if (limit <= 0) {
            return new ArrayList<>(rows);
        }
        int from = (Math.max(page, 1) - 1) * limit;
        if (from >= rows.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + limit)));
    }

    static boolean hasMore(List<JsonObject> rows, int page, int limit) {
        return limit > 0 && Math.max(page, 1) * limit < rows.size();
    }

    /** A copy of the row without the named keys. */
    static JsonObject without(JsonObject o, String... keys) {
        JsonObject c = o.deepCopy();
        for (String k : keys) {
            c.remove(k);
        }
        return c;
    }

    static boolean contains(JsonObject o, String key, String word) {
        String v = s(o, key);
        return v != null && word != null && v.contains(word);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }
}
