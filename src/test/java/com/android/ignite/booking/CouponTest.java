/*
 * Follows coupons and red envelopes from the account screen: a redeemed code gives a coupon, and a
 * paid booking gives an envelope to send. Sharing that envelope moves it from the account's send
 * count to the sent list. The test goes from MyAccountActivity into each list or share screen by
 * building that activity from the intent the tap started. It checks the server's side through
 * stubserver.Booking.
 */
package com.android.ignite.booking;

import static com.android.ignite.booking.Screens.dialog;
import static com.android.ignite.booking.Screens.name;
import static com.android.ignite.booking.Screens.next;
import static com.android.ignite.booking.Screens.redeem;
import static com.android.ignite.booking.Screens.shows;
import static com.android.ignite.booking.Screens.tap;
import static com.android.ignite.booking.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.android.ignite.R;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.appoint.CouponShareActivity;
import com.android.ignite.ui.activity.appoint.CouponsReceiveListActivity;
import com.android.ignite.ui.activity.appoint.CouponsSentListActivity;
import com.android.ignite.ui.activity.appoint.ShareActivity;
import com.android.ignite.ui.activity.profile.MyAccountActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubserver.Booking;

/** Coupons received, red envelopes sent and shared. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    static final String MOBILE = "13900000741";

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void seeTheCouponsAndShareTheEnvelopeOfABooking() throws Exception {
        int uid = server.signUp(MOBILE, "secret1");
        // This gives the single unused coupon that recevie_packet counts and the received list
        // shows as 10元红包.
        redeem("RAN10");
        // a paid booking gives a red envelope to send to friends
        AppointmentTest.bookBoxing();
        ActivityController<MyAccountActivity> controller = Robolectric.buildActivity(MyAccountActivity.class).setup();
        MyAccountActivity account = controller.get();
        // Polled, because the account screen fetches its counts only after setup.
        assertTrue(TestServer.until(() -> "1个可发红包".equals(text(account, R.id.send_packet))));
        assertEquals("1个未使用", text(account, R.id.recevie_packet));

        tap(account, R.id.receive_packet_layout);
        Intent received = next(account);
        assertEquals(CouponsReceiveListActivity.class.getName(), name(received));
        CouponsReceiveListActivity coupons = Robolectric.buildActivity(CouponsReceiveListActivity.class, received).setup().get();
        assertTrue(shows(coupons, "10元红包"));

        tap(account, R.id.send_packet_layout);
        Intent send = next(account);
        assertEquals(CouponShareActivity.class.getName(), name(send));
        // The envelope's amount, 30, is passed to the share screen as a double extra under
        // "AMOUNT".
        assertEquals(30.0, send.getDoubleExtra("AMOUNT", 0), 0.001);
        CouponShareActivity share = Robolectric.buildActivity(CouponShareActivity.class, send).setup().get();
        tap(share, R.id.sendImg);
        Intent sns = next(share);
        assertEquals(ShareActivity.class.getName(), name(sns));
        // Only the envelope page part of the link handed to ShareActivity is checked.
        assertTrue(sns.getStringExtra("LINK").contains("wap/envelope"));
        // Polled, because the server records the share only after the share screen opens, not
        // within the tap.
        assertTrue(TestServer.until(() -> Booking.envelopeShared(server.server(), uid)));

        // shared: it is no longer to send, and it is in the sent list
        controller.pause().resume();
        assertTrue(TestServer.until(() -> account.findViewById(R.id.no_send_packet).isShown()));
        tap(account, R.id.sent_packet_layout);
        Intent sent = next(account);
        assertEquals(CouponsSentListActivity.class.getName(), name(sent));
        CouponsSentListActivity list = Robolectric.buildActivity(CouponsSentListActivity.class, sent).setup().get();
        // Polled until the adapter holds exactly the one shared envelope.
        assertTrue(TestServer.until(() -> list.getListAdapter().getCount() == 1));
    }

    @Test
    public void withoutAnEnvelopeTheAccountOffersToBook() throws Exception {
        server.signUp(MOBILE, "secret1");
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        assertTrue(TestServer.until(() -> account.findViewById(R.id.no_send_packet).isShown()));
        tap(account, R.id.send_packet_layout);
        // With no envelope, tapping send shows the no_coupon_warn dialog instead of opening
        // CouponShareActivity.
        assertNotNull(dialog(account.getString(R.string.no_coupon_warn)));
    }
}
