/*
 * A JUnit rule giving each test its own StubServer. before() points API_HOST at the server, clears
 * the session, turns on touch mode and slows the loading animations; after() stops the server.
 * signUp runs captcha, sign-up and login in that order. until is the wait that every screen helper
 * and job test polls with.
 */
package com.android.ignite.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.test.platform.app.InstrumentationRegistry;
import com.android.ignite.account.AccountApi;
import com.android.ignite.login.MobileLoginApi;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.PrefUtils;
import com.android.ignite.utils.UserSession;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;
import stubserver.StubServer;

/**
 * The host of a job test: the server stand-in on a free port, the app pointed at it through its
 * API_HOST setting, nobody logged in.
 * Each test gets a new server, so nothing one test stores reaches another.
 */
public class TestServer extends ExternalResource {

    private StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        PrefUtils.saveToPrefs(null, ApiUrls.API_HOST, server.baseUrl());
        UserSession.setUser(null);
        // a phone is in touch mode once the user has tapped it: no button takes the focus as a screen opens
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // the loading dialogs spin forever (nineoldandroids, 10 ms frames): at one frame a second
        // the paused main looper still gets idle between frames
        com.nineoldandroids.animation.ValueAnimator.setFrameDelay(1000);
    }

    @Override
    protected void after() {
        // ExternalResource calls after even when the test fails, so the server is stopped and its
        // port freed after every test.
        server.stop();
    }

    public StubServer server() {
        return server;
    }

    /** Registers a user with the captcha the server texts, then logs in with the password: the session holds the user. */
    public int signUp(String mobile, String password) throws Exception {
        MobileLoginApi.sendCaptcha(mobile);
        MobileLoginApi.signUpByMobile(mobile, password, server.lastCaptcha(mobile));
        // Logging in after sign-up leaves in the session the user and token that the password
        // login sets.
        AccountApi.loginWithPassword(mobile, password);
        return UserSession.getUserId();
    }

    /** Runs the main looper (posted work, timers, async replies) until the condition holds or 30 s pass. */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        // The 30 s deadline is real time, measured from the wall clock.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // idleFor moves the paused looper's clock on 50 ms, running due timers and posted
            // work. The sleep gives network threads real time to post their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The condition is checked once more, so false means it still did not hold when the
        // deadline passed.
        return condition.getAsBoolean();
    }
}
