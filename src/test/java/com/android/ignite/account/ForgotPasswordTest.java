/*
 * Drives the forgot-password flow against a TestServer stub: from the login screen to
 * VerifyMobileActivity, where an SMS code from the server, a mobile and a new password reset the
 * account, and then back to login. The server's store is checked directly to see which password is
 * in force, and a bad code and a short mobile are covered as failures.
 */
package com.android.ignite.account;

import static com.android.ignite.testing.Screens.name;
import static com.android.ignite.testing.Screens.next;
import static com.android.ignite.testing.Screens.tap;
import static com.android.ignite.testing.Screens.toast;
import static com.android.ignite.testing.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.android.ignite.R;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.ui.activity.login.VerifyMobileActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubserver.Store;

/** Forgot password, reset with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * Differs from the mobiles the other test classes here use.
     */
    static final String MOBILE = "13900000301";

    @Rule
    public TestServer server = new TestServer();

    private VerifyMobileActivity openFromLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.forget_password);
        // next gives the intent the login screen started, and that intent is used to build the
        // real VerifyMobileActivity.
        Intent verify = next(login);
        assertEquals(VerifyMobileActivity.class.getName(), name(verify));
        return Robolectric.buildActivity(VerifyMobileActivity.class, verify).setup().get();
    }

    @Test
    public void resetThePasswordWithTheSmsCode() throws Exception {
        int uid = server.signUp(MOBILE, "secret1");
        VerifyMobileActivity verify = openFromLogin();
        type(verify, R.id.mobile, MOBILE);
        tap(verify, R.id.code_get);
        // The code is requested from the server, so the test waits until the stub has recorded a
        // code for this mobile before typing it.
        assertTrue(TestServer.until(() -> server.server().lastCaptcha(MOBILE) != null));
        type(verify, R.id.code, server.server().lastCaptcha(MOBILE));
        type(verify, R.id.password1, "newpass1");
        tap(verify, R.id.next);

        Intent login = next(verify);
        assertEquals(LoginActivity.class.getName(), name(login));
        // The login intent carries the main screen's canonical name under CLASS, the screen that
        // login returns to.
        assertEquals(FragmentMainActivity.class.getCanonicalName(), login.getStringExtra("CLASS"));
        assertTrue(toast(verify.getString(R.string.reset_password_success)));
        Store.User user = server.server().store.user(uid);
        assertTrue(server.server().store.checkPassword(user, "newpass1"));
        assertFalse(server.server().store.checkPassword(user, "secret1"));
    }

    @Test
    public void aWrongCodeKeepsTheOldPassword() throws Exception {
        int uid = server.signUp(MOBILE, "secret1");
        VerifyMobileActivity verify = openFromLogin();
        type(verify, R.id.mobile, MOBILE);
        // No code was requested, so "000000" cannot match and an error toast is expected.
        type(verify, R.id.code, "000000");
        type(verify, R.id.password1, "newpass1");
        tap(verify, R.id.next);
        assertTrue(toast("验证码错误或已过期"));
        assertTrue(server.server().store.checkPassword(server.server().store.user(uid), "secret1"));
    }

    @Test
    public void aMobileOfTenDigitsIsRefusedOnTheScreen() throws Exception {
        VerifyMobileActivity verify = openFromLogin();
        // Ten digits, one short of MOBILE; the mobile_format toast shows that the screen refuses
        // it.
        type(verify, R.id.mobile, "1390000030");
        type(verify, R.id.code, "123456");
        type(verify, R.id.password1, "newpass1");
        tap(verify, R.id.next);
        assertTrue(toast(verify.getString(R.string.mobile_format)));
    }
}
