package server;

// Part of the stand-in for the app's HTTP server: the data it keeps, in memory, seeded from
// stubs/server/data.json (tables of JSON objects; "{base}" in a text becomes the server's URL).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private String base;

    static Store load(String base) {
        File f = seedFile();
        String text;
        try {
            text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: can't read seed data " + f, e);
        }
        text = text.replace("{base}", base == null ? "" : base);
        Store s = new Store();
        s.base = base;
        JsonObject all = JsonParser.parseString(text).getAsJsonObject();
        for (Map.Entry<String, JsonElement> t : all.entrySet()) {
            if (!t.getValue().isJsonArray()) {
                continue;
            }
            List<JsonObject> rows = s.list(t.getKey());
            for (JsonElement e : t.getValue().getAsJsonArray()) {
                rows.add(e.getAsJsonObject());
            }
        }
        return s;
    }

    /** The seed file: system property "hpp.server.data", else stubs/server/data.json from here or a parent. */
    private static File seedFile() {
        String p = System.getProperty("hpp.server.data");
        if (p != null) {
            return new File(p);
        }
        File dir = new File("").getAbsoluteFile();
        while (dir != null) {
            File f = new File(dir, "stubs/server/data.json");
            if (f.isFile()) {
                return f;
            }
            dir = dir.getParentFile();
        }
        return new File("stubs/server/data.json");
    }

    /** The live rows of a table (created empty if unknown). */
    public List<JsonObject> list(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    public JsonObject get(String table, String id) {
        return find(table, "id", id);
    }

    public JsonObject find(String table, String field, String value) {
        for (JsonObject o : list(table)) {
            if (value != null && value.equals(J.s(o, field))) {
                return o;
            }
        }
        return null;
    }

    public List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(table)) {
            if (value != null && value.equals(J.s(o, field))) {
                out.add(o);
            }
        }
        return out;
    }

    public String nextId(String table) {
        long max = 0;
        for (JsonObject o : list(table)) {
            try {
                max = Math.max(max, Long.parseLong(J.s(o, "id")));
            } catch (NumberFormatException ignored) {
                // ids that are not numbers don't count
            }
        }
        return String.valueOf(max + 1);
    }

    /** Adds a row, giving it the next id if it has none. */
    public JsonObject add(String table, JsonObject row) {
        if (J.s(row, "id") == null) {
            row.addProperty("id", nextId(table));
        }
        list(table).add(row);
        return row;
    }

    public boolean remove(String table, JsonObject row) {
        return list(table).remove(row);
    }

    public JsonObject user(String id) {
        return get("users", id);
    }

    /** Keeps an uploaded image (Base64) and returns the URL it is served at. */
    public String saveImage(String base64) {
        String name = "/upload/" + (files.size() + 1) + ".png";
        try {
            files.put(name, java.util.Base64.getMimeDecoder().decode(base64));
        } catch (IllegalArgumentException e) {
            files.put(name, base64.getBytes(StandardCharsets.UTF_8));
        }
        return base + name;
    }

    /** An uploaded file by its path (/upload/N.png), or null. */
    public byte[] file(String path) {
        return files.get(path);
    }

    /** A table as a JSON array (copies), for tests and dumps. */
    public JsonArray dump(String table) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list(table)) {
            a.add(o.deepCopy());
        }
        return a;
    }
}
