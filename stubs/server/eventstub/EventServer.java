// Stand-in for the event's server (not part of the app): a small JDK-only HTTP server that answers
// every endpoint the app calls at /api/index.php?&type=<name>, keeping its state in memory (State),
// seeded from stubs/server/seed.json. This file: HTTP, dispatch, token helpers, tiny JSON writer/reader.
package eventstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.concurrent.*;

public class EventServer {

    /** One endpoint: reads the request, answers a JSON object (a map). */
    interface Endpoint { Map<String, Object> handle(Req r); }

    /** Thrown by a handler to answer {"status":false,"msg":...}. */
    static class Fail extends RuntimeException {
        Fail(String msg) { super(msg, null, false, false); }
    }

    static final String GUEST = "#guest";
    static boolean verbose = false;

    private final HttpServer http;
    private final ExecutorService pool;
    volatile State state;
    private final Map<String, Endpoint> routes = new HashMap<>();

    private EventServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        state = new State(this);
        AuthHome.register(routes);
        Schedule.register(routes);
        Delegates.register(routes);
        Meetings.register(routes);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port). */
    public static EventServer start(int port) {
        try {
            return new EventServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot listen on port " + port, e);
        }
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Forgets every change: the state as the seed gives it (each test starts from here). */
    public void reset() { state = new State(this); }

    /** The OTP "outbox": the one-time password last sent to this delegate, or null. */
    public String otpFor(String delegateId) {
        synchronized (state) { return state.otps.get(delegateId); }
    }

    public static void main(String[] args) {
        verbose = true;
        EventServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Event stub server on " + s.url() + "  (run the app with -Desa.domain=" + s.url() + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            // "//api/?" (GlobalStuffs.profilePic) parses as authority "api": put it back into the path.
            URI u = ex.getRequestURI();
            String path = (u.getScheme() == null && u.getRawAuthority() != null ? "/" + u.getRawAuthority() : "") + u.getRawPath();
            path = path.replaceAll("/+", "/");
            if (path.startsWith("/img/")) {
                String name = path.substring(5).replaceAll("\\.[A-Za-z]+$", "");
                byte[] img;
                synchronized (state) { img = state.images.get(name); }
                send(ex, "image/png", img != null ? img : png(name));
            } else if (path.startsWith("/api/")) {
                send(ex, "application/json; charset=utf-8", Json.write(api(ex)).getBytes(StandardCharsets.UTF_8));
            } else {
                String page = "<html><body><h3>Event page</h3><p>" + path.replace("<", "&lt;") + "</p></body></html>";
                send(ex, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, "application/json; charset=utf-8", Json.write(fail("Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> api(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p, false);
        // The endpoint is the query's "type"; the profile picture URL (domain0 + "/api/?") names none.
        String type = p.getOrDefault("type", "");
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p, true);
        Endpoint e = routes.get(type.isEmpty() ? "upload_pic" : type);
        Map<String, Object> out;
        if (e == null) {
            out = fail("Unknown request type: " + type);
        } else {
            synchronized (state) {
                try {
                    out = e.handle(new Req(this, p));
                } catch (Fail f) {
                    out = fail(f.getMessage());
                }
            }
        }
        if (verbose) System.out.println("[eventstub] " + type + " " + p.keySet() + " -> " + out.get("status") + " " + out.getOrDefault("msg", ""));
        return out;
    }

    /** Splits a=b&c=d leniently: the app puts raw, unencoded values into its query strings. */
    private static void parse(String s, Map<String, String> into, boolean form) {
        if (s == null || s.isEmpty()) return;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            into.put(decode(k, form), decode(v, form));
        }
    }

    private static String decode(String s, boolean form) {
        try {
            // Query values are raw (a '+' is a plus); the POST body is form-encoded ('+' is a space).
            return URLDecoder.decode(form ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    /** A small solid-colour PNG; the colour comes from the name, so different images look different. */
    static byte[] png(String name) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, (name.hashCode() & 0x7f7f7f) + 0x404040);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- answers

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("status", true);
        m.putAll(obj(kv));
        return m;
    }

    static Map<String, Object> fail(String msg) { return obj("status", false, "msg", msg); }

    /** One request: its parameters and the token helpers. */
    static class Req {
        final EventServer server;
        final State st;
        final Map<String, String> p;

        Req(EventServer server, Map<String, String> p) { this.server = server; this.st = server.state; this.p = p; }

        /** A parameter as sent, trimmed, else "". */
        String p(String name) {
            return p.getOrDefault(name, "").trim();
        }

        /** The caller's delegate id, or GUEST; an unknown token fails with "Invalid Token". */
        String who() {
            String id = st.tokens.get(p("token"));
            if (id == null) throw new Fail("Invalid Token");
            return id;
        }

        /** The caller's delegate record; guests are refused. */
        Row me() {
            String id = who();
            if (id.equals(GUEST)) throw new Fail("Not available for guest users");
            return st.delegate(id);
        }

        /** Absolute link for a relative name in the seed ("" stays ""). */
        String link(String rel) {
            return rel.isEmpty() || rel.startsWith("http") ? rel : server.url() + rel;
        }

        String img(String name) { return server.url() + "img/" + (name.isEmpty() ? "noimage.jpg" : name + ".png"); }
    }

    /** A JSON object as read from the seed or built for an answer. */
    static class Row extends LinkedHashMap<String, Object> {
        String s(String k) { Object v = get(k); return v == null ? "" : String.valueOf(v); }

        @SuppressWarnings("unchecked")
        List<Object> list(String k) { Object v = get(k); return v instanceof List ? (List<Object>) v : new ArrayList<>(); }

        Row with(String k, Object v) { put(k, v); return this; }

        static Row of(Object... kv) { Row r = new Row(); r.putAll(obj(kv)); return r; }
    }

    /** The tiny JSON writer and reader (numbers are read as text: the app reads everything with getString). */
    static final class Json {
        static String write(Object o) {
            if (o == null || o instanceof Boolean || o instanceof Number) return String.valueOf(o);
            if (o instanceof Map<?, ?> m)
                return m.entrySet().stream().map(e -> write(String.valueOf(e.getKey())) + ":" + write(e.getValue())).collect(Collectors.joining(",", "{", "}"));
            if (o instanceof Collection<?> c) return c.stream().map(Json::write).collect(Collectors.joining(",", "[", "]"));
            StringBuilder b = new StringBuilder("\"");
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }

        static Object read(String s) { return new Json(s).value(); }

        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        private char next() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i);
        }

        private Object value() {
            char c = next();
            if (c == '{') {
                Row r = new Row();
                i++;
                if (next() == '}') { i++; return r; }
                do {
                    next();
                    String k = (String) value();
                    next(); i++; // ':'
                    r.put(k, value());
                } while (next() == ',' && ++i > 0);
                i++; // '}'
                return r;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (next() == ']') { i++; return l; }
                do { l.add(value()); } while (next() == ',' && ++i > 0);
                i++; // ']'
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') { ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; }
                        else if (ch == 'n') ch = '\n';
                        else if (ch == 't') ch = '\t';
                    }
                    b.append(ch);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) i++;
            String lit = s.substring(start, i);
            return lit.equals("true") ? Boolean.TRUE : lit.equals("false") ? Boolean.FALSE : lit.equals("null") ? null : lit;
        }
    }

    /** Reads the seed: -Desa.seed=<file>, else stubs/server/seed.json in the working directory (the project folder). */
    static Row readSeed() {
        Path f = Path.of(System.getProperty("esa.seed", "stubs/server/seed.json"));
        try {
            return (Row) Json.read(Files.readString(f));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the seed " + f.toAbsolutePath() + ": run from the project folder or set -Desa.seed", e);
        }
    }
}
