/*
 * Logs in on LoginActivity against a TestServer stub and checks where the screen goes next: back
 * to the screen named in the CLASS extra for a user with an avatar, or to RegisterNextActivity for
 * a user without one. A successful login fills both UserSession and Session and stores the token
 * and mobile in preferences; a wrong password leaves no one logged in, and the button stays
 * disabled until both fields are filled.
 */
package com.android.ignite.account;

import static com.android.ignite.testing.Screens.name;
import static com.android.ignite.testing.Screens.next;
import static com.android.ignite.testing.Screens.tap;
import static com.android.ignite.testing.Screens.toast;
import static com.android.ignite.testing.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import com.android.ignite.R;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.ui.activity.register.RegisterNextActivity;
import com.android.ignite.utils.PrefUtils;
import com.android.ignite.utils.Session;
import com.android.ignite.utils.UserSession;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Log in with mobile and password on LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static final String MOBILE = "13900000101";

    @Rule
    public TestServer server = new TestServer();

    private LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void loginGoesBackToTheScreenItCameFrom() throws Exception {
        int uid = server.signUp(MOBILE, "secret1");
        // Giving the user an avatar keeps the login from going to the registration-completion
        // screen, as the next test shows.
        server.server().store.user(uid).avatar = "avatar-key";
        // a 403 elsewhere opens the login screen with the screen to return to
        Intent intent = new Intent().putExtra("CLASS", FragmentMainActivity.class.getName());
        LoginActivity login = open(intent);
        assertNull("opening the login screen logs out", Session.getToken());

        type(login, R.id.username, MOBILE);
        type(login, R.id.password, "secret1");
        tap(login, R.id.login);

        // The next screen is the class named in the intent's CLASS extra, and the login screen
        // finishes itself.
        assertEquals(FragmentMainActivity.class.getName(), name(next(login)));
        assertTrue(login.isFinishing());
        // both session classes hold the user and its token, and the token is stored
        assertEquals(uid, UserSession.getUserId());
        assertEquals(uid, Session.getUid());
        // The token the client holds must be one that the server issued.
        assertNotNull(server.server().store.token(UserSession.getToken().getAccess_token()));
        // Preferences keep the access token under access_token and the typed mobile under
        // USERNAME.
        assertEquals(UserSession.getToken().getAccess_token(), PrefUtils.getFromPrefs(login, "access_token", ""));
        assertEquals(MOBILE, PrefUtils.getFromPrefs(login, "USERNAME", ""));
    }

    @Test
    public void aUserWithoutAvatarIsSentToCompleteTheRegistration() throws Exception {
        server.signUp(MOBILE, "secret1");
        LoginActivity login = open(new Intent());
        type(login, R.id.username, MOBILE);
        type(login, R.id.password, "secret1");
        tap(login, R.id.login);
        assertEquals(RegisterNextActivity.class.getName(), name(next(login)));
    }

    @Test
    public void aWrongPasswordIsShownAndNobodyIsLoggedIn() throws Exception {
        server.signUp(MOBILE, "secret1");
        LoginActivity login = open(new Intent());
        type(login, R.id.username, MOBILE);
        type(login, R.id.password, "wrong-pass");
        tap(login, R.id.login);
        // A wrong password gives a toast and no token, and the screen stays open for another try.
        assertTrue(toast("手机号或密码错误"));
        assertNull(UserSession.getToken());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theLoginButtonWaitsForBothFields() {
        LoginActivity login = open(new Intent());
        View button = login.findViewById(R.id.login);
        // The button starts disabled and turns on only after both username and password hold text.
        assertFalse(button.isEnabled());
        type(login, R.id.username, MOBILE);
        assertFalse(button.isEnabled());
        type(login, R.id.password, "secret1");
        assertTrue(button.isEnabled());
    }
}
