// Stand-in for the app's backend server, which can't be had here: one request as the handlers see it.
// Query string, urlencoded form and multipart text fields are merged into one parameter map (the app
// sends the same endpoint by GET or POST); multipart file parts are saved under the uploads folder.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Req {

    static final String SESSION_COOKIE = "sid";
    private static final int SESSION_MAX_AGE = 10 * 365 * 24 * 3600;

    /** A file part of a multipart request, already saved; path is what the server serves it under. */
    public static final class Upload {
        public final String field;
        public final String fileName;
        public final String contentType;
        public final Path file;
        public final String path;

        Upload(String field, String fileName, String contentType, Path file, String path) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.file = file;
            this.path = path;
        }
    }

    public final State state;
    public final String path;
    public final String method;
    public final Map<String, String> params = new LinkedHashMap<>();
    /** file parts by field name ("head", "file", "image1"...) */
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    private String sessionToken;
    final List<String> setCookies = new ArrayList<>();

    private Req(State state, String path, String method) {
        this.state = state;
        this.path = path;
        this.method = method;
    }

    static Req read(HttpExchange ex, State state) throws IOException {
        Req req = new Req(state, ex.getRequestURI().getPath(), ex.getRequestMethod());
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, boundary(type), req);
            } else if (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), req.params);
            }
        }
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String c : header.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0 && c.substring(0, eq).trim().equals(SESSION_COOKIE)) {
                        req.sessionToken = c.substring(eq + 1).trim();
                    }
                }
            }
        }
        return req;
    }

    // ---- parameters ----

    /** The parameter as sent, or "" when absent. */
    public String str(String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }

    /** True when the parameter is present and not empty. */
    public boolean has(String key) {
        return !str(key).isEmpty();
    }

    /** The parameter as an int ("3", "3.0"), or def when absent or not a number. */
    public int num(String key, int def) {
        try {
            return (int) Double.parseDouble(str(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public double dbl(String key, double def) {
        try {
            return Double.parseDouble(str(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** 1-based page number ("page"), at least 1. */
    public int page() {
        return Math.max(1, num("page", 1));
    }

    /** Page size: "size" or "num" (the app uses both names), default 20. */
    public int size() {
        int size = has("size") ? num("size", 20) : num("num", 20);
        return size > 0 ? size : 20;
    }

    public Upload upload(String field) {
        return uploads.get(field);
    }

    /** The pictures uploaded as image1..image3, as list_img keeps them: [{img, thumb}]. */
    public JsonArray images() {
        JsonArray images = new JsonArray();
        for (String field : new String[]{"image1", "image2", "image3"}) {
            Upload image = upload(field);
            if (image != null) {
                JsonObject img = new JsonObject();
                img.addProperty("img", image.path);
                img.addProperty("thumb", image.path);
                images.add(img);
            }
        }
        return images;
    }

    // ---- session ----

    /** The logged-in user's row, or null. */
    public JsonObject user() {
        Integer id = sessionToken == null ? null : state.sessions.get(sessionToken);
        return id == null ? null : state.user(id);
    }

    /** The logged-in user's row; without a valid session the reply becomes 40004. */
    public JsonObject requireLogin() {
        JsonObject u = user();
        if (u == null) {
            throw Api.fail(Codes.NOT_LOGIN, "请先登录");
        }
        return u;
    }

    /** Starts a session for the user and sends its cookie. */
    public void startSession(int userId) {
        if (sessionToken != null) {
            state.sessions.remove(sessionToken);
        }
        sessionToken = UUID.randomUUID().toString().replace("-", "");
        state.sessions.put(sessionToken, userId);
        setCookies.add(SESSION_COOKIE + "=" + sessionToken + "; Path=/; Max-Age=" + SESSION_MAX_AGE);
    }

    public void endSession() {
        if (sessionToken != null) {
            state.sessions.remove(sessionToken);
            sessionToken = null;
        }
        setCookies.add(SESSION_COOKIE + "=; Path=/; Max-Age=0");
    }

    // ---- body parsing ----

    private static void parseUrlEncoded(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static String boundary(String contentType) {
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() >= 2) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        throw new IllegalArgumentException("multipart without boundary");
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) throws IOException {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            int headersEnd = indexOf(body, headEnd, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + headEnd.length;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
            String name = null;
            String fileName = null;
            String partType = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (name != null) {
                byte[] data = new byte[dataEnd - dataStart];
                System.arraycopy(body, dataStart, data, 0, data.length);
                if (fileName != null) {
                    req.uploads.put(name, req.state.saveUpload(name, fileName, partType, data));
                } else {
                    req.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    /** The value of name="..." in a Content-Disposition line (not matching inside "filename"). */
    private static String attribute(String line, String attr) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(attr + "=")) {
                String v = p.substring(attr.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
