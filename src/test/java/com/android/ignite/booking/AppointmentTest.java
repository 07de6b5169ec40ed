/*
 * Covers a booked class from the list of my appointments: its detail and map, cancelling with a
 * refund to the card balance, and the order screen with and without the network. bookBoxing books
 * through AppointApi directly, paying with the card bound by Screens.useCard, so each test starts
 * from one paid appointment. firstRow and bookAndOpenTheOrder then reach that appointment the way
 * a user would. Balances and order states are read from the stub server through Booking.
 */
package com.android.ignite.booking;

import static com.android.ignite.booking.Screens.dialog;
import static com.android.ignite.booking.Screens.name;
import static com.android.ignite.booking.Screens.next;
import static com.android.ignite.booking.Screens.onScreen;
import static com.android.ignite.booking.Screens.shows;
import static com.android.ignite.booking.Screens.tap;
import static com.android.ignite.booking.Screens.toast;
import static com.android.ignite.booking.Screens.useCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.android.ignite.R;
import com.android.ignite.api.AppointApi;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.MyAppointActivity;
import com.android.ignite.ui.activity.OrderDetailActivity;
import com.android.ignite.ui.activity.appoint.AppointDetailActivity;
import com.android.ignite.ui.activity.baidu.BaiduMapActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubserver.Booking;

/** My appointments: the list, the detail with the shop's map, the order, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

    static final String MOBILE = "13900000721";

    @Rule
    public TestServer server = new TestServer();

    /** The user books 午间搏击操 (tomorrow, 49 yuan) paid from a 100 yuan card; its appointment id. */
    static int bookBoxing() throws Exception {
        // Binds the 100 yuan card first so the order below can be paid from it.
        useCard("RAN100-2016-0001");
        // Only the created order's id is kept. The 49 yuan charge leaves 51 on the card, as the
        // first test checks.
        return AppointApi.createOrder(1004, BookingTest.BOXING, 2, 0, "", "", 100, 1, 0).getInt("id");
    }

    /** The first row of the "booked" tab of my appointments. */
    static View firstRow(MyAppointActivity list) throws Exception {
        ListView listView = (ListView) list.findViewById(R.id.listView);
        // Waits until the adapter holds at least one row beyond its headers and footers, since the
        // list loads after setup.
        assertTrue(TestServer.until(() -> listView.getAdapter() != null
                && listView.getAdapter().getCount() > listView.getHeaderViewsCount() + listView.getFooterViewsCount()));
        // Builds the first data row's view from the adapter, at the position after the headers;
        // with no convertView it is a new view, and its children are clicked directly.
        return listView.getAdapter().getView(listView.getHeaderViewsCount(), null, listView);
    }

    @Test
    public void openAnAppointmentSeeTheMapAndCancelIt() throws Exception {
        int uid = server.signUp(MOBILE, "secret1");
        int appoint = bookBoxing();
        // 100 minus the 49 yuan class.
        assertEquals(51.0, Booking.balance(server.server(), uid), 0.001);

        MyAppointActivity list = Robolectric.buildActivity(MyAppointActivity.class).setup().get();
        View row = firstRow(list);
        assertTrue(((android.widget.TextView) row.findViewById(R.id.nameTv)).getText().toString().contains("午间搏击操"));
        // The row's top opens the appointment; its bottom opens the order, which
        // bookAndOpenTheOrder uses.
        row.findViewById(R.id.topLayout).performClick();
        Intent open = next(list);
        assertEquals(AppointDetailActivity.class.getName(), name(open));
        // The detail receives the booking's appointment id as the extra "ID".
        assertEquals(appoint, open.getIntExtra("ID", 0));

        AppointDetailActivity detail = Robolectric.buildActivity(AppointDetailActivity.class, open).setup().get();
        assertTrue(shows(detail, "预约码：YY"));
        assertTrue(onScreen(detail.findViewById(R.id.course_name)));
        tap(detail, R.id.address_layout);
        assertEquals(BaiduMapActivity.class.getName(), name(next(detail)));

        tap(detail, R.id.cancel_appoint);
        // The confirm dialog is found by its message text.
        Dialog confirm = dialog(detail.getString(R.string.appoint_cancel_content));
        assertNotNull(confirm);
        confirm.findViewById(R.id.yes).performClick();
        // The cancel goes to the server, so the order's status there is polled until it reads 3.
        assertTrue(TestServer.until(() -> Booking.orderStatus(server.server(), appoint) == 3));
        // what was paid from the balance is back
        assertEquals(100.0, Booking.balance(server.server(), uid), 0.001);
        assertTrue(shows(detail, detail.getString(R.string.course_cancel)));
        // Once cancelled, the cancel button is hidden.
        assertFalse(detail.findViewById(R.id.cancel_appoint).isShown());
    }

    /** A new user books the boxing class and taps its order in the appointments: the order screen's intent. */
    private Intent bookAndOpenTheOrder() throws Exception {
        server.signUp(MOBILE, "secret1");
        bookBoxing();
        MyAppointActivity list = Robolectric.buildActivity(MyAppointActivity.class).setup().get();
        firstRow(list).findViewById(R.id.bottomLayout).performClick();
        Intent open = next(list);
        assertEquals(OrderDetailActivity.class.getName(), name(open));
        return open;
    }

    @Test
    public void theOrderShowsWhatWasPaidAndHow() throws Exception {
        Intent open = bookAndOpenTheOrder();
        OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
        assertTrue(shows(order, "午间搏击操"));
        // The amount loads after setup, so it is polled for.
        assertTrue(TestServer.until(() -> "49元".equals(((android.widget.TextView) order.findViewById(R.id.tv_fund_amount)).getText().toString())));
        assertEquals("49元", ((android.widget.TextView) order.findViewById(R.id.tv_fund_amount)).getText().toString());
        assertEquals(order.getString(R.string.course_appoint),
                ((android.widget.TextView) order.findViewById(R.id.order_status)).getText().toString());
    }

    @Test
    public void theCourseButtonOfAnOrderThatFailedToLoadDoesNothing() throws Exception {
        Intent open = bookAndOpenTheOrder();
        // Stopped after the intent is taken but before the order screen is built, so the screen's
        // load fails.
        server.server().stop();   // the network is gone
        OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
        // The failed load shows the data_error toast.
        assertTrue(toast(order.getString(R.string.data_error)));
        tap(order, R.id.jumpCourseDetail);
        // With no order loaded, tapping the course button starts nothing.
        assertNull(shadowOf(order).getNextStartedActivity());
    }
}
