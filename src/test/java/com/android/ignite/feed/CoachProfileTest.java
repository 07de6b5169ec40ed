/*
 * Drives FollowProfileActivity under Robolectric against a fresh TestServer stub. It opens a
 * profile by user id and entry point and checks which ViewPager page is selected and what the info
 * and classes fragments show. Each test starts the activity through open, then polls
 * TestServer.until until page finds the wanted fragment's view and its content has loaded, and
 * only then asserts. page searches the support fragment manager, so it returns null until the
 * pager has created that fragment and its view.
 */
package com.android.ignite.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import com.android.ignite.R;
import com.android.ignite.testing.Screens;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.ui.fragment.CoachClassFragment;
import com.android.ignite.ui.fragment.CoachInfoFragment;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A coach's profile: the coach info tab and the coach's classes tab. */
@RunWith(RobolectricTestRunner.class)
public class CoachProfileTest {

    /** 王教练 of stubs/server/seed/market.json: intro "ACE认证私人教练", tags 增肌 减脂, courses 1003, 1005, 2001 */
    static final int COACH = 9103;

    /**
     * Each test gets its own stub server, so users and follows made in one test never reach
     * another.
     */
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void coachProfileShowsInfoAndClasses() throws Exception {
        // Only a logged-in viewer is needed here; the coach itself comes from the seeded data, not
        // from this sign-up.
        server.signUp("13900000901", "secret1");

        // as CourseDetailActivity opens the teacher of a class: FROM 3, the info tab
        FollowProfileActivity profile = open(COACH, 3);
        // Asserting right after setup would race the profile's load, so this waits until the info
        // fragment exists and shows the seeded intro.
        TestServer.until(() -> page(profile, CoachInfoFragment.class) != null
                && Screens.texts(page(profile, CoachInfoFragment.class)).contains("ACE认证私人教练"));
        ViewPager pager = profile.findViewById(R.id.viewpager);
        // Entry point 3 must open on page 0, the info tab.
        assertEquals(0, pager.getCurrentItem());
        View info = page(profile, CoachInfoFragment.class);
        assertTrue(Screens.texts(info).contains("ACE认证私人教练"));
        assertTrue(Screens.texts(info).contains("增肌"));

        TabLayout tabs = profile.findViewById(R.id.sliding_tabs);
        assertEquals("TA的课程", tabs.getTabAt(1).getText().toString());
        // Selecting tab 1 moves the pager; the wait that follows lets the classes fragment fetch
        // the coach's courses before the assertions.
        tabs.getTabAt(1).select();
        TestServer.until(() -> page(profile, CoachClassFragment.class) != null
                && Screens.texts(page(profile, CoachClassFragment.class)).contains("一对一增肌私教"));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(Screens.texts(page(profile, CoachClassFragment.class)).contains("一对一增肌私教"));
    }

    @Test
    public void coachWithoutClassesSaysSo() throws Exception {
        int coach = server.signUp("13900000902", "secret1");
        // The user is made a coach directly in the stub store, so it is a coach with no courses at
        // all.
        server.server().store.user(coach).isCoach = 1;
        // This later sign-up becomes the logged-in viewer, so the profile is seen by someone other
        // than the coach.
        server.signUp("13900000903", "secret1");

        // as CourseCommentsListActivity opens a reviewer: FROM 2, the classes tab
        FollowProfileActivity profile = open(coach, 2);
        // The empty layout turning visible is the sign that the empty course list has come back.
        TestServer.until(() -> page(profile, CoachClassFragment.class) != null
                && page(profile, CoachClassFragment.class).findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        View classes = page(profile, CoachClassFragment.class);
        // Entry point 2 opens straight on page 1, with no tab selected by the test.
        assertEquals(1, ((ViewPager) profile.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, classes.findViewById(R.id.emptyLayout).getVisibility());
        assertTrue(Screens.texts(classes).contains("暂时没有课程"));
    }

    /**
     * Builds the activity through setup (create, start, resume) with the user id and entry point
     * as extras; the tests show the entry point choosing the first tab: 3 gives info, 2 gives
     * classes.
     */
    private static FollowProfileActivity open(int uid, int from) {
        Intent intent = new Intent(RuntimeEnvironment.application, FollowProfileActivity.class);
        intent.putExtra(FollowProfileActivity.U_ID, uid);
        intent.putExtra(FollowProfileActivity.FROM, from);
        return Robolectric.buildActivity(FollowProfileActivity.class, intent).setup().get();
    }

    /** The view of the profile's page of that fragment class, or null while it has none. */
    static View page(FollowProfileActivity profile, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of that class; getView is still null before the
        // fragment has a view, which callers treat as not ready yet.
        for (Fragment f : profile.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }
}
