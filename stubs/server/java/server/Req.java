package server;

// Part of the stand-in for the app's HTTP server: one request as the server received it.

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.util.Map;

public final class Req {
    public String method;
    /** The path without query string or trailing slash. */
    public String path;
    /** What follows the matched route, e.g. "12" for /v1/coaches/comment/12. */
    public String tail = "";
    public Map<String, String> query;
    public Headers headers;
    /** The body as sent. */
    public String raw;
    /** The body read as a JSON object (query fields added). */
    public JsonObject body;

    /** The first of the keys that the body holds as a non-empty value, as text; else null. */
    public String str(String... keys) {
        for (String k : keys) {
            JsonElement e = body.get(k);
            if (e != null && !e.isJsonNull()) {
                String s = e.isJsonPrimitive() ? e.getAsString() : e.toString();
                if (!s.isEmpty() && !"null".equals(s)) {
                    return s;
                }
            }
        }
        return null;
    }

    public int num(String key, int def) {
        String s = str(key);
        if (s == null) {
            return def;
        }
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The tail, or else the first of the keys. */
    public String id(String... keys) {
        if (tail != null && !tail.isEmpty()) {
            return tail;
        }
        return str(keys);
    }

    /** The user the request is for: userId/user_id/uid in the body, or the tail. */
    public String userId() {
        String s = str("userId", "user_id", "userid", "uid");
        return s != null ? s : (tail.isEmpty() ? null : tail);
    }
}
