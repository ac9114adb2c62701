/*
 * Stand-in for the app's backend. The real service can't be had, so this small HTTP server
 * answers the paths of app/net/*Api.java, app/net/BoomPlayerService.java and
 * app/download/DownloadService.java from the catalog in stubs/server/catalog and from the state
 * it keeps while it runs (accounts, sessions, comments, likes, follows, playlists, favourites,
 * messages). Nothing is persisted. Answers are plain JSON in the envelope the app's converters
 * read: "code" (0 = success), "desc", then the fields or "data". The app's encrypted paths send
 * their fields in one "param" field; it is read with the app's own cipher settings (its AppConfig
 * class, so the app's classes go on the class path).
 *
 * Start: java stubserver.StubServer [port]   (0 or nothing = a free port; prints the base URL)
 * Tests: StubServer s = StubServer.start(0); ... s.baseUrl(); ... s.stop();
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {

    /** Error codes the app's converters and observers act on. */
    static final int NOT_FOUND = 1, NEED_LOGIN = 2000, SESSION_EXPIRED = 2005,
            NAME_TAKEN = 2022, NAME_INVALID = 2024, DOWNLOAD_NEEDS_SUB = 2015, ALREADY_CLAIMED = 3003;

    /** A refused request: answered with HTTP 200 and {"code":code,"desc":desc}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();
    final Store store = new Store();
    final Catalog catalog;

    private StubServer(int port, Catalog catalog) throws IOException {
        this.catalog = catalog;
        catalog.store = store;
        new ContentRoutes(catalog, store).register(routes);
        new UserRoutes(catalog, store).register(routes);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on localhost; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, Catalog.load());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** For example http://127.0.0.1:41234/ ; the app's paths go right after it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * The verification code last "sent" to an e-mail address or to a phone (country code + number,
     * e.g. "234" + "8012345678"). There is no mail or SMS here: the code is kept in this outbox
     * and printed on standard output.
     */
    public String lastVerifyCode(String account) {
        return store.lastCode(account);
    }

    /** How many times an item (song, collection, video, show, episode or user) has been shared. */
    public long shareCount(String itemID) {
        return store.count("share:" + itemID);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in backend listening on " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            if (Media.serve(r, ex, catalog, store)) return;
            Function<Req, JsonObject> route = routes.get(r.route);
            if (route == null) {
                send(ex, 404, "text/plain", ("no such path: " + r.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject body;
            try {
                synchronized (store) {
                    body = route.apply(r);
                }
            } catch (Fail f) {
                body = J.o("code", f.code, "desc", f.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** One request: its path, and the query, form and multipart fields merged into one map. */
    static final class Req {
        final String method, path, route, host;
        final Map<String, List<String>> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final HttpExchange ex;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
            // The first segment names the server ("BoomPlayer", "BoomPlayerUGC", ...) and is
            // dropped: "/BoomPlayer/item/getMusics" routes as "item/getMusics".
            String rt = URLDecoder.decode(path, "UTF-8").replaceAll("^/+", "");
            int slash = rt.indexOf('/');
            if (slash > 0 && Character.isUpperCase(rt.charAt(0))) rt = rt.substring(slash + 1);
            route = rt;
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (ct != null && ct.startsWith("multipart/")) {
                parseMultipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            }
            // the app's encrypted paths send their fields as one JSON object in "param"
            String json = s("param") == null ? null : decryptParam(s("param"));
            if (json != null) {
                for (Map.Entry<String, JsonElement> e : new JsonParser().parse(json).getAsJsonObject().entrySet())
                    add(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
            }
        }

        /**
         * Decrypts "param" as the app encrypts it: Base64 of the app's AES cipher, with the key and
         * transformation read from the app's own AppConfig class; null when that can't be done.
         */
        private static String decryptParam(String param) {
            try {
                Class<?> k = Class.forName("com.obrerel.lib.util.AppConfig");
                Object cfg = k.getMethod("getInstance").invoke(null);
                byte[] key = ((String) k.getMethod("getResponseKey").invoke(cfg)).getBytes(StandardCharsets.UTF_8);
                Cipher c = Cipher.getInstance((String) k.getMethod("getCipherTransformation").invoke(cfg));
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
                return new String(c.doFinal(Base64.getDecoder().decode(param.trim().replace(' ', '+'))), StandardCharsets.UTF_8);
            } catch (ReflectiveOperationException | GeneralSecurityException | IllegalArgumentException e) {
                System.out.println("[stub server] unreadable param: " + e);
                return null;
            }
        }

        private void parseForm(String s) throws IOException {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int eq = kv.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
                add(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            // ISO-8859-1 maps bytes to chars one to one, so file bytes survive the split.
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int sep = part.indexOf("\r\n\r\n");
                if (sep < 0) continue;
                String head = part.substring(0, sep);
                String name = head.replaceAll("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
                if (name.equals(head)) continue;
                String content = part.substring(sep + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (head.toLowerCase().contains("filename=")) files.put(name, bytes);
                else add(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }

        void add(String k, String v) {
            p.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }

        String s(String k) {
            List<String> v = p.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String s(String k, String def) {
            String v = s(k);
            return v == null || v.isEmpty() ? def : v;
        }

        /** The named field, or a refusal when it is missing. */
        String need(String k) {
            String v = s(k);
            if (v == null || v.trim().isEmpty()) throw new Fail(NOT_FOUND, "Missing " + k);
            return v.trim();
        }

        long l(String k, long def) {
            try {
                return Long.parseLong(s(k).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        int i(String k, int def) {
            return (int) l(k, def);
        }

        List<String> all(String k) {
            return p.getOrDefault(k, new ArrayList<>());
        }

        /** "http://host:port/" as the client addressed this server; for absolute URLs. */
        String base() {
            return "http://" + host + "/";
        }

        String session() {
            return s("sessionID");
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** {"code":0,"desc":"success", ...fields}: from name/value pairs, or from one object's fields. */
    static JsonObject ok(Object... kv) {
        JsonObject o = J.o("code", 0, "desc", "success");
        JsonObject fields = kv.length == 1 ? (JsonObject) kv[0] : J.o(kv);
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    /** {"code":0,"desc":"success","data":data}: the BaseBean shape. */
    static JsonObject data(Object data) {
        return ok("data", data);
    }
}
