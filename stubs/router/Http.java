// Part of the router stand-in that runs and tests use in place of a real router.
// Small HTTP helpers shared by the page and method handlers.
package router;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

final class Http {

    static final String USER = "admin";
    static final String REALM = "Router";

    private Http() {}

    static String readBody(HttpExchange ex, Charset charset) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), charset);
    }

    /** Parses "a=1&b=2" (query or urlencoded form); the last value wins for a repeated name. */
    static Map<String, String> parseForm(String text, Charset charset) {
        Map<String, String> result = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return result;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
        }
        return result;
    }

    static Map<String, String> query(HttpExchange ex) {
        return parseForm(ex.getRequestURI().getRawQuery(), StandardCharsets.ISO_8859_1);
    }

    /** True when the request carries HTTP Basic credentials admin:<the router's password>. */
    static boolean authorized(HttpExchange ex, Router router) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return false;
        try {
            String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.ISO_8859_1);
            return decoded.equals(USER + ":" + router.password);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    static void challenge(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + REALM + "\"");
        send(ex, 401, "text/html", "<html><body><h1>401 Unauthorized</h1></body></html>", StandardCharsets.ISO_8859_1);
    }

    static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/html", "<html><body><h1>404 Not Found</h1></body></html>", StandardCharsets.ISO_8859_1);
    }

    static void html(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/html", body, StandardCharsets.ISO_8859_1);
    }

    static void send(HttpExchange ex, int status, String contentType, String body, Charset charset) throws IOException {
        ex.getRequestBody().readAllBytes(); // drain an unread body so the connection stays usable
        byte[] bytes = body.getBytes(charset);
        ex.getResponseHeaders().set("Content-Type", contentType + "; charset=" + charset.name());
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        System.err.println("[router] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
    }

    /** Escapes a value for a JavaScript string literal in double or single quotes. */
    static String js(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'");
    }

    /** Escapes text for HTML element content. */
    static String text(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
