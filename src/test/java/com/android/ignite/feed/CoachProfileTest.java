/*
 * Tests that open the follow-profile activity for a user id and a FROM extra, then check which tab
 * of its view pager is current and what the info and classes fragments display, for the seeded
 * coach or a coach made on the spot. Fragments load asynchronously, so each check first polls
 * TestServer.until on page, which returns the view of the first fragment of a class in the support
 * fragment manager. Further tests rebuild the activity, and leave it while the server holds a
 * reviews request on a latch, checking that no data-error toast follows.
 */
package com.android.ignite.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A coach's profile: the coach info tab and the coach's classes tab. */
@RunWith(RobolectricTestRunner.class)
public class CoachProfileTest {

    /** 王教练 of stubs/server/seed/market.json: intro "ACE认证私人教练", tags 增肌 减脂, courses 1003, 1005, 2001 */
    static final int COACH = 9103;

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void coachProfileShowsInfoAndClasses() throws Exception {
        // The viewer signs up before the activity is built, so the profile loads under that
        // viewer's session.
        server.signUp("13900000901", "secret1");

        // as CourseDetailActivity opens the teacher of a class: FROM 3, the info tab
        FollowProfileActivity profile = open(COACH, 3);
        // page is called in both halves because the fragment may exist before its view, and the
        // view may exist before the text arrives.
        TestServer.until(() -> page(profile, CoachInfoFragment.class) != null
                && Screens.texts(page(profile, CoachInfoFragment.class)).contains("ACE认证私人教练"));
        ViewPager pager = profile.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        View info = page(profile, CoachInfoFragment.class);
        assertTrue(Screens.texts(info).contains("ACE认证私人教练"));
        assertTrue(Screens.texts(info).contains("增肌"));

        TabLayout tabs = profile.findViewById(R.id.sliding_tabs);
        // The second tab's title is checked before it is selected, so the classes tab is known to
        // sit at index 1.
        assertEquals("TA的课程", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        TestServer.until(() -> page(profile, CoachClassFragment.class) != null
                && Screens.texts(page(profile, CoachClassFragment.class)).contains("一对一增肌私教"));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(Screens.texts(page(profile, CoachClassFragment.class)).contains("一对一增肌私教"));
    }

    @Test
    public void coachWithoutClassesSaysSo() throws Exception {
        int coach = server.signUp("13900000902", "secret1");
        // The new user is made a coach by setting isCoach in the server's store directly; nothing
        // gives them classes, which is what the empty state needs.
        server.server().store.user(coach).isCoach = 1;
        // This later sign-up becomes the viewer, so the profile shown belongs to someone else.
        server.signUp("13900000903", "secret1");

        // as CourseCommentsListActivity opens a reviewer: FROM 2, the classes tab
        FollowProfileActivity profile = open(coach, 2);
        // The wait is on the empty layout turning visible, since the classes list may show before
        // the server's empty answer is applied.
        TestServer.until(() -> page(profile, CoachClassFragment.class) != null
                && page(profile, CoachClassFragment.class).findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        View classes = page(profile, CoachClassFragment.class);
        assertEquals(1, ((ViewPager) profile.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, classes.findViewById(R.id.emptyLayout).getVisibility());
        assertTrue(Screens.texts(classes).contains("暂时没有课程"));
    }

    @Test
    public void theCoachTabsComeBackWhenThePhoneRebuildsTheScreen() throws Exception {
        server.signUp("13900000904", "secret1");
        ActivityController<FollowProfileActivity> controller = Robolectric.buildActivity(FollowProfileActivity.class,
                intent(COACH, 3)).setup();
        // The info fragment must exist before recreate, so the rebuild starts from a screen that
        // has already loaded.
        TestServer.until(() -> page(controller.get(), CoachInfoFragment.class) != null);
        controller.recreate(); // as a turn of the phone does
        // recreate replaces the activity instance, so controller.get() is read again afterwards
        // rather than reusing the first instance.
        FollowProfileActivity again = controller.get();
        assertTrue(TestServer.until(() -> page(again, CoachInfoFragment.class) != null
                && Screens.texts(page(again, CoachInfoFragment.class)).contains("ACE认证私人教练")));
    }

    @Test
    public void leavingACoachBeforeTheReviewsArrive() throws Exception {
        server.signUp("13900000905", "secret1");
        // Toasts recorded earlier are cleared, so the final check sees only toasts from this test.
        ShadowToast.reset();
        CountDownLatch left = new CountDownLatch(1);
        AtomicBoolean asked = new AtomicBoolean();
        AtomicBoolean answered = new AtomicBoolean();
        // The handler blocks on the latch until the test releases it, and restores the interrupt
        // flag if woken by interruption.
        server.server().route("GET", "trade/dianping/query", c -> {
            asked.set(true);
            try {
                left.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            answered.set(true);
            Map<String, Object> review = new HashMap<String, Object>();
            review.put("uid", "9104");
            review.put("nickname", "Mike");
            review.put("score", 5.0);
            review.put("content", "很专业");
            review.put("created_time", "2026-12-01 10:00:00");
            // The reply wraps one review in data.data next to count "1".
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("count", "1");
            data.put("data", Collections.singletonList(review));
            return data;
        });
        ActivityController<FollowProfileActivity> controller = Robolectric.buildActivity(FollowProfileActivity.class,
                intent(COACH, 3)).setup();
        // Waiting until the server is asked makes sure the destroy below happens while the request
        // is in flight.
        assertTrue(TestServer.until(asked::get));
        // The lifecycle steps run in order, pause, stop, destroy, as when the user leaves.
        controller.pause().stop().destroy();
        left.countDown();
        assertTrue(TestServer.until(answered::get));
        // the reviews reach the app a moment later: no error for a screen the user has left
        long later = System.currentTimeMillis() + 1000;
        // The wait ends at the first toast or after one second; for example, a toast at 200 ms
        // ends it early and is then checked against the data-error text.
        TestServer.until(() -> ShadowToast.getLatestToast() != null || System.currentTimeMillis() > later);
        assertFalse(ShadowToast.showedToast(RuntimeEnvironment.application.getString(R.string.data_error)));
    }

    /**
     * The intent uses the application context, so it can be built without any running activity.
     */
    private static Intent intent(int uid, int from) {
        Intent intent = new Intent(RuntimeEnvironment.application, FollowProfileActivity.class);
        intent.putExtra(FollowProfileActivity.U_ID, uid);
        intent.putExtra(FollowProfileActivity.FROM, from);
        return intent;
    }

    private static FollowProfileActivity open(int uid, int from) {
        return Robolectric.buildActivity(FollowProfileActivity.class, intent(uid, from)).setup().get();
    }

    /** The view of the profile's page of that fragment class, or null while it has none. */
    static View page(FollowProfileActivity profile, Class<? extends Fragment> type) {
        // The first fragment that is an instance of the class, subclasses included, wins; its view
        // is null until the fragment has created one.
        for (Fragment f : profile.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }
}
