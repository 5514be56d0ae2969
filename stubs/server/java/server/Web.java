package server;

// Part of the stand-in for the app's HTTP server: the web pages the WebView screens load
// (plain pages naming what they show), the images (a generated PNG for any image path), the
// payment pages (always unpaid: nothing here can mark a fee paid) and the decoding of the RC4
// auth blob that oldandroid's BaseWebViewActivity hands to its pages.

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

final class Web {

    private static final String DEFAULT_KEY = "happypingpang";

    private Web() {
    }

    /** Any GET without a JSON handler: an image for image paths, else a page. */
    static Object page(Req req) {
        String p = req.path.toLowerCase();
        if (p.startsWith("/upload/")) {
            return StubServer.store().file(req.path);
        }
        if (p.startsWith("/img/") || p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif")) {
            return image(req.path);
        }
        if (p.startsWith("/news/detail/") || p.equals("/app/news.html")) {
            // /news/detail/{id}[/{user id}], /app/news.html?id={id}: the story's title and text
            String id = p.startsWith("/news/") ? req.path.split("/")[3] : req.query.get("id");
            JsonObject n = StubServer.store().get("news", id);
            return n == null ? null : html(J.s(n, "title"), "<p>" + esc(String.valueOf(J.s(n, "content"))) + "</p>");
        }
        if (p.startsWith("/media/column/")) {
            // /media/column/{column}/{user id}/m: the column's videos
            String column = req.path.split("/")[3];
            StringBuilder sb = new StringBuilder("<ul id=\"videos\">");
            for (JsonObject v : StubServer.store().where("videos", "column", column)) {
                sb.append("<li>").append(esc(String.valueOf(J.s(v, "title")))).append("</li>");
            }
            return html("视频", sb.append("</ul>").toString());
        }
        if (p.startsWith("/coach/index")) {
            // /coach/index/{city}/{uid}[/partner]?sex&sort&skill&racket[&stadium_id]: coaches (or
            // partners) of the city (a code above 0) and the chosen fields, dearest first for
            // sort=price; each opens its page
            boolean partner = p.contains("/partner");
            String sex = req.query.get("sex"), city = req.path.split("/")[3];
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject u : StubServer.store().list("users")) {
                String gender = J.s(u.getAsJsonObject("profile"), "gender");
                JsonObject c = u.getAsJsonObject(partner ? "partner" : "coach");
                boolean fits = c != null && (sex == null || sex.isEmpty() || sex.equals(gender))
                        && (!city.matches("[1-9]\\d*") || city.equals(J.s(u.getAsJsonObject("profile"), "city")));
                for (String k : new String[]{"skill", "racket", "stadium_id"}) {
                    String want = req.query.get(k);
                    fits &= want == null || want.isEmpty() || want.equals(J.s(c, k));
                }
                if (fits) {
                    rows.add(u);
                }
            }
            if ("price".equals(req.query.get("sort"))) {
                rows.sort((a, b) -> Double.compare(price(b), price(a)));
            }
            StringBuilder sb = new StringBuilder("<ul id=\"coaches\">");
            for (JsonObject u : rows) {
                JsonObject c = u.getAsJsonObject(partner ? "partner" : "coach");
                sb.append("<li><a href=\"/coach/detail/").append(J.s(u, "id")).append("\">")
                        .append(esc(String.valueOf(J.s(u.getAsJsonObject("profile"), "nickname")))).append(" ")
                        .append(esc(String.valueOf(J.s(c, "level")))).append("</a></li>");
            }
            return html(partner ? "陪练" : "教练", sb.append("</ul>").toString());
        }
        if (p.startsWith("/coach/detail/")) {
            JsonObject u = StubServer.store().user(req.path.substring("/coach/detail/".length()));
            if (u == null || !u.has("coach")) {
                return null;
            }
            JsonObject c = u.getAsJsonObject("coach");
            String data = "{\"coach_id\":\"" + J.s(u, "id") + "\"}";
            return html(String.valueOf(J.s(u.getAsJsonObject("profile"), "nickname")),
                    "<p>" + esc(String.valueOf(J.s(c, "level"))) + " " + esc(String.valueOf(J.s(c, "price"))) + "</p>"
                            + bridge("coachReply", data, "评价") + bridge("addCoachReply", data, "写评价"));
        }
        if (p.equals("/app/stadium_list.html")) {
            // the venues, each linking to its detail page
            StringBuilder sb = new StringBuilder("<ul id=\"stadiums\">");
            for (JsonObject s : StubServer.store().list("stadiums")) {
                if (!"0".equals(J.s(s, "status"))) {
                    sb.append("<li><a href=\"/app/stadium_detail.html?id=").append(J.s(s, "id")).append("\">")
                            .append(esc(String.valueOf(J.s(s, "name")))).append("</a> ")
                            .append(esc(String.valueOf(J.s(s, "address")))).append("</li>");
                }
            }
            return html("乒乓球场馆", sb.append("</ul>").toString());
        }
        if (p.equals("/app/stadium_detail.html")) {
            JsonObject s = StubServer.store().get("stadiums", req.query.get("id"));
            if (s == null) {
                return null;
            }
            String data = "{\"stadium_id\":\"" + J.s(s, "id") + "\"}";
            return html(String.valueOf(J.s(s, "name")), "<p>" + esc(String.valueOf(J.s(s, "address"))) + "</p><p>"
                    + esc(String.valueOf(J.s(s, "shop_hours"))) + " " + esc(String.valueOf(J.s(s, "telephone"))) + "</p>"
                    + bridge("find_mate", data, "找人打球") + bridge("coach", data, "找教练"));
        }
        if (p.contains("pay")) {
            return html("支付", "<p id=\"pay-state\">未支付 unpaid</p><p>" + esc(req.path) + "</p>");
        }
        return html(req.path, "<p>" + esc(req.path) + "</p>"
                + "<script>function authcb(a){var x=new XMLHttpRequest();x.open('POST','/auth/check');x.send(a);}</script>");
    }

    /** POST /auth/check with the blob: answers the decoded JSON in the older envelope. */
    static Object authCheck(Req req) {
        String blob = req.raw == null ? "" : req.raw.trim();
        if (blob.isEmpty()) {
            blob = req.str("auth");
        }
        try {
            JsonObject o = JsonParser.parseString(decodeAuth(blob)).getAsJsonObject();
            return J.res(o);
        } catch (RuntimeException e) {
            return J.err("auth invalid");
        }
    }

    /** Base64 then RC4 with the shared key (system property "hpp.rc4key"). */
    static String decodeAuth(String blob) {
        byte[] in = Base64.getDecoder().decode(blob.trim());
        byte[] key = System.getProperty("hpp.rc4key", DEFAULT_KEY).getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[in.length];
        for (int k = 0, i = 0, j = 0; k < in.length; k++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[k] = (byte) (in[k] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return new String(out, StandardCharsets.UTF_8);
    }

    /** A payment request: always unpaid. */
    static Object payment(Req req) {
        if ("GET".equals(req.method)) {
            return page(req);
        }
        JsonObject o = J.err("unpaid");
        o.addProperty("paid", false);
        return o;
    }

    private static double price(JsonObject u) {
        try {
            return Double.parseDouble(J.s(u.getAsJsonObject("coach"), "price"));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A button that hands the app's page bridge (ideliver.messageFromJS) a message. */
    private static String bridge(String handler, String data, String label) {
        return "<button onclick='ideliver.messageFromJS(JSON.stringify({\"handlerName\":\"" + handler + "\",\"data\":"
                + data + "}))'>" + esc(label) + "</button>";
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A 120x80 PNG in a colour taken from the path. */
    static byte[] image(String path) {
        BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode() | 0x404040).getRGB();
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 120; x++) {
                img.setRGB(x, y, (x / 20 + y / 20) % 2 == 0 ? rgb : 0xffffff);
            }
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", bo);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bo.toByteArray();
    }
}
