/*
 * Checks sign-up, password login and reading a user back through the app's own account classes,
 * against a StubServer that each test starts on a free port. Before each test, the API_HOST entry
 * in the "ran" shared preferences is pointed at that server and the session is cleared, so the
 * app's requests reach this server and no user carries over. register is also called from another
 * test class. It asks for a captcha, then signs up with the code the server recorded for that
 * number. One test logs in and reads the user back; the other checks the error a wrong password
 * raises.
 */
package com.android.ignite.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.android.ignite.account.AccountApi;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.login.MobileLoginApi;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Registering, logging in and reading the user back through the app's account classes, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountServerTest {

    static final String MOBILE = "13800138000";

    StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; baseUrl carries the port it chose, which is
        // why the host is written after the start.
        server = StubServer.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("ran", Context.MODE_PRIVATE).edit()
                .putString(ApiUrls.API_HOST, server.baseUrl()).commit();
        // Without this, a user left in the session by an earlier test could stand in for the one
        // this test registers.
        UserSession.setUser(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Registers with the captcha the server sent by SMS, as the user types it in. */
    static int register(StubServer server, String mobile, String password) throws Exception {
        MobileLoginApi.sendCaptcha(mobile);
        MobileLoginApi.signUpByMobile(mobile, password, server.lastCaptcha(mobile));
        // The uid is read from the user that signUpByMobile leaves in UserSession, so it has to
        // run after a successful sign-up.
        return UserSession.getUser().getUid();
    }

    @Test
    public void registerLoginAndReadUser() throws Exception {
        int uid = register(server, MOBILE, "secret1");

        AccountApi.loginWithPassword(MOBILE, "secret1");
        assertEquals(uid, UserSession.getUserId());
        assertNotNull(UserSession.getToken().getSecret_key());

        User user = AccountApi.getUser(uid);
        assertEquals(uid, user.getUid());
        assertEquals(MOBILE, user.getMobile());
        assertTrue(user.isHas_password());
    }

    @Test
    public void wrongPasswordGivesTheMessageShown() throws Exception {
        register(server, MOBILE, "secret1");
        try {
            AccountApi.loginWithPassword(MOBILE, "wrong-password");
            fail("logged in with a wrong password");
        } catch (APPException e) {
            // The exact message text is pinned, so any change to the wording the app raises for a
            // failed login fails this test.
            assertEquals("手机号或密码错误", e.getMessage());
        }
    }
}
