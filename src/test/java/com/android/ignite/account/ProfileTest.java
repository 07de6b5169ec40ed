/*
 * Drives the profile-editing screens of a signed-up account against the test server, and checks
 * both the server's stored user and what the screens show. openFromTheProfileTab goes from the tab
 * host to the profile screen and waits for each load of the session user to land, so that no late
 * load overwrites the edits that follow. The pick helpers open a picker from a tapped row and let
 * the test act on it. They then tap done, wait for the picker to finish and hand its result back
 * to the calling screen through receiveResult. Each assertion then polls the stored user until the
 * save reaches the server.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;
import com.android.ignite.R;
import com.android.ignite.framework.gallery.GridViewActivity;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.SignatureActivity;
import com.android.ignite.ui.activity.post.WeightWheelActivity;
import com.android.ignite.ui.activity.profile.DateWheelActivity;
import com.android.ignite.ui.activity.profile.PersonInformationActivity;
import com.android.ignite.ui.activity.profile.WheelSingleActivity;
import com.android.ignite.ui.customView.kankan.wheel.widget.WheelView;
import com.android.ignite.ui.fragment.CalorieFragment;
import com.android.ignite.ui.fragment.ProfileCompleteFragment;
import com.android.ignite.ui.fragment.ProfileFragment;
import com.android.ignite.utils.UserSession;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubserver.Store;

/** Edit my profile, complete the body data. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * This number differs from the ones the other account tests sign up with, so their accounts
     * never share a mobile.
     */
    static final String MOBILE = "13900000601";

    /**
     * The rule runs the test server around each test. server() exposes its store, and signUp
     * creates an account, returns its uid and leaves its token in the session.
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * This is the server-side record of the signed-up user, which the polling lambdas read. It
     * must be set before any of them runs.
     */
    private Store.User user;

    /**
     * Returns the first fragment of the host that is visible, or null while none is. A null fails
     * every instanceof check, so the until calls keep waiting.
     */
    private static Fragment visible(FragmentMainActivity host) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /** The profile tab's "edit" opens the profile screen, which loads the user from the server. */
    private PersonInformationActivity openFromTheProfileTab() throws Exception {
        user = server.server().store.user(server.signUp(MOBILE, "secret1"));
        // Keeps the session user object so that the wait below can tell, by identity, when the tab
        // has replaced it.
        User signedIn = UserSession.getUser();
        FragmentMainActivity host = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        host.findViewById(R.id.myProfileLayout).performClick();
        // the tab's own refresh of the session user has landed (a later one would undo the edits)
        assertTrue(TestServer.until(() -> visible(host) instanceof ProfileFragment && UserSession.getUser() != signedIn));
        visible(host).getView().findViewById(R.id.edit_info).performClick();
        // next gives the intent the host started last. The profile screen is then built from that
        // intent, because Robolectric starts nothing on its own.
        Intent intent = next(host);
        assertEquals(PersonInformationActivity.class.getName(), name(intent));
        // The profile screen loads the user again when it is created. The helper returns only
        // after that load has also replaced the session user.
        User before = UserSession.getUser();
        PersonInformationActivity screen = Robolectric.buildActivity(PersonInformationActivity.class, intent).setup().get();
        assertTrue(TestServer.until(() -> UserSession.getUser() != before));
        return screen;
    }

    /** Opens the picker the view starts, lets it set up, runs what the user does on it, hands its result back. */
    private static Activity pick(Activity screen, int view, Class<? extends Activity> picker, java.util.function.Consumer<Activity> use)
            throws Exception {
        // Looks the row up by id on the activity and delegates to the view overload.
        return pick(screen, screen.findViewById(view), picker, use);
    }

    /**
     * Takes the view itself so that rows inside a fragment can be used. Starting the picker and
     * receiving its result still go through the activity passed in.
     */
    private static Activity pick(Activity screen, android.view.View view, Class<? extends Activity> picker,
            java.util.function.Consumer<Activity> use) throws Exception {
        view.performClick();
        Intent intent = next(screen);
        assertEquals(picker.getName(), name(intent));
        Activity p = Robolectric.buildActivity(picker, intent).setup().get();
        use.accept(p);
        tap(p, R.id.done);
        // Done may finish the picker asynchronously, so the state is polled rather than checked
        // once.
        assertTrue(TestServer.until(p::isFinishing));
        // Delivers the picker's result code and data to the screen, matched to the intent it
        // started. The screen then saves the choice, and callers poll the stored user for it.
        shadowOf(screen).receiveResult(intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        return p;
    }

    /**
     * Selects a wheel position by index, as scrolling would. The value stored depends on the
     * wheel's contents.
     */
    private static void wheel(Activity picker, int id, int item) {
        ((WheelView) picker.findViewById(id)).setCurrentItem(item);
    }

    @Test
    public void editSexHeightBirthdayAndWeightWithTheWheels() throws Exception {
        PersonInformationActivity screen = openFromTheProfileTab();
        // Index 1 on the sex wheel is stored as sex 2 and shown as the label asserted below.
        pick(screen, R.id.gender_layout, WheelSingleActivity.class, p -> wheel(p, R.id.number, 1));
        assertTrue(TestServer.until(() -> user.sex == 2));
        assertEquals("女", ((TextView) screen.findViewById(R.id.gender)).getText().toString());

        // Index 50 becomes height 170, and index 55 in the calorie test becomes 175, so the
        // stature wheel counts up by one from 120.
        pick(screen, R.id.stature_layout, WheelSingleActivity.class, p -> wheel(p, R.id.number, 50));
        assertTrue(TestServer.until(() -> user.height == 170));

        // When left untouched, the date and weight pickers hand back their starting values, which
        // the server records as 1990-01-01 and 60.
        pick(screen, R.id.age_layout, DateWheelActivity.class, p -> { });
        assertTrue(TestServer.until(() -> "1990-01-01".equals(user.birthday)));

        pick(screen, R.id.weight_layout, WeightWheelActivity.class, p -> { });
        assertTrue(TestServer.until(() -> user.weightCurrent == 60));
    }

    @Test
    public void writeTheSignature() throws Exception {
        PersonInformationActivity screen = openFromTheProfileTab();
        pick(screen, R.id.signature_layout, SignatureActivity.class, p -> type(p, R.id.signature, "每天跑五公里"));
        assertTrue(TestServer.until(() -> "每天跑五公里".equals(user.signature)));
        assertEquals("每天跑五公里", ((TextView) screen.findViewById(R.id.signature)).getText().toString());
    }

    @Test
    public void anEmptySignatureIsRefused() throws Exception {
        // Only a session is needed here. The signature screen is built without an intent and
        // nothing is typed, so done must show the please-input message and leave the screen open.
        server.signUp(MOBILE, "secret1");
        SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class).setup().get();
        tap(signature, R.id.done);
        assertTrue(toast(signature.getString(R.string.please_input, signature.getString(R.string.signature))));
        assertFalse(signature.isFinishing());
    }

    @Test
    public void changeTheAvatarFromTheGallery() throws Exception {
        PersonInformationActivity screen = openFromTheProfileTab();
        // Tapping the portrait row shows a dialog, and its change button opens the gallery.
        tap(screen, R.id.portrait_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.change).performClick();
        Intent gallery = next(screen);
        assertEquals(GridViewActivity.class.getName(), name(gallery));
        // Writes the PNG bytes to a cache file and returns that file's path under the FILE extra
        // as the gallery's result.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Files.write(picked.toPath(), RegisterTest.PNG);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("FILE", picked.getAbsolutePath()));

        // The upload has finished once the stored avatar names a file that the store holds and the
        // session user carries the same avatar.
        assertTrue(TestServer.until(() -> !user.avatar.isEmpty()));
        assertNotNull(server.server().store.file(user.avatar).bytes);
        assertEquals(user.avatar, UserSession.getUser().getAvatar());
    }

    @Test
    public void completeTheBodyDataOnTheCalorieTab() throws Exception {
        // For this new account the calorie tab shows the completion form rather than the calorie
        // screen.
        user = server.server().store.user(server.signUp(MOBILE, "secret1"));
        FragmentMainActivity host = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        host.findViewById(R.id.calorieLayout).performClick();
        assertTrue(TestServer.until(() -> visible(host) instanceof ProfileCompleteFragment));
        ProfileCompleteFragment form = (ProfileCompleteFragment) visible(host);

        // Completing with nothing chosen is refused, and the please-input message names gender.
        form.getView().findViewById(R.id.complete).performClick();
        assertTrue(toast(host.getString(R.string.please_input, host.getString(R.string.gender))));
        // The form's rows live in the fragment, but its pickers are read from and answered through
        // the host activity. Index 0 here stores sex 1.
        pick(host, form.getView().findViewById(R.id.gender_layout), WheelSingleActivity.class, p -> wheel(p, R.id.number, 0));
        assertTrue(TestServer.until(() -> user.sex == 1));
        pick(host, form.getView().findViewById(R.id.stature_layout), WheelSingleActivity.class, p -> wheel(p, R.id.number, 55));
        assertTrue(TestServer.until(() -> user.height == 175));
        pick(host, form.getView().findViewById(R.id.age_layout), DateWheelActivity.class, p -> { });
        assertTrue(TestServer.until(() -> "1990-01-01".equals(user.birthday)));
        pick(host, form.getView().findViewById(R.id.weight_layout), WeightWheelActivity.class, p -> { });
        assertTrue(TestServer.until(() -> user.weightCurrent == 60));

        // Once all four fields are saved, completing switches the tab to the calorie fragment.
        form.getView().findViewById(R.id.complete).performClick();
        assertTrue(TestServer.until(() -> visible(host) instanceof CalorieFragment));
    }
}
