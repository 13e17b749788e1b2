// Small HTTP helpers shared by the stand-ins for the app's hosts (no host of its own).
package hosts;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request bodies are read as bytes or UTF-8 text, and form or query strings are decoded into an
 * insertion-ordered map. Responses go out as text, JSON or 302 redirects, and an empty or null
 * body is sent with length -1, meaning no body.
 */
public final class Http {
    public static final Gson GSON = new Gson();

    private Http() {}

    public static byte[] bytes(HttpExchange x) throws IOException {
        return x.getRequestBody().readAllBytes();
    }

    public static String body(HttpExchange x) throws IOException {
        return new String(bytes(x), StandardCharsets.UTF_8);
    }

    /** Decodes an application/x-www-form-urlencoded string (a form body or a query). */
    public static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    public static Map<String, String> query(HttpExchange x) {
        return form(x.getRequestURI().getRawQuery());
    }

    public static void send(HttpExchange x, int code, String type, String body) throws IOException {
        byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (type != null) x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(b);
        }
    }

    public static void json(HttpExchange x, int code, Object o) throws IOException {
        send(x, code, "application/json; charset=utf-8", GSON.toJson(o));
    }

    public static void redirect(HttpExchange x, String location) throws IOException {
        x.getResponseHeaders().set("Location", location);
        send(x, 302, null, null);
    }
}
