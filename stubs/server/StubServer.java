// Stand-in for the app's backend server, which can't be had. It listens on 127.0.0.1 at the ports
// the app names (8081, 8082, 8083; all serve the same calls), keeps what the app sends in its data
// folder (Store) and answers from what it stored plus the reference data file (reference.json).
// A call is routed by its request type: reqType.rt of the JSON sent as form or query field lk/LK,
// or else the last path segment (the method name of the newer calls); a path ending in .html gets
// the web page of that name. Legacy holds the legacy calls; Account, Baby, Vaccines, Doctors, Services
// and Mine the newer calls of their areas; the web pages the app shows are text/html (see page()),
// and the knowledge pages' port 8073 is served too.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class StubServer {
    public static final int[] PORTS = {8081, 8082, 8083, 8073};
    /** System property naming the reference data file. */
    public static final String REFERENCE_PROPERTY = "server.reference";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public interface Handler {
        JsonObject handle(Req r) throws Exception;
    }

    /** Makes a web page (HTML) for a request; null when there is no such page. */
    public interface Page {
        String html(Req r) throws Exception;
    }

    final Store store;
    final JsonObject ref;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> newRoutes = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private boolean verbose;

    private StubServer(File dataDir, JsonObject ref) {
        this.store = new Store(dataDir);
        this.ref = ref;
        new Legacy(this).register();
        new Account(this).register();
        new Baby(this).register();
        new Vaccines(this).register();
        new Services(this).register();
        new Mine(this).register();
        new Doctors(this).register();
    }

    public static StubServer start(File dataDir) {
        File refFile = new File(System.getProperty(REFERENCE_PROPERTY, "stubs/server/reference.json"));
        StubServer s;
        try {
            s = new StubServer(dataDir, JsonParser.parseString(
                    Files.readString(refFile.toPath(), StandardCharsets.UTF_8)).getAsJsonObject());
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            for (int port : PORTS) {
                HttpServer http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
                http.createContext("/", s::exchange);
                s.servers.add(http);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException("stand-in server: " + ex.getMessage(), ex);
        }
        s.servers.forEach(HttpServer::start);
        return s;
    }

    public void stop() {
        servers.forEach(h -> h.stop(0));
        servers.clear();
    }

    /** Adds or replaces the handler of a request type / method name (matched case-insensitively). */
    public void route(String name, Handler h) {
        routes.put(name.toLowerCase(Locale.ROOT), h);
    }

    /**
     * Adds or replaces the handler of a newer call (HttpUtil's form POST, no lk envelope) by its method
     * name; for such a request it wins over a legacy request type of the same name.
     */
    public void routeNew(String name, Handler h) {
        newRoutes.put(name.toLowerCase(Locale.ROOT), h);
    }

    /** Adds or replaces the web page served at <any path>/<name>.html (matched case-insensitively). */
    public void page(String name, Page p) {
        pages.put(name.toLowerCase(Locale.ROOT), p);
    }

    public File dataDir() {
        return store.dir;
    }

    /** The stored rows of a table (users, sms, babies, vacrecords, growth, feedback, vip, sessions, signins, uptokens, focus, signs), as in its file. */
    public JsonArray stored(String table) {
        return store.rows(table);
    }

    /** The last check code SMSCheck made for the phone, or null. */
    public String smsCode(String phone) {
        return outbox(phone, "checkcode");
    }

    /** The last plain password ResetUserPWD set for the phone, or null. */
    public String sentPassword(String phone) {
        return outbox(phone, "password");
    }

    private String outbox(String phone, String kind) {
        JsonObject m = store.last("sms", o -> phone.equals(Legacy.s(o, "phonenum")) && kind.equals(Legacy.s(o, "kind")));
        return m == null ? null : Legacy.s(m, "code");
    }

    public static void main(String[] args) {
        File dir = new File(args.length > 0 ? args[0] : "target/server-data");
        StubServer s = start(dir);
        s.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-in server on 127.0.0.1, ports 8081 8082 8083 8073; data in " + dir.getAbsolutePath());
    }

    // ---- replies ----

    public static JsonObject reply(int result, String message, JsonArray data) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", result);
        o.addProperty("Message", message);
        o.add("Data", data == null ? new JsonArray() : data);
        return o;
    }

    public static JsonObject ok(String message, JsonArray data) {
        return reply(1, message, data);
    }

    public static JsonObject ok(String message) {
        return reply(1, message, null);
    }

    public static JsonObject fail(String message) {
        return reply(0, message, null);
    }

    /**
     * The newer calls' reply: Result (1 success, 0 refused) and Message as in the legacy reply, the
     * payload (an object, array or value; null when none) under both Data and data.
     */
    public static JsonObject answer(int result, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", result);
        o.addProperty("Message", message);
        o.add("Data", data == null ? com.google.gson.JsonNull.INSTANCE : data);
        o.add("data", data == null ? com.google.gson.JsonNull.INSTANCE : data);
        return o;
    }

    /** A web page answer: the server sends the HTML text as text/html instead of a JSON reply. */
    public static JsonObject page(String html) {
        JsonObject o = new JsonObject();
        o.addProperty(PAGE, html);
        return o;
    }

    private static final String PAGE = "\u0000page";

    public static JsonObject withCode(JsonObject reply, int code) {
        reply.addProperty("Code", code);
        return reply;
    }

    // ---- transport ----

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") && !path.contains("..")) {
                File f = new File(store.dir, path.substring(1));
                byte[] bytes = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
                ex.getResponseHeaders().set("Content-Type", path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
                ex.sendResponseHeaders(f.isFile() ? 200 : 404, bytes.length == 0 ? -1 : bytes.length);
                if (bytes.length > 0) ex.getResponseBody().write(bytes);
                return;
            }
            if (path.endsWith(".html")) {
                String html;
                try {
                    Req req = new Req(ex);
                    Page p = pages.get(req.method.toLowerCase(Locale.ROOT));
                    synchronized (store) {
                        html = p == null ? null : p.html(req);
                    }
                } catch (Exception e) {
                    html = null;
                }
                byte[] bytes = (html != null ? html : "<html><body>页面不存在</body></html>").getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(html != null ? 200 : 404, bytes.length);
                ex.getResponseBody().write(bytes);
                return;
            }
            JsonObject out;
            Req r = null;
            try {
                r = new Req(ex);
                String name = (r.rt.isEmpty() ? r.method : r.rt).toLowerCase(Locale.ROOT);
                Handler h = r.legacy ? null : newRoutes.get(name);
                if (h == null) h = routes.get(name);
                if (h == null) out = fail("未知的请求类型：" + name);
                else synchronized (store) {
                    out = h.handle(r);
                }
            } catch (Exception e) {
                out = fail("服务器处理出错：" + e);
            }
            boolean page = out.has(PAGE);
            byte[] bytes = (page ? out.get(PAGE).getAsString() : GSON.toJson(out)).getBytes(StandardCharsets.UTF_8);
            if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath()
                    + (r != null && !r.rt.isEmpty() ? " rt=" + r.rt : "") + " -> " + out.get("Result") + " " + out.get("Message"));
            ex.getResponseHeaders().set("Content-Type", page ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
        }
    }

    /**
     * One request, its parameters merged case-insensitively from the query, a form body, a raw JSON
     * body and the lk/LK JSON (its Data, data or where object), later sources overriding earlier.
     */
    public static final class Req {
        public final String path;
        /** Last path segment without extension, e.g. "UserCheckAPI" or "RegBaby". */
        public final String method;
        /** reqType.rt of the lk JSON (or of a JSON body), "" when none was sent. */
        public final String rt;
        /** True when the request came wrapped in the legacy envelope (lk/LK or a JSON body with reqType). */
        public final boolean legacy;
        public final byte[] body;
        /** "http://host:port" as the client addressed this server. */
        public final String base;
        private final Map<String, JsonElement> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private final Map<String, JsonElement> context = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Req(HttpExchange ex) throws IOException {
            path = ex.getRequestURI().getPath();
            String last = path.substring(path.lastIndexOf('/') + 1);
            method = last.contains(".") ? last.substring(0, last.indexOf('.')) : last;
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            body = ex.getRequestBody().readAllBytes();

            Map<String, String> fields = form(ex.getRequestURI().getRawQuery());
            String text = new String(body, StandardCharsets.UTF_8).trim();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
            JsonObject envelope = null;
            if (text.startsWith("{")) {
                JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                if (key(json, "reqType") != null) envelope = json;
                else json.entrySet().forEach(e -> params.put(e.getKey(), e.getValue()));
            } else if (!type.contains("json")) {
                fields.putAll(form(text));
            }
            fields.forEach((k, v) -> params.put(k, new com.google.gson.JsonPrimitive(v)));
            JsonElement lk = params.remove("lk");
            if (lk != null && lk.getAsString().trim().startsWith("{")) {
                envelope = JsonParser.parseString(lk.getAsString()).getAsJsonObject();
            }
            legacy = envelope != null;
            String reqType = "";
            if (envelope != null) {
                JsonElement t = key(envelope, "reqType");
                if (t != null && t.isJsonObject() && key(t.getAsJsonObject(), "rt") != null) reqType = key(t.getAsJsonObject(), "rt").getAsString();
                else if (t != null && t.isJsonPrimitive()) reqType = t.getAsString();
                JsonElement c = key(envelope, "context");
                if (c != null && c.isJsonObject()) c.getAsJsonObject().entrySet().forEach(e -> context.put(e.getKey(), e.getValue()));
                for (String k : new String[] {"where", "data"}) {
                    JsonElement d = key(envelope, k);
                    if (d != null && d.isJsonPrimitive() && d.getAsString().trim().startsWith("{")) d = JsonParser.parseString(d.getAsString());
                    if (d != null && d.isJsonObject()) d.getAsJsonObject().entrySet().forEach(e -> params.put(e.getKey(), e.getValue()));
                }
            }
            rt = reqType.trim();
        }

        private static JsonElement key(JsonObject o, String name) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            return null;
        }

        private static Map<String, String> form(String raw) {
            Map<String, String> m = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) return m;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                try {
                    m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                } catch (IllegalArgumentException ignored) {
                    // not form data (e.g. the raw Base64 body of a photo upload)
                }
            }
            return m;
        }

        private static String text(JsonElement e) {
            if (e == null || e.isJsonNull()) return "";
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public boolean has(String key) {
            return params.containsKey(key) && !params.get(key).isJsonNull();
        }

        public String str(String key) {
            return text(params.get(key));
        }

        public int num(String key, int def) {
            return (int) dbl(key, def);
        }

        public double dbl(String key, double def) {
            try {
                return Double.parseDouble(str(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A field of the legacy context block (phonenum, pwd, imei, imsi). */
        public String ctx(String key) {
            return text(context.get(key));
        }

        /** The caller's phone: the sent phonenum (any case), else context.phonenum. */
        public String phone() {
            String p = str("phonenum").trim();
            return p.isEmpty() ? ctx("phonenum").trim() : p;
        }
    }
}
