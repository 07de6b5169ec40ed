package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's backend (not app code): a plain HTTP server on the JDK's
 * com.sun.net.httpserver, its state in memory ({@link Store}), catalogue data from the seed file
 * ({@link Seed}). It speaks what the app's clients speak:
 * <ul>
 * <li>API: host + "v1/" + path, GET (query) or POST (form fields), each signed with the header
 * {@code Authorization: token=<access_token>;signature=<md5>;timestamp=<ts>} (token= absent or
 * empty when logged out), signature = MD5("REQUEST_URI=" + path without the leading "/" [+ "?" +
 * query] + "&content=" + (POST: the form fields sorted by name as k=v&k=v, values decoded; GET: "")
 * + "&request_method=" + GET|POST + "&timestamp=" + ts + "&secret_key=" + the token's secret key or
 * ""). Replies {code, msg, data, req_id}: 200 "ok"; -1 with the message the app shows; 403 = log
 * in again (HTTP 200, always a JSON body).</li>
 * <li>Uploads: the Qiniu-style form upload POST to the host itself ({@link Qiniu}); stored files
 * served back under host + "files/" + key (any mode/w/h: the stored bytes).</li>
 * </ul>
 * Run alone: {@code main([port [seed]])} (port also from -Dignite.server.port, default 8080);
 * in tests: {@link #start(int)} (0 = a free port) and {@link #stop()}.
 * Every SMS captcha it issues is printed on the console as an SMS gateway would deliver it.
 */
public class StubServer {

    public interface Endpoint {
        /** The reply's data (null: none), or an ApiError. */
        Object handle(Call call) throws ApiError;
    }

    private static class Route {
        final String method;
        final String[] segments;
        final Endpoint endpoint;

        Route(String method, String pattern, Endpoint endpoint) {
            this.method = method;
            this.segments = pattern.split("/");
            this.endpoint = endpoint;
        }

        boolean matches(String method, String[] path, Map<String, String> vars) {
            if (!this.method.equals(method) || path.length != segments.length) {
                return false;
            }
            Map<String, String> found = new LinkedHashMap<String, String>();
            for (int i = 0; i < segments.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) {
                    found.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return false;
                }
            }
            vars.putAll(found);
            return true;
        }
    }

    public static final String API_PREFIX = "v1/";

    public static final String FILES_PREFIX = "files/";

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public final Store store = new Store();

    public final Seed seed;

    final Qiniu qiniu;

    private final List<Route> routes = new ArrayList<Route>();

    private final AtomicLong requestIds = new AtomicLong();

    private HttpServer http;

    private Front front;

    private ExecutorService executor;

    private final boolean quiet = Boolean.getBoolean("ignite.server.quiet");

    public StubServer(Seed seed) throws IOException {
        this.seed = seed;
        this.qiniu = new Qiniu(store.randomHex(20));
        seed.loadFiles(store);
        Accounts.register(this);
        Catalogue.register(this);
        Uploads.register(this);
        Market.register(this);
        Booking.register(this);
        Feeds.register(this);
        Tribes.register(this);
        Messages.register(this);
        Calories.register(this);
    }

    /** Adds an API route: method GET|POST, pattern like "user/{uid}" (after "v1/"). */
    public void route(String method, String pattern, Endpoint endpoint) {
        // a fixed path ("user/balance") goes before the patterns ("user/{uid}") registered earlier
        routes.add(pattern.contains("{") ? routes.size() : 0, new Route(method, pattern, endpoint));
    }

    // ---- start / stop ----

    /** Starts a server on the port (0 = a free one) with the default seed file. */
    public static StubServer start(int port) throws IOException {
        return start(port, null);
    }

    public static StubServer start(int port, String seedPath) throws IOException {
        StubServer server = new StubServer(Seed.load(seedPath));
        server.listen(port);
        return server;
    }

    private void listen(int port) throws IOException {
        // the HttpServer on an inner port; the public port is the Front's
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        front = new Front(this, port, http.getAddress().getPort());
    }

    public void stop() {
        if (http != null) {
            front.close();
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public int port() {
        return front.port();
    }

    /** e.g. "http://127.0.0.1:8080/": the value for the app's API_HOST setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The last SMS captcha issued for the mobile (still valid), or null: what the user reads on the phone. */
    public String lastCaptcha(String mobile) {
        return store.lastCaptcha(mobile);
    }

    void log(String method, String path, int status) {
        if (!quiet) {
            System.out.println("[stub-server] " + method + " /" + path + " -> " + status);
        }
    }

    /** Delivers an SMS: printed on the console. */
    void sendSms(String mobile, String text) {
        System.out.println("SMS to " + mobile + ": " + text);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("ignite.server.port", "8080"));
        final StubServer server = start(port, args.length > 1 ? args[1] : null);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Ignite stub server (seed " + server.seed.file + "): " + server.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---- requests ----

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        path = path.startsWith("/") ? path.substring(1) : path;
        int status = 200;
        try {
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith(API_PREFIX)) {
                status = api(ex, method, path, body);
            } else if (path.startsWith(FILES_PREFIX) && "GET".equals(method)) {
                status = Uploads.serveFile(this, ex, decode(path.substring(FILES_PREFIX.length())));
            } else if (path.isEmpty() && "POST".equals(method)) {
                // reached only on a connection already handed to this server (see Front)
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                status = Uploads.upload(this, "/", ex.getRequestHeaders().getFirst("Content-Type"), null, body, reply);
                send(ex, status, reply);
            } else {
                status = 404;
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("code", 404);
                reply.put("msg", "not found: " + method + " /" + path);
                send(ex, 404, reply);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("code", 500);
            reply.put("msg", "server error: " + e);
            send(ex, 500, reply);
        } finally {
            log(method, path, status);
            ex.close();
        }
    }

    /** A signed API request: checks token and signature, runs the endpoint, sends the envelope. */
    private int api(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        try {
            String rawQuery = ex.getRequestURI().getRawQuery();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            boolean form = "POST".equals(method) && contentType != null
                    && contentType.toLowerCase().startsWith("application/x-www-form-urlencoded");
            Map<String, String> params = parseQuery(rawQuery);
            String content = "";
            if (form) {
                params = parseQuery(new String(body, StandardCharsets.UTF_8));
            } else if ("POST".equals(method)) {
                content = new String(body, StandardCharsets.UTF_8);
            }

            Map<String, String> auth = parseAuthorization(ex.getRequestHeaders().getFirst("Authorization"));
            Store.Token token = null;
            String accessToken = auth.get("token");
            if (accessToken != null && !accessToken.isEmpty()) {
                token = store.token(accessToken);
                if (token == null) {
                    throw new ApiError(ApiError.LOGIN, "登录已过期，请重新登录");
                }
            }
            String uri = path + (rawQuery == null || rawQuery.isEmpty() ? "" : "?" + rawQuery);
            String secret = token == null ? "" : token.secretKey;
            // the clients sign the query as they build it, unencoded (the HTTP client encodes non-ASCII on the way)
            if (!signatureMatches(auth, uri, method, form ? params : null, content, secret)
                    && !signatureMatches(auth, decode(uri), method, form ? params : null, content, secret)) {
                throw ApiError.shown("签名错误");
            }

            String[] segments = path.substring(API_PREFIX.length()).split("/");
            Call call = null;
            Route route = null;
            for (Route r : routes) {
                Map<String, String> vars = new LinkedHashMap<String, String>();
                if (r.matches(method, segments, vars)) {
                    route = r;
                    call = new Call(this, method, path.substring(API_PREFIX.length()), params, token);
                    call.pathVars.putAll(vars);
                    break;
                }
            }
            if (route == null) {
                reply.put("code", 404);
                reply.put("msg", "no such api: " + method + " " + path);
                reply.put("req_id", nextRequestId());
                send(ex, 404, reply);
                return 404;
            }
            Object data = route.endpoint.handle(call);
            reply.put("code", 200);
            reply.put("msg", "ok");
            if (data != null) {
                reply.put("data", data);
            }
        } catch (ApiError e) {
            reply.clear();
            reply.put("code", e.code);
            reply.put("msg", e.getMessage());
        }
        reply.put("req_id", nextRequestId());
        send(ex, 200, reply);
        return 200;
    }

    private String nextRequestId() {
        return Long.toHexString(Store.now()) + "-" + requestIds.incrementAndGet();
    }

    /**
     * The client's signature against the one computed here. The form fields are joined sorted by
     * name; the clients built on loopj sign the names trimmed (one key is sent as "expires_in "),
     * so the trimmed form is accepted too.
     */
    private static boolean signatureMatches(Map<String, String> auth, String uri, String method,
                                            Map<String, String> form, String content, String secret) {
        String given = auth.get("signature");
        if (given == null || auth.get("timestamp") == null) {
            return false;
        }
        List<String> contents = new ArrayList<String>();
        if (form != null) {
            contents.add(join(new TreeMap<String, String>(form)));
            contents.add(join(new TreeMap<String, String>(trimKeys(form))));
        } else {
            contents.add(content);
        }
        for (String c : contents) {
            String text = "REQUEST_URI=" + uri + "&content=" + c + "&request_method=" + method
                    + "&timestamp=" + auth.get("timestamp") + "&secret_key=" + secret;
            if (md5(text).equalsIgnoreCase(given)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> trimKeys(Map<String, String> form) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : form.entrySet()) {
            out.put(e.getKey().trim(), e.getValue());
        }
        return out;
    }

    private static String join(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /** "token=..;signature=..;timestamp=.." as a map. */
    static Map<String, String> parseAuthorization(String header) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (header != null) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        return map;
    }

    /** k=v&k=v (URL-encoded) as a map of decoded names and values. */
    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(decode(name), decode(value));
            }
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- replies ----

    void send(HttpExchange ex, int status, Object json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(ex, status, bytes);
    }

    void sendBytes(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", nextRequestId());
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
