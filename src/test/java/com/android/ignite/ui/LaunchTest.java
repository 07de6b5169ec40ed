/*
 * Checks the launch path and the tab host under Robolectric. The splash screen sends a first start
 * to the guide and later starts to the tab host, and refuses an emulator-like build. The tests
 * also check which fragment each bottom tab shows when logged out and when logged in. Each screen
 * is built from the Intent the previous one started, read with Screens.next. After a tab click,
 * visible and tap flush pending fragment transactions before reading the fragment manager, since a
 * tab switch is committed asynchronously.
 */
package com.android.ignite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.android.ignite.testing.Screens.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import com.android.ignite.R;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.NavigationActivity;
import com.android.ignite.ui.activity.SplashActivity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.ui.fragment.CalorieFragment;
import com.android.ignite.ui.fragment.CircleFragment;
import com.android.ignite.ui.fragment.HomeFragment;
import com.android.ignite.ui.fragment.MessageCenterFragment;
import com.android.ignite.ui.fragment.ProfileCompleteFragment;
import com.android.ignite.ui.fragment.ProfileFragment;
import com.android.ignite.ui.fragment.UnloginFragment;
import com.android.ignite.utils.ConfigPrefs;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** Opening the app: splash, guide, the tab host and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void fromTheLauncherToTheTabHost() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On a first start the splash routes to the guide.
        Intent guide = next(splash);
        assertEquals(NavigationActivity.class.getName(), guide.getComponent().getClassName());

        // the guide comes once; the next start goes to the tab host
        Activity nav = Robolectric.buildActivity(NavigationActivity.class, guide).setup().get();
        nav.findViewById(R.id.start).performClick();
        Intent main = next(nav);
        assertEquals(FragmentMainActivity.class.getName(), main.getComponent().getClassName());
        // Leaving the guide sets hasShowNav to true in ConfigPrefs. With it set, a second splash
        // goes straight to the tab host, as the next lines check.
        assertTrue((Boolean) ConfigPrefs.get(nav, "hasShowNav", false));
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(FragmentMainActivity.class.getName(), next(again).getComponent().getClassName());

        FragmentMainActivity host = Robolectric.buildActivity(FragmentMainActivity.class, main).setup().get();
        // The home fragment may attach after setup, so it is waited for before the assert.
        TestServer.until(() -> visible(host) instanceof HomeFragment);
        assertTrue(visible(host) instanceof HomeFragment);
    }

    @Test
    public void emulatorsAreRefused() {
        // The fingerprint and hardware are set to values an emulator reports, and the splash
        // refuses such a build.
        ShadowBuild.setFingerprint("generic/sdk_phone_x86/generic_x86:9/PSR1/1:userdebug/test-keys");
        ShadowBuild.setHardware("ranchu");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The refusal finishes the splash at once, shows a toast, and starts no other screen.
        assertTrue(splash.isFinishing());
        assertEquals("我们不支持在模拟器上运行哦", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private static Fragment visible(FragmentMainActivity host) {
        // Returns the first visible fragment in the manager's list, or null if none is visible.
        // With one tab shown at a time, this is the current tab.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    private static Fragment tap(FragmentMainActivity host, int tab) throws InterruptedException {
        host.findViewById(tab).performClick();
        // executePendingTransactions returns false once nothing is left to run, so polling ends
        // when the tab switch has been committed.
        TestServer.until(() -> false == host.getSupportFragmentManager().executePendingTransactions());
        return visible(host);
    }

    @Test
    public void eachTabOpensLoggedOutAndLoggedIn() throws Exception {
        FragmentMainActivity out = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        assertTrue(tap(out, R.id.circleLayout) instanceof CircleFragment);
        assertTrue(tap(out, R.id.calorieLayout) instanceof CalorieFragment);
        assertTrue(tap(out, R.id.homeLayout) instanceof HomeFragment);
        assertTrue(tap(out, R.id.myProfileLayout) instanceof UnloginFragment);
        // Unlike the other tabs, the messages tab starts LoginActivity when logged out instead of
        // switching.
        out.findViewById(R.id.messageLayout).performClick(); // needs a login
        Intent login = shadowOf(out).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        server.signUp("13900000001", "secret1");
        // A new host is built after the login so that it starts in the logged-in state.
        FragmentMainActivity in = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        assertTrue(tap(in, R.id.circleLayout) instanceof CircleFragment);
        assertTrue(tap(in, R.id.messageLayout) instanceof MessageCenterFragment);
        assertTrue(tap(in, R.id.myProfileLayout) instanceof ProfileFragment);
        assertTrue(tap(in, R.id.homeLayout) instanceof HomeFragment);
        // a new user has no body data yet: the calorie tab asks for it first
        assertTrue(tap(in, R.id.calorieLayout) instanceof ProfileCompleteFragment);
    }

    @Test
    public void loggingInFromTheProfileTabShowsTheProfile() throws Exception {
        ActivityController<FragmentMainActivity> controller = Robolectric.buildActivity(FragmentMainActivity.class).setup();
        FragmentMainActivity host = controller.get();
        assertTrue(tap(host, R.id.myProfileLayout) instanceof UnloginFragment);
        host.findViewById(R.id.messageLayout).performClick(); // needs a login
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        server.signUp("13900000002", "secret1");
        // Replays the lifecycle of coming back from another screen. On the way back the host picks
        // up the new login and shows the profile in place of the logged-out fragment.
        controller.pause().stop().restart().start().resume(); // back from the login screen
        TestServer.until(() -> false == host.getSupportFragmentManager().executePendingTransactions());
        assertTrue(visible(host) instanceof ProfileFragment);
    }
}
