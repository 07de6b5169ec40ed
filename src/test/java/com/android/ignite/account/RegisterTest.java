/*
 * Walks through registration from the login screen: SMS code and password, then nickname and
 * cropped avatar. It also checks the refusals along the way against the test server's store.
 * openFromLogin reaches the register screen by tapping register and building the screen from the
 * started intent. Every later screen is likewise built from the intent that next returns. Results
 * such as the gallery pick are delivered by hand with receiveResult.
 */
package com.android.ignite.account;

import static com.android.ignite.testing.Screens.crop;
import static com.android.ignite.testing.Screens.name;
import static com.android.ignite.testing.Screens.next;
import static com.android.ignite.testing.Screens.photo;
import static com.android.ignite.testing.Screens.tap;
import static com.android.ignite.testing.Screens.toast;
import static com.android.ignite.testing.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.android.ignite.R;
import com.android.ignite.framework.gallery.GridViewActivity;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.CropImageActivity;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.ui.activity.register.RegisterActivity;
import com.android.ignite.ui.activity.register.RegisterNextActivity;
import com.android.ignite.utils.UserSession;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.Store;

/** Register with an SMS code, then nickname and avatar. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    static final String MOBILE = "13900000201";

    /** a 1x1 PNG: a picture the user picks in the gallery (ProfileTest) */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    @Rule
    public TestServer server = new TestServer();

    /**
     * Builds the login screen, taps register and builds the register screen from the intent that
     * tap started. The assertion fails if some other screen was opened.
     */
    private RegisterActivity openFromLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.register);
        Intent register = next(login);
        assertEquals(RegisterActivity.class.getName(), name(register));
        return Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
    }

    @Test
    public void registerWithSmsCodeThenNicknameAndAvatar() throws Exception {
        RegisterActivity register = openFromLogin();
        type(register, R.id.mobile, MOBILE);
        tap(register, R.id.code_get);
        // The code request is asynchronous. The test waits until the server has issued a code for
        // this number, then types that exact code.
        assertTrue(TestServer.until(() -> server.server().lastCaptcha(MOBILE) != null));
        type(register, R.id.code, server.server().lastCaptcha(MOBILE));
        type(register, R.id.password1, "secret1");
        tap(register, R.id.next);
        // By the time the next step is started, the account already exists on the server and the
        // session holds its uid.
        Intent nextStep = next(register);
        assertEquals(RegisterNextActivity.class.getName(), name(nextStep));
        Store.User user = server.server().store.userByMobile(MOBILE);
        assertNotNull(user);
        assertEquals(user.uid, UserSession.getUserId());

        // nickname, and an avatar picked in the gallery and cropped
        RegisterNextActivity profile = Robolectric.buildActivity(RegisterNextActivity.class, nextStep).setup().get();
        type(profile, R.id.username, "跑步的人");
        tap(profile, R.id.capture_portrait);
        Intent gallery = next(profile);
        assertEquals(GridViewActivity.class.getName(), name(gallery));
        // photo writes a picture to the given file and returns it. Its path goes back under the
        // FILE extra as the gallery's result.
        File picked = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"));
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("FILE", picked.getAbsolutePath()));
        Intent crop = next(profile);
        assertEquals(CropImageActivity.class.getName(), name(crop));
        // crop runs the crop screen for the started intent and returns the cropped file's path.
        String cropped = crop(profile, crop);
        tap(profile, R.id.done);

        // Done leads to the tab host. The nickname and avatar are read from the same store record
        // fetched above, so they reflect the saves.
        assertEquals(FragmentMainActivity.class.getName(), name(next(profile)));
        assertEquals("跑步的人", user.nickname);
        assertFalse(user.avatar.isEmpty());
        // Compares against the cropped file, not the picked one, so uploading the uncropped
        // picture would fail the test.
        assertArrayEquals("the cropped avatar was uploaded", Files.readAllBytes(new File(cropped).toPath()),
                server.server().store.file(user.avatar).bytes);
    }

    @Test
    public void aRegisteredMobileGetsNoCode() throws Exception {
        server.signUp(MOBILE, "secret1");
        // Holds whatever code the sign-up left for the number, which may be none.
        String first = server.server().lastCaptcha(MOBILE);
        RegisterActivity register = openFromLogin();
        type(register, R.id.mobile, MOBILE);
        tap(register, R.id.code_get);
        assertTrue(toast("该手机号已注册"));
        // An unchanged last code shows that no new code was issued for the registered number.
        assertEquals(first, server.server().lastCaptcha(MOBILE));
    }

    @Test
    public void aWrongCodeOrShortPasswordCreatesNoAccount() throws Exception {
        RegisterActivity register = openFromLogin();
        type(register, R.id.mobile, MOBILE);
        // No code was requested in this test; the code is only typed.
        type(register, R.id.code, "000000");
        type(register, R.id.password1, "12345");
        tap(register, R.id.next);
        // The five-character password is refused first with the format message. The second tap,
        // with a valid password, reaches the code check.
        assertTrue(toast(register.getString(R.string.password_format)));
        type(register, R.id.password1, "secret1");
        tap(register, R.id.next);
        assertTrue(toast("验证码错误或已过期"));
        // Neither refusal may leave an account behind.
        assertNull(server.server().store.userByMobile(MOBILE));
    }

    @Test
    public void aOneLetterNicknameIsRefused() throws Exception {
        int uid = server.signUp(MOBILE, "secret1");
        // Built without an intent, the nickname screen works on the signed-up session.
        RegisterNextActivity profile = Robolectric.buildActivity(RegisterNextActivity.class).setup().get();
        type(profile, R.id.username, "a");
        tap(profile, R.id.done);
        assertTrue(toast(profile.getString(R.string.nick_name_rule)));
        // The stored nickname stays the default from sign-up: the mobile with its middle four
        // digits masked.
        assertEquals("139****0201", server.server().store.user(uid).nickname);
    }
}
