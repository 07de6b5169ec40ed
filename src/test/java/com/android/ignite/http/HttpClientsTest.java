/*
 * Tests the app's two request clients against a local JDK HttpServer that records every request
 * and sends back a settable JSON reply. Before each test the server starts on a free port, the
 * app's API host preference is pointed at it, and a session user with a known token and secret is
 * set. assertSigned then rebuilds, from what the server received, the MD5 signature the clients
 * must send. ApiClient is synchronous and throws on error codes. SignedHttpClient calls back
 * through the main looper, so its tests idle the looper while they wait.
 */
package com.android.ignite.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.android.ignite.IgniteApplication;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.framework.http.ApiClient;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.PrefUtils;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The app's two request clients: how they sign, and how they treat the {code,msg,data} reply. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientsTest {

    /** One request as the server saw it. */
    static final class Seen {
        /**
         * Raw path without its leading slash, raw query, Authorization header and body as UTF-8
         * text.
         */
        String method, path, query, authorization, body;
    }

    private HttpServer server;
    /**
     * Written on the server's thread and read by the test, so every access synchronizes on the
     * list.
     */
    private final List<Seen> seen = new ArrayList<>();
    /**
     * Volatile because the test changes the reply while the server thread reads it; the default is
     * a success with data {n:1}.
     */
    private volatile String reply = "{\"code\":200,\"msg\":\"ok\",\"data\":{\"n\":1}}";

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back when setting the API host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Seen s = new Seen();
            s.method = exchange.getRequestMethod();
            // Drops the leading slash, so the path matches the form the signature uses, such as
            // "v1/user/mobile_exist".
            s.path = exchange.getRequestURI().getRawPath().substring(1);
            s.query = exchange.getRequestURI().getRawQuery();
            s.authorization = exchange.getRequestHeaders().getFirst("Authorization");
            s.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (seen) {
                seen.add(s);
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream o = exchange.getResponseBody()) {
                o.write(out);
            }
        });
        server.start();
        // Every client builds its URLs from this host, so requests reach the local server.
        PrefUtils.saveToPrefs(null, ApiUrls.API_HOST, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        User user = new User();
        user.setUid(7);
        Token token = new Token();
        token.setAccess_token("tok7");
        token.setSecret_key("sec7");
        user.setToken(token);
        // The clients sign with this session's token and secret, which assertSigned expects as
        // tok7 and sec7.
        UserSession.setUser(user);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // Treating the digest as a positive number and zero-padding to 32 hex digits keeps leading
        // zero bytes in the text.
        return String.format("%032x", new BigInteger(1, d));
    }

    /** The signature the server expects for what it received. */
    private static void assertSigned(Seen s) throws Exception {
        Map<String, String> auth = new HashMap<>();
        // The header is parsed as semicolon-separated key=value parts; the limit of 2 keeps any
        // '=' inside a value.
        for (String part : s.authorization.split(";")) {
            String[] kv = part.split("=", 2);
            auth.put(kv[0], kv[1]);
        }
        assertEquals("tok7", auth.get("token"));
        // Only GET signs the query; for example "v1/search/user?page=2&q=run+fast".
        String uri = s.path + ("GET".equals(s.method) && s.query != null ? "?" + s.query : "");
        String content = "";
        if ("POST".equals(s.method)) {
            // The form is decoded and sorted by key, and then joined unencoded; nickname=Ann and
            // sex=2 give "nickname=Ann&sex=2".
            TreeMap<String, String> form = new TreeMap<>();
            for (String pair : s.body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            StringBuilder b = new StringBuilder();
            for (Map.Entry<String, String> e : form.entrySet()) {
                b.append(b.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
            content = b.toString();
        }
        // GET requests sign with empty content; the timestamp is taken from the header itself, so
        // any time the client sends is accepted.
        String expected = md5("REQUEST_URI=" + uri + "&content=" + content + "&request_method=" + s.method
                + "&timestamp=" + auth.get("timestamp") + "&secret_key=sec7");
        assertEquals(expected, auth.get("signature"));
    }

    private Seen last() {
        synchronized (seen) {
            return seen.get(seen.size() - 1);
        }
    }

    @Test
    public void apiClientSignsGetWithQueryAndPostWithTwoParameters() throws Exception {
        Map<String, Object> query = new HashMap<>();
        query.put("q", "run fast");
        query.put("page", 2);
        JSONObject body = ApiClient.getSigned(ApiUrls.getApiBaseUrl() + "search/user", query).getBody();
        assertEquals(1, body.getJSONObject("data").getInt("n"));
        // Keys go out sorted and the space is form-encoded as '+', so the signed URI carries that
        // exact encoding.
        assertEquals("page=2&q=run+fast", last().query);
        assertSigned(last());

        Map<String, Object> form = new HashMap<>();
        form.put("mobile", "13800000000");
        // A space in a value checks that the signature uses the decoded value, not the encoded
        // one.
        form.put("password", "pa ss");
        ApiClient.postWithParams(ApiUrls.getApiBaseUrl() + "oauth/token", form);
        assertEquals("POST", last().method);
        assertSigned(last());
    }

    @Test
    public void signedHttpClientSignsGetAndPost() throws Exception {
        final List<String> replies = new ArrayList<>();
        // Success callbacks run on the main looper, so replies only grows while waitFor idles it.
        JsonResponseHandler handler = new JsonResponseHandler() {
            @Override
            public void onSuccess(String content) {
                replies.add(content);
            }
        };
        HashMap<String, Object> query = new HashMap<>();
        query.put("mobile", "13800000000");
        SignedHttpClient.requestGetWithParamsDefault("user/mobile_exist", query, handler);
        waitFor(replies, 1);
        // The client prefixes the relative path with "v1/".
        assertEquals("v1/user/mobile_exist", last().path);
        assertSigned(last());

        HashMap<String, Object> form = new HashMap<>();
        form.put("nickname", "Ann");
        form.put("sex", 2);
        SignedHttpClient.requestPost("user/info_update", form, handler);
        waitFor(replies, 2);
        assertSigned(last());
    }

    private static void waitFor(List<String> replies, int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (replies.size() < count && System.currentTimeMillis() < deadline) {
            // Callbacks are posted to the main looper by the client's background work, so the
            // looper is idled on every pass until they arrive or 10 s pass.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, replies.size());
    }

    @Test
    public void replyCodes() throws Exception {
        // A reply with code -1 must reach the caller as an error carrying msg.
        reply = "{\"code\":-1,\"msg\":\"密码错误\",\"data\":null}";
        try {
            ApiClient.getSignedNoParams(ApiUrls.getApiBaseUrl() + "user/7");
            fail("code -1 must throw");
        } catch (APPException e) {
            assertEquals("密码错误", e.getMessage());
        }

        // the callback client shows the message
        JsonResponseHandler handler = new JsonResponseHandler() {
            @Override
            public void onSuccess(String content) {
                fail("code -1 is no success");
            }
        };
        SignedHttpClient.requestGet("user/7", handler);
        long deadline = System.currentTimeMillis() + 10_000;
        // The callback client reports the error as a toast rather than calling onSuccess, so poll
        // for the toast.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        // 403: the login screen opens over the current one
        reply = "{\"code\":403,\"msg\":\"forbidden\",\"data\":null}";
        Activity current = Robolectric.buildActivity(Activity.class).setup().get();
        // The client opens the login screen from the current activity, so one is registered for it
        // to use.
        IgniteApplication.setCurrentActivity(current);
        try {
            ApiClient.getSignedNoParams(ApiUrls.getApiBaseUrl() + "user/7");
            fail("code 403 must throw");
        } catch (APPException expected) {
            // AuthorizationException
        }
        Intent next = shadowOf(current).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login intent records the canonical name of the screen it was opened over.
        assertEquals(current.getClass().getCanonicalName(), next.getStringExtra("CLASS"));
        // Even the rejected request carried the session token.
        assertTrue(last().authorization.contains("token=tok7"));
    }
}
