package server;

// Stands in for the app's HTTP server (JSON API, web pages and images), which can't be had.
// It runs on this machine (127.0.0.1, a free port), keeps its data in memory, seeded from
// stubs/server/data.json, and changes that data when the app posts. The app is pointed at it by
// the system property "hpp.server" (read by libcom.Domains, which JSONInterface and the Retrofit
// factories follow).

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

    /** The setting that points the app at this server. */
    public static final String PROPERTY = "hpp.server";

    private static HttpServer http;
    private static String base;
    private static Store store;
    private static final Map<String, Handler> routes = new LinkedHashMap<>();
    private static final Map<String, List<Req>> received = new LinkedHashMap<>();
    private static final List<String> unhandled = new ArrayList<>();

    private StubServer() {
    }

    /** What one path family answers; returns a JsonElement, a String (HTML) or a byte[] (image). */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /**
     * Starts the server on a free local port (or, if it already runs in this JVM, keeps its port
     * so the app's hosts stay valid), reseeds the data, sets the system property "hpp.server" to
     * the base URL and returns it.
     */
    public static synchronized String start() {
        return start(0);
    }

    public static synchronized String start(int port) {
        if (http == null) {
            try {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (IOException e) {
                throw new IllegalStateException("stub server can't bind", e);
            }
            http.createContext("/", StubServer::serve);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            base = "http://127.0.0.1:" + http.getAddress().getPort();
        }
        reset();
        System.setProperty(PROPERTY, base);
        return base;
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
            base = null;
        }
    }

    /** Reloads the seed data and forgets what was received. */
    public static synchronized void reset() {
        store = Store.load(base);
        synchronized (received) {
            received.clear();
            unhandled.clear();
        }
        if (routes.isEmpty()) {
            Routes.register(routes);
        }
    }

    public static String baseUrl() {
        return base;
    }

    /** The data the server holds now (tests read it to check what a job changed). */
    public static Store store() {
        return store;
    }

    /** The body the app last posted to this path (query string left out), or null. */
    public static JsonObject lastBody(String path) {
        Req r = lastRequest(path);
        return r == null ? null : r.body;
    }

    public static Req lastRequest(String path) {
        synchronized (received) {
            List<Req> list = received.get(path);
            return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
        }
    }

    /** Every request received on this path, oldest first. */
    public static List<Req> requests(String path) {
        synchronized (received) {
            List<Req> list = received.get(path);
            return list == null ? Collections.emptyList() : new ArrayList<>(list);
        }
    }

    /** Every path received so far, in order of first arrival. */
    public static List<String> paths() {
        synchronized (received) {
            return new ArrayList<>(received.keySet());
        }
    }

    /** Paths the server had no handler for. */
    public static List<String> unhandled() {
        synchronized (received) {
            return new ArrayList<>(unhandled);
        }
    }

    /** Decodes the RC4 auth blob (Base64) that the app hands to its web pages, as the server does. */
    public static String decodeAuth(String blob) {
        return Web.decodeAuth(blob);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        System.out.println(start(port));
        Thread.currentThread().join();
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            Req req = read(ex);
            synchronized (received) {
                received.computeIfAbsent(req.path, k -> new ArrayList<>()).add(req);
            }
            Object out;
            Handler h = route(req);
            if (h == null) {
                synchronized (received) {
                    unhandled.add(req.method + " " + req.path);
                }
                out = "GET".equals(req.method) ? Web.page(req) : null;
            } else {
                synchronized (StubServer.class) {
                    out = h.handle(req);
                }
            }
            if (out == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) out);
            } else if (out instanceof JsonElement) {
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "text/html; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The longest registered route that is the path or a parent of it; the rest is req.tail. */
    private static Handler route(Req req) {
        String p = req.path;
        while (true) {
            Handler h = routes.get(p);
            if (h != null) {
                req.tail = req.path.length() > p.length() ? req.path.substring(p.length() + 1) : "";
                return h;
            }
            int i = p.lastIndexOf('/');
            if (i <= 0) {
                return null;
            }
            p = p.substring(0, i);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        r.path = path.replaceAll("//+", "/");
        r.query = parseForm(ex.getRequestURI().getRawQuery());
        r.headers = ex.getRequestHeaders();
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bo.write(buf, 0, n);
            }
            r.raw = bo.toString("UTF-8");
        }
        r.body = parseBody(r.raw);
        for (Map.Entry<String, String> q : r.query.entrySet()) {
            if (!r.body.has(q.getKey())) {
                r.body.addProperty(q.getKey(), q.getValue());
            }
        }
        return r;
    }

    /**
     * JSON object bodies as sent; a JSON string holding JSON (a String @Body through gson) is
     * unwrapped; unquoted keys ({android_version:1.2}) are read leniently; else form fields.
     */
    static JsonObject parseBody(String raw) {
        String s = raw == null ? "" : raw.trim();
        if (s.isEmpty()) {
            return new JsonObject();
        }
        try {
            for (int i = 0; i < 2; i++) {
                JsonReader jr = new JsonReader(new StringReader(s));
                jr.setLenient(true);
                JsonElement e = JsonParser.parseReader(jr);
                if (e.isJsonObject()) {
                    return e.getAsJsonObject();
                }
                if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                    s = e.getAsString().trim();
                    if (s.isEmpty()) {
                        return new JsonObject();
                    }
                    continue;
                }
                break;
            }
        } catch (RuntimeException ignored) {
            // not JSON: read as form fields below
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> f : parseForm(s).entrySet()) {
            o.addProperty(f.getKey(), f.getValue());
        }
        return o;
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty() || !s.contains("=")) {
            return m;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i <= 0) {
                continue;
            }
            try {
                m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (Exception e) {
                m.put(kv.substring(0, i), kv.substring(i + 1));
            }
        }
        return m;
    }
}
