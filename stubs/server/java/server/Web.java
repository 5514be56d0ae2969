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
import java.util.Base64;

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
        if (p.startsWith("/news/detail/")) {
            JsonObject n = StubServer.store().get("news", req.path.substring("/news/detail/".length()));
            return n == null ? null : html(J.s(n, "title"), "<p>" + esc(String.valueOf(J.s(n, "content"))) + "</p>");
        }
        if (p.startsWith("/coach/index")) {
            StringBuilder sb = new StringBuilder("<ul id=\"coaches\">");
            for (JsonObject u : StubServer.store().list("users")) {
                if (u.has("coach")) {
                    JsonObject c = u.getAsJsonObject("coach");
                    sb.append("<li><a href=\"/coach/detail/").append(J.s(u, "id")).append("\">")
                            .append(esc(String.valueOf(J.s(u.getAsJsonObject("profile"), "nickname")))).append(" ")
                            .append(esc(String.valueOf(J.s(c, "level")))).append("</a></li>");
                }
            }
            return html("教练", sb.append("</ul>").toString());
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
