/*
 * Checks reviews of appointments. Only after the shop checks an appointment in does its detail
 * screen show the review button. A posted review stores its star score and earns a coupon, and the
 * course's review list then shows the text. detail() opens AppointDetailActivity by id and waits
 * for it to load; both tests get their appointment from AppointmentTest.bookBoxing().
 */
package com.android.ignite.booking;

import static com.android.ignite.booking.Screens.name;
import static com.android.ignite.booking.Screens.next;
import static com.android.ignite.booking.Screens.shows;
import static com.android.ignite.booking.Screens.tap;
import static com.android.ignite.booking.Screens.toast;
import static com.android.ignite.booking.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.android.ignite.R;
import com.android.ignite.api.CouponApi;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.appoint.AppointCommentActivity;
import com.android.ignite.ui.activity.appoint.AppointDetailActivity;
import com.android.ignite.ui.activity.course.CourseCommentsListActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubserver.Booking;

/** Review an attended appointment, read a course's reviews. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    static final String MOBILE = "13900000731";

    /**
     * Long enough to pass the 10-character minimum that the short text 还不错 fails.
     */
    static final String REVIEW = "教练很专业，强度刚好，还会再来！";

    @Rule
    public TestServer server = new TestServer();

    /**
     * The helper waits for the YY appointment code, so the screen has loaded before the test reads
     * any button.
     */
    static AppointDetailActivity detail(int appoint) throws Exception {
        AppointDetailActivity detail = Robolectric.buildActivity(AppointDetailActivity.class,
                new Intent().putExtra("ID", appoint)).setup().get();
        assertTrue(shows(detail, "预约码：YY"));
        return detail;
    }

    @Test
    public void reviewAnAttendedClassAndReadTheReviews() throws Exception {
        server.signUp(MOBILE, "secret1");
        int appoint = AppointmentTest.bookBoxing();
        // the shop's desk scans the appointment code
        assertTrue(Booking.checkIn(server.server(), appoint));

        AppointDetailActivity detail = detail(appoint);
        // Polled, because the review button appears only after the reloaded appointment shows it
        // as checked in.
        assertTrue(TestServer.until(() -> detail.findViewById(R.id.buttom_bar).isShown()));
        tap(detail, R.id.buttom_bar);
        Intent open = next(detail);
        assertEquals(AppointCommentActivity.class.getName(), name(open));
        AppointCommentActivity comment = Robolectric.buildActivity(AppointCommentActivity.class, open).setup().get();
        // start4 is the fourth star, which gives the score 4 asserted below.
        tap(comment, R.id.start4);
        type(comment, R.id.content, REVIEW);
        tap(comment, R.id.post);
        assertTrue(toast(comment.getString(R.string.comment_success)));
        assertEquals(4, Booking.reviewScore(server.server(), appoint));
        // the review earned a coupon
        assertEquals("评价红包", CouponApi.getCoupons().get(0).name);

        // back on the appointment, which reloads with its reviews
        shadowOf(detail).receiveResult(open, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        assertTrue(TestServer.until(() -> detail.findViewById(R.id.lookAllCommentLayout).isShown()));
        tap(detail, R.id.lookAllCommentLayout);
        Intent all = next(detail);
        assertEquals(CourseCommentsListActivity.class.getName(), name(all));
        CourseCommentsListActivity list = Robolectric.buildActivity(CourseCommentsListActivity.class, all).setup().get();
        assertTrue(shows(list, REVIEW));
    }

    @Test
    public void aShortTextAndAClassNotYetAttendedAreRefused() throws Exception {
        server.signUp(MOBILE, "secret1");
        int appoint = AppointmentTest.bookBoxing();
        AppointDetailActivity detail = detail(appoint);
        // Before check-in the review button stays hidden, so the comment screen is opened directly
        // with the appointment's id as "APPOINT_ID".
        assertFalse(detail.findViewById(R.id.buttom_bar).isShown());

        AppointCommentActivity comment = Robolectric.buildActivity(AppointCommentActivity.class,
                new Intent().putExtra("APPOINT_ID", appoint)).setup().get();
        // fewer than 10 characters: the screen says so and sends nothing
        type(comment, R.id.content, "还不错");
        tap(comment, R.id.post);
        // A text that is too short is refused on the screen before anything is sent.
        assertTrue(toast(comment.getString(R.string.appoint_comment_min_length)));
        type(comment, R.id.content, REVIEW);
        tap(comment, R.id.post);
        // A text of valid length reaches the server, which refuses it because the class has not
        // been attended.
        assertTrue(toast("上课后才能评价"));
        // Score 0 shows that neither attempt stored a review.
        assertEquals(0, Booking.reviewScore(server.server(), appoint));
    }
}
