/*
 * Covers the mobile screens against a TestServer stub: setting a password through
 * BindMobileActivity in its TYPE__PASSWORD mode, binding a new mobile in its default mode, and
 * replacing the mobile on ChangeMobileActivity. Each flow asks the server for an SMS code through
 * the verify helper, then checks both the screen's result or toast and the user record in the
 * server's store. The failing cases check that a wrong old mobile, a mobile held by another
 * account, or a foreign mobile in password mode changes nothing or gets no code.
 */
package com.android.ignite.account;

import static com.android.ignite.testing.Screens.name;
import static com.android.ignite.testing.Screens.next;
import static com.android.ignite.testing.Screens.tap;
import static com.android.ignite.testing.Screens.toast;
import static com.android.ignite.testing.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.android.ignite.R;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.login.BindMobileActivity;
import com.android.ignite.ui.activity.login.ChangeMobileActivity;
import com.android.ignite.ui.activity.profile.SettingActivity;
import com.android.ignite.utils.UserSession;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubserver.Store;

/** Bind or change the mobile, set a password by mobile. */
@RunWith(RobolectricTestRunner.class)
public class MobileTest {

    static final String MOBILE = "13900000401";
    static final String NEW_MOBILE = "13900000402";

    @Rule
    public TestServer server = new TestServer();

    /** Types the mobile, asks for the SMS code and types the code the server texted. */
    private void verify(Activity screen, String mobile) throws Exception {
        type(screen, R.id.mobile, mobile);
        tap(screen, R.id.code_get);
        // The code request goes to the server, so the test waits until the stub has texted a code
        // to this mobile before reading it.
        assertTrue(TestServer.until(() -> server.server().lastCaptcha(mobile) != null));
        type(screen, R.id.code, server.server().lastCaptcha(mobile));
    }

    @Test
    public void setAPasswordByMobileFromTheSettings() throws Exception {
        int uid = server.signUp(MOBILE, "secret1");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings, R.id.change_password);
        Intent intent = next(settings);
        assertEquals(BindMobileActivity.class.getName(), name(intent));
        // From the settings, BindMobileActivity opens in password mode through the TYPE extra.
        assertEquals(BindMobileActivity.TYPE__PASSWORD, intent.getIntExtra("TYPE", 0));

        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, intent).setup().get();
        verify(bind, MOBILE);
        type(bind, R.id.password1, "newpass1");
        tap(bind, R.id.next);
        // The screen finishes on its own once the reset is done, and until waits for that instead
        // of checking at once.
        assertTrue(TestServer.until(bind::isFinishing));
        assertTrue(toast(bind.getString(R.string.reset_password_success)));
        assertTrue(server.server().store.checkPassword(server.server().store.user(uid), "newpass1"));

        // Hands the bind screen's result back to the settings screen as onActivityResult would, so
        // the password line can update.
        shadowOf(settings).receiveResult(intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals(settings.getString(R.string.change_password),
                ((TextView) settings.findViewById(R.id.password_desc)).getText().toString());
        assertEquals(MOBILE, UserSession.getUser().getMobile());
    }

    @Test
    public void changeTheMobileFromTheSettings() throws Exception {
        int uid = server.signUp(MOBILE, "secret1");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The bound mobile is shown masked, with the first three and last four digits kept:
        // 13900000401 shows as 139****0401.
        assertEquals("139****0401", ((TextView) settings.findViewById(R.id.bind_mobile)).getText().toString());
        tap(settings, R.id.bind_mobile_layout);
        Intent intent = next(settings);
        assertEquals(ChangeMobileActivity.class.getName(), name(intent));

        ChangeMobileActivity change = Robolectric.buildActivity(ChangeMobileActivity.class, intent).setup().get();
        type(change, R.id.old_mobile, MOBILE);
        verify(change, NEW_MOBILE);
        assertTrue(change.findViewById(R.id.next).isEnabled());
        tap(change, R.id.next);
        assertTrue(toast(change.getString(R.string.change_mobile_success)));
        assertEquals(NEW_MOBILE, server.server().store.user(uid).mobile);
    }

    @Test
    public void aWrongOldMobileChangesNothing() throws Exception {
        int uid = server.signUp(MOBILE, "secret1");
        ChangeMobileActivity change = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
        // This mobile is not the account's own, so the change must fail even though the SMS code
        // for the new mobile is right.
        type(change, R.id.old_mobile, "13900000499");
        verify(change, NEW_MOBILE);
        tap(change, R.id.next);
        assertTrue(toast("原手机号不正确"));
        assertEquals(MOBILE, server.server().store.user(uid).mobile);
    }

    @Test
    public void bindANewMobile() throws Exception {
        int uid = server.signUp(MOBILE, "secret1");
        // as the account and course screens open it
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        verify(bind, NEW_MOBILE);
        type(bind, R.id.password1, "newpass1");
        tap(bind, R.id.next);
        assertTrue(TestServer.until(bind::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The new mobile comes back to the caller in the result intent under the MOBILE key.
        assertEquals(NEW_MOBILE, shadowOf(bind).getResultIntent().getStringExtra(BindMobileActivity.MOBILE));
        Store.User user = server.server().store.user(uid);
        assertEquals(NEW_MOBILE, user.mobile);
        // Binding also sets the password typed on the same screen.
        assertTrue(server.server().store.checkPassword(user, "newpass1"));
    }

    @Test
    public void aMobileOfAnotherAccountGetsNoCode() throws Exception {
        server.signUp(NEW_MOBILE, "secret1");
        server.signUp(MOBILE, "secret1");
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        // NEW_MOBILE already belongs to another account; sent holds whatever code that number had
        // before the screen asked, so the later comparison shows that no new code was texted.
        String sent = server.server().lastCaptcha(NEW_MOBILE);
        type(bind, R.id.mobile, NEW_MOBILE);
        tap(bind, R.id.code_get);
        assertTrue(toast("您的手机号已绑定"));
        assertEquals(sent, server.server().lastCaptcha(NEW_MOBILE));
    }

    @Test
    public void settingAPasswordNeedsTheUsersOwnMobile() throws Exception {
        server.signUp(MOBILE, "secret1");
        Intent intent = new Intent().putExtra("TYPE", BindMobileActivity.TYPE__PASSWORD);
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, intent).setup().get();
        type(bind, R.id.mobile, NEW_MOBILE);
        tap(bind, R.id.code_get);
        // In password mode only the user's own mobile is accepted; NEW_MOBILE was never signed up,
        // so no code for it means none was sent.
        assertTrue(toast("手机号输入错误"));
        assertNull(server.server().lastCaptcha(NEW_MOBILE));
    }
}
