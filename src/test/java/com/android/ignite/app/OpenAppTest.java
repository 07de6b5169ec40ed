/*
 * Exercises SplashActivity's startup against the TestServer: the startup image and where a tap on
 * it leads, skip and countdown, the one-time desktop shortcut, refreshing or dropping the stored
 * user, and falling through to FragmentMainActivity when the server is down or too slow. next is
 * the shared helper other tests use to wait for the activity a screen starts. SlowServer is a
 * local socket server for the timeout test, reached by overwriting the API host pref. Each test
 * starts with the guide marked as seen and no cities in UserSession.
 */
package com.android.ignite.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import com.android.ignite.R;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.ShopDetailActivity;
import com.android.ignite.ui.activity.SplashActivity;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.ConfigPrefs;
import com.android.ignite.utils.PrefUtils;
import com.android.ignite.utils.UserSession;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.Store;

/** Opening the app: the startup image, its skip and countdown, the located city, the stored user, the fallback. */
@RunWith(RobolectricTestRunner.class)
public class OpenAppTest {

    @Rule
    public TestServer server = new TestServer();

    private Application app;

    @Before
    public void guideSeen() {
        // the first start's guide is LaunchTest's; these starts go on to the tab host
        app = RuntimeEnvironment.getApplication();
        ConfigPrefs.put(app, "hasShowNav", true);
        // Cleared so the only city the tests see is the one the network lookup sets.
        UserSession.setLocatedCity(null);
        UserSession.setCurrentCity(null);
    }

    /**
     * Waits until the activity has started something and returns that intent; if the wait ends
     * first, it returns null instead of throwing.
     */
    static Intent next(Activity activity) throws InterruptedException {
        final Intent[] next = new Intent[1];
        // The array is a slot the lambda can write. The first clause keeps a found intent from
        // being replaced by another getNextStartedActivity call, which would take the next
        // recorded start or return null.
        TestServer.until(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void theStartupImageOpensWhatItsTypeNames() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View skip = splash.findViewById(R.id.jumpToMain);
        ImageView ad = splash.findViewById(R.id.adImg);
        // Waits for the skip button first; by then the image must already have a drawable.
        assertTrue(TestServer.until(() -> skip.getVisibility() == View.VISIBLE));
        assertNotNull(ad.getDrawable());
        // the image answers taps a second after it shows
        assertTrue(TestServer.until(ad::hasOnClickListeners));
        ad.performClick();

        Intent shop = shadowOf(splash).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(101, shop.getIntExtra("ID", 0)); // the seed's startup image: type shop, data 101
        // Opening the shop also finishes the splash, so Back does not return to it.
        assertTrue(splash.isFinishing());
        // meanwhile the city was located by the network (no coordinates: the server's default city)
        assertTrue(TestServer.until(() -> UserSession.getLocatedCity() != null));
        assertEquals("北京", UserSession.getLocatedCity().getName());
    }

    @Test
    public void skipAndCountdownBothEndOnTheTabHost() throws Exception {
        SplashActivity skipped = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View skip = skipped.findViewById(R.id.jumpToMain);
        // Waits for a listener rather than for visibility, since the click needs a handler to act.
        assertTrue(TestServer.until(skip::hasOnClickListeners));
        skip.performClick();
        assertEquals(FragmentMainActivity.class.getName(), next(skipped).getComponent().getClassName());

        // untouched, the image stays for its countdown (3 s or more) and then gives way
        SplashActivity waited = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View skip2 = waited.findViewById(R.id.jumpToMain);
        assertTrue(TestServer.until(() -> skip2.getVisibility() == View.VISIBLE));
        // Timed on the uptime clock from when skip shows; the 2900 ms bound leaves 100 ms of slack
        // below the 3 s countdown.
        long shown = android.os.SystemClock.uptimeMillis();
        Intent main = next(waited);
        assertEquals(FragmentMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(android.os.SystemClock.uptimeMillis() - shown >= 2900);
    }

    @Test
    public void theDesktopShortcutIsAddedOnce() throws Exception {
        // Two starts should produce one INSTALL_SHORTCUT broadcast, so the second start must find
        // the shortcut already added.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Robolectric.buildActivity(SplashActivity.class).setup();
        int shortcuts = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                shortcuts++;
                Intent start = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                // The shortcut must start SplashActivity with ACTION_MAIN.
                assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
                assertEquals(Intent.ACTION_MAIN, start.getAction());
            }
        }
        assertEquals(1, shortcuts);
    }

    @Test
    public void theStoredUserIsRefreshedAndARevokedOneLoggedOut() throws Exception {
        int uid = server.signUp("13900001201", "secret12");
        // Only the server's copy changes, so seeing the new nickname in UserSession shows that the
        // splash fetched the user again.
        server.server().store.user(uid).nickname = "燃烧的卡路里"; // changed on another phone
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(TestServer.until(() -> UserSession.getUser() != null
                && "燃烧的卡路里".equals(UserSession.getUser().getNickname())));
        assertEquals(FragmentMainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertEquals(uid, UserSession.getUserId());

        // the token no longer valid on the server: the next start drops the stored user
        Store.Token token = server.server().store.token(UserSession.getToken().getAccess_token());
        server.server().store.revoke(token.accessToken, token.refreshToken);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A user id of 0 means no one is logged in.
        assertTrue(TestServer.until(() -> UserSession.getUserId() == 0));
    }

    @Test
    public void aServerThatIsDownIsPassedAtOnce() throws Exception {
        // Stopped before the splash starts, so connections fail at once. The start must reach the
        // tab host well within the 7 s slow-server limit and leave no city located.
        server.server().stop();
        long start = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(FragmentMainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(System.currentTimeMillis() - start < 7000);
        assertEquals(null, UserSession.getLocatedCity());
    }

    /** A server that takes each request and answers it a byte a second, never finishing. */
    static class SlowServer implements AutoCloseable {
        /**
         * Port 0 takes any free port; the socket listens on loopback only, with a backlog of 50.
         */
        final java.net.ServerSocket socket = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        /**
         * Copy-on-write, so close can iterate while the accept thread is still adding sockets.
         */
        final List<java.net.Socket> open = new java.util.concurrent.CopyOnWriteArrayList<>();

        SlowServer() throws java.io.IOException {
            // The daemon accept loop gives each connection its own trickle thread; accept throws
            // once the socket is closed, and that ends the loop.
            Thread accept = new Thread(() -> {
                while (!socket.isClosed()) {
                    try {
                        java.net.Socket c = socket.accept();
                        open.add(c);
                        new Thread(() -> trickle(c)).start();
                    } catch (java.io.IOException e) {
                        return;
                    }
                }
            });
            accept.setDaemon(true);
            accept.start();
        }

        /**
         * Sends headers that promise 100000 bytes, then one space a second, so the client keeps
         * receiving data but never gets the whole body. It ends when the socket closes or a write
         * fails.
         */
        private static void trickle(java.net.Socket c) {
            try {
                java.io.OutputStream out = c.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: 100000\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                while (!c.isClosed()) {
                    out.write(' ');
                    out.flush();
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                // closed
            }
        }

        String url() {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }

        @Override
        public void close() throws java.io.IOException {
            // Closing the server socket ends the accept loop; closing each client ends its trickle
            // thread at its next write.
            socket.close();
            for (java.net.Socket c : open) {
                c.close();
            }
        }
    }

    @Test
    public void aServerTooSlowToAnswerIsLeftAfterSevenSeconds() throws Exception {
        try (SlowServer slow = new SlowServer()) {
            // Points the app's API host pref at the slow server for this test.
            PrefUtils.saveToPrefs(null, ApiUrls.API_HOST, slow.url());
            long start = System.currentTimeMillis();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent main = next(splash);
            assertNotNull(main);
            assertEquals(FragmentMainActivity.class.getName(), main.getComponent().getClassName());
            // At least 6900 ms: the splash must hold on for about seven seconds before going on,
            // and the skip button must stay hidden throughout.
            assertTrue(System.currentTimeMillis() - start >= 6900);
            assertFalse(splash.findViewById(R.id.jumpToMain).getVisibility() == View.VISIBLE);
        }
    }
}
