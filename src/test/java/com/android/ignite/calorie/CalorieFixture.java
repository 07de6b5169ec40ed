/*
 * Holds the shared state of one calorie test: the server rule, the signed-up user's id, the built
 * host activity and its calorie fragment. The constructor sets the device clock to the real time
 * so that LocalDate.now and the app's dates agree. user must run before openTab so the tab loads a
 * logged-in day. view, text and back need openTab to have set tab and controller. records reads
 * the stub server's store directly and bypasses the app.
 */
package com.android.ignite.calorie;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.android.ignite.R;
import com.android.ignite.api2.UserApi;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.fragment.CalorieFragment;
import com.android.ignite.utils.UserSession;
import java.time.Instant;
import java.time.LocalDate;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import stubserver.Store;

/** Shared steps of the calorie tests: a user with body data, the calorie tab, taps and texts. */
final class CalorieFixture {

    final TestServer server;
    int uid;
    ActivityController<FragmentMainActivity> controller;
    FragmentMainActivity host;
    CalorieFragment tab;

    CalorieFixture(TestServer server) {
        this.server = server;
        // a phone's clock shows the real date (Robolectric's starts at 1970)
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
    }

    /** Signs up and fills in the body data through the app's profile update. */
    int user(String mobile, int sex, String birthday, double height, double weight) throws Exception {
        // signUp leaves the new user in UserSession, which is why the next line can read and
        // change it.
        uid = server.signUp(mobile, "secret1");
        User u = UserSession.getUser();
        u.setSex(sex);
        u.setBirthday(birthday);
        u.setHeight(height);
        u.setWeight_current(weight);
        // The body data goes through the app's own API, so both the server and the session hold
        // the sex, age, height and weight that the BMR is computed from.
        UserApi.updateProfile(u);
        return uid;
    }

    /** Starts the tab host and opens the calorie tab; waits for the day's summary. */
    CalorieFragment openTab() throws Exception {
        controller = Robolectric.buildActivity(FragmentMainActivity.class).setup();
        host = controller.get();
        host.findViewById(R.id.calorieLayout).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        // Every fragment is checked and the last CalorieFragment found wins; if there is none, tab
        // stays null and view throws.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof CalorieFragment) {
                tab = (CalorieFragment) f;
            }
        }
        // A nonzero BMR is taken as the sign that the day's summary has loaded.
        TestServer.until(() -> !"0".equals(text(R.id.baseDieCalorieNumTv)));
        return tab;
    }

    /** Back on the tab host from another screen: it resumes and reloads the day. */
    void back() {
        // Pausing and resuming the host runs its resume path, which reloads the day as a return
        // from another screen would.
        controller.pause().resume();
    }

    View view(int id) {
        return tab.getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    List<Store.CalorieRecord> records() {
        String today = LocalDate.now().toString();
        // The range starts far back and ends today, so records stored on a future day would not be
        // listed.
        return server.server().store.calorieRecords(uid, "2000-01-01", today);
    }

    /** A finger's tap: down and up on the view (FilterImageView reacts to touches, not clicks). */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // The events land at (0, 0), the view's top-left corner, which is enough for views that
        // react to any touch.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
