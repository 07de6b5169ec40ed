/*
 * Exercises the settings screen and the screens it opens, each against the test server and the
 * app's session state. Most tests build SettingActivity directly. logOutFromTheProfileTab instead
 * reaches it from the profile tab, then resumes the tab host to see the logged-out tab. Confirm
 * dialogs go through confirm, which waits for the latest dialog to show and taps its yes button.
 * Server effects are checked in the store, and client effects in UserSession, Session, the cache
 * directory and on-screen text.
 */
package com.android.ignite.account;

import static com.android.ignite.testing.Screens.name;
import static com.android.ignite.testing.Screens.next;
import static com.android.ignite.testing.Screens.tap;
import static com.android.ignite.testing.Screens.toast;
import static com.android.ignite.testing.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.android.ignite.R;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.NotificationInfoActivity;
import com.android.ignite.ui.activity.SplashActivity;
import com.android.ignite.ui.activity.profile.ChangePasswordActivity;
import com.android.ignite.ui.activity.profile.SettingActivity;
import com.android.ignite.ui.fragment.ProfileFragment;
import com.android.ignite.ui.fragment.UnloginFragment;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.Session;
import com.android.ignite.utils.UserSession;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stubserver.Store;

/** The settings screen: change password, notices, clear cache, server switch, update check, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static final String MOBILE = "13900000501";

    @Rule
    public TestServer server = new TestServer();

    /**
     * Builds the settings screen with no intent, so it works from whatever session the test set
     * up.
     */
    private static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Taps "yes" on the confirm dialog the screen shows. */
    private static void confirm() throws InterruptedException {
        // The dialog may appear only after a background step, so this waits until one is showing.
        TestServer.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The clear-cache and log-out dialogs both use the yes view id, so one helper serves both.
        dialog.findViewById(R.id.yes).performClick();
    }

    /**
     * Returns the first visible fragment, or null while none is, for the tab checks to poll.
     */
    private static Fragment visible(FragmentMainActivity host) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void changeThePassword() throws Exception {
        int uid = server.signUp(MOBILE, "secret1");
        // the next start refreshes the stored user: it has a password
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Polls until the refreshed session user reports has_password, then opens the
        // change-password screen.
        assertTrue(TestServer.until(() -> UserSession.getUser().isHas_password()));

        SettingActivity settings = settings();
        tap(settings, R.id.change_password);
        Intent intent = next(settings);
        assertEquals(ChangePasswordActivity.class.getName(), name(intent));
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        type(change, R.id.original_password, "secret1");
        type(change, R.id.password1, "newpass1");
        tap(change, R.id.doneChange);
        // Success shows argument_success naming the change and finishes the screen. The store must
        // then accept the new password.
        assertTrue(toast(change.getString(R.string.argument_success, change.getString(R.string.change_password))));
        assertTrue(change.isFinishing());
        assertTrue(server.server().store.checkPassword(server.server().store.user(uid), "newpass1"));
    }

    @Test
    public void aWrongOriginalPasswordOrAShortOneIsRefused() throws Exception {
        int uid = server.signUp(MOBILE, "secret1");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.original_password, "secret1");
        // abc12 has five characters and is refused with the format message, the same refusal
        // registration gives.
        type(change, R.id.password1, "abc12");
        tap(change, R.id.doneChange);
        assertTrue(toast(change.getString(R.string.password_format)));
        // A well-formed new password with a wrong original is refused with the server's message.
        // The screen stays open and the stored password is unchanged.
        type(change, R.id.original_password, "secret9");
        type(change, R.id.password1, "newpass1");
        tap(change, R.id.doneChange);
        assertTrue(toast("原密码错误"));
        assertFalse(change.isFinishing());
        assertTrue(server.server().store.checkPassword(server.server().store.user(uid), "secret1"));
    }

    @Test
    public void notificationSwitchesComeFromAndGoToTheServer() throws Exception {
        int uid = server.signUp(MOBILE, "secret1");
        SettingActivity settings = settings();
        tap(settings, R.id.notification_info);
        Intent intent = next(settings);
        assertEquals(NotificationInfoActivity.class.getName(), name(intent));

        ActivityController<NotificationInfoActivity> controller =
                Robolectric.buildActivity(NotificationInfoActivity.class, intent).setup();
        NotificationInfoActivity screen = controller.get();
        ToggleButton fans = (ToggleButton) screen.findViewById(R.id.tb_fans);
        // a new account has every notice on (the stored default before the reply is off)
        assertTrue(TestServer.until(fans::isChecked));
        // The switch is turned off on the screen. The store is read only after the screen has gone
        // through pause, stop and destroy.
        fans.performClick();
        assertFalse(fans.isChecked());
        controller.pause().stop().destroy();

        Store.User user = server.server().store.user(uid);
        // After the teardown the server holds "1" for fans, which was switched, and "0" for reply,
        // which was left untouched.
        assertTrue(TestServer.until(() -> "1".equals(user.notifySettings.get("fans"))));
        assertEquals("0", user.notifySettings.get("reply"));
    }

    @Test
    public void clearTheCache() throws Exception {
        // A 2 * 1024 * 1024-byte file in the Picasso cache dir must show as 2.00MB.
        File cached = new File(Config.getPicassoCacheDir(), "image-1");
        Files.write(cached.toPath(), new byte[2 * 1024 * 1024]);
        SettingActivity settings = settings();
        TextView size = (TextView) settings.findViewById(R.id.cache_size);
        assertTrue(TestServer.until(() -> "2.00MB".equals(size.getText().toString())));

        tap(settings, R.id.cache_layout);
        confirm();
        // After confirming, the label reads 0.0MB, which has one decimal where the size above had
        // two, and the cached file is gone.
        assertTrue(TestServer.until(() -> "0.0MB".equals(size.getText().toString())));
        assertFalse(cached.exists());
    }

    @Test
    public void theUpdateCheckSaysTheVersionIsTheLatestAndTheServerSwitchIsHidden() throws Exception {
        SettingActivity settings = settings();
        // The server-switch row is hidden, and the update check answers with the latest-version
        // toast.
        assertEquals(View.GONE, settings.findViewById(R.id.switch_layout).getVisibility());
        tap(settings, R.id.checkUpdate);
        assertTrue(toast("当前版本已是最新版"));
    }

    @Test
    public void logOutFromTheProfileTab() throws Exception {
        server.signUp(MOBILE, "secret1");
        // Keeps the access token so the test can later check that the server dropped it.
        String token = UserSession.getToken().getAccess_token();
        ActivityController<FragmentMainActivity> tabs = Robolectric.buildActivity(FragmentMainActivity.class).setup();
        FragmentMainActivity host = tabs.get();
        host.findViewById(R.id.myProfileLayout).performClick();
        assertTrue(TestServer.until(() -> visible(host) instanceof ProfileFragment));
        // the tab's own loading has ended: its follow counts are drawn (a request still out at the log-out would
        // meet the dropped token and open the login screen)
        TextView fans = visible(host).getView().findViewById(R.id.fans_num);
        // The count text becomes a Spanned once it is drawn, which is how the test tells that the
        // tab's loading has ended.
        assertTrue(TestServer.until(() -> fans.getText() instanceof android.text.Spanned));
        visible(host).getView().findViewById(R.id.setting_layout).performClick();
        Intent intent = next(host);
        assertEquals(SettingActivity.class.getName(), name(intent));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        tap(settings, R.id.log_off);
        confirm();
        // Log-out returns to the tab host and clears the token on the server and in both
        // UserSession and Session.
        assertEquals(FragmentMainActivity.class.getName(), name(next(settings)));
        assertNull(server.server().store.token(token));
        assertNull(UserSession.getToken());
        assertNull(Session.getToken());

        // back on the tab host: the profile tab is the logged-out one
        tabs.pause().resume();
        assertTrue(TestServer.until(() -> visible(host) instanceof UnloginFragment));
    }
}
