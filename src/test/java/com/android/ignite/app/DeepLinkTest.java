package com.android.ignite.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.JumpActivity;
import com.android.ignite.ui.activity.PostDetailActivity;
import com.android.ignite.ui.activity.ShopDetailActivity;
import com.android.ignite.ui.activity.SplashActivity;
import com.android.ignite.ui.activity.course.CourseDetailActivity;
import com.android.ignite.ui.activity.course.CourseListActivity;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.utils.UserSession;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Deep links: JumpActivity routes ran://jump?act=..&id=.. links. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Rule
    public TestServer server = new TestServer();

    private Application app;

    @Before
    public void noCity() {
        app = RuntimeEnvironment.getApplication();
        UserSession.setCurrentCity(null);
        UserSession.setLocatedCity(null);
        UserSession.setGpsInfo(null);
    }

    /** Opens the link as the system does: the activity the manifest declares for it. */
    private JumpActivity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolution includes the BROWSABLE category, so the manifest's filter for JumpActivity
        // must declare it.
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(JumpActivity.class.getName(), target.activityInfo.name);
        // Targets the resolved class explicitly so that the built activity receives this same
        // intent.
        view.setClassName(app, target.activityInfo.name);
        return Robolectric.buildActivity(JumpActivity.class, view).setup().get();
    }

    /** The link as the app's own texts write it (reply names), started on JumpActivity. */
    private JumpActivity jump(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Skips resolution, so links opened this way need not match the manifest filter.
        view.setClass(app, JumpActivity.class);
        return Robolectric.buildActivity(JumpActivity.class, view).setup().get();
    }

    @Test
    public void aLinkOpensTheShopItNames() {
        JumpActivity jump = open("ran://jump?act=shop&id=101");
        Intent shop = shadowOf(jump).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing or misnamed extra fails this check.
        assertEquals(101, shop.getIntExtra("ID", 0));
        assertTrue(jump.isFinishing());
    }

    @Test
    public void eachActOpensItsScreen() {
        // Each row gives the act, the expected screen and the extra key that carries the id; the
        // key differs by screen.
        Object[][] cases = {
                {"class", CourseDetailActivity.class, "ID"},
                {"feed", FeedDetailListActivity.class, "FEED_ID"},
                {"user", FollowProfileActivity.class, "U_ID"},
                {"post", PostDetailActivity.class, "ID"},
        };
        for (Object[] c : cases) {
            JumpActivity jump = jump("ran://jump?act=" + c[0] + "&id=7");
            Intent next = shadowOf(jump).getNextStartedActivity();
            assertEquals(((Class<?>) c[1]).getName(), next.getComponent().getClassName());
            assertEquals(7, next.getIntExtra((String) c[2], 0));
        }

        // a course query gets the current city unless it names one, and the position
        Intent list = shadowOf(jump("ran://jump?act=course_list&category=1")).getNextStartedActivity();
        assertEquals(CourseListActivity.class.getName(), list.getComponent().getClassName());
        String gps = "&lng=" + UserSession.getGpsInfo().getLongitude() + "&lat=" + UserSession.getGpsInfo().getLatitude();
        // The link's query is forwarded with city_id taken from the session, since the link names
        // none, followed by lng and lat from the session GPS.
        assertEquals("category=1&city_id=" + UserSession.getCityId() + gps, list.getStringExtra("query_param"));
        Intent inCity = shadowOf(jump("ran://jump?act=course_list&type=2&city_id=310000")).getNextStartedActivity();
        // When the link names city_id, that value is kept and no session city is added. The
        // expected string lists city_id before type, unlike the link.
        assertEquals("city_id=310000&type=2" + gps, inCity.getStringExtra("query_param"));
    }

    @Test
    public void otherActsGoToTheSplashAndBrokenLinksNowhere() {
        // An act with no route of its own, such as coupon, opens the splash.
        Intent splash = shadowOf(jump("ran://jump?act=coupon&id=3")).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        // Covers an empty id, a non-numeric id, no id, no act and no query. In each case nothing
        // is started, yet JumpActivity still finishes.
        for (String broken : new String[]{"ran://jump?act=user&id=", "ran://jump?act=user&id=abc",
                "ran://jump?act=user", "ran://jump?id=5", "ran://jump"}) {
            JumpActivity jump = jump(broken);
            assertNull(broken, shadowOf(jump).getNextStartedActivity());
            assertTrue(broken, jump.isFinishing());
        }
    }
}
