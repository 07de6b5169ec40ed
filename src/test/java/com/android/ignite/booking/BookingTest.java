/*
 * Drives the booking flow end to end through real activities under Robolectric against the
 * TestServer rule's backend: a course screen, the appoint button's precheck, the purchase screen
 * and its payment paths. Each test then reads order status and balance back from the server
 * through stubserver.Booking. The helpers courseScreen and purchase chain into each other, and
 * each asserts the screen it lands on before handing it to the next step. Payment outcomes come
 * from static fields on PayTask and StandInWXAPI that a test sets beforehand. unpaidStandIns puts
 * those fields back after every test, so each later test starts with no WeChat, user cancel and
 * the unpaid Alipay result.
 */
package com.android.ignite.booking;

import static com.android.ignite.booking.Screens.dialog;
import static com.android.ignite.booking.Screens.name;
import static com.android.ignite.booking.Screens.next;
import static com.android.ignite.booking.Screens.onScreen;
import static com.android.ignite.booking.Screens.reopen;
import static com.android.ignite.booking.Screens.shows;
import static com.android.ignite.booking.Screens.tap;
import static com.android.ignite.booking.Screens.text;
import static com.android.ignite.booking.Screens.toast;
import static com.android.ignite.booking.Screens.useCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import com.alipay.sdk.app.PayTask;
import com.android.ignite.R;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.course.CourseDetailActivity;
import com.android.ignite.ui.activity.course.PurchaseActivity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.utils.UserSession;
import com.android.ignite.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubserver.Booking;

/** View a course and book it: precheck, offer, coupon and balance, WeChat Pay / Alipay, VIP free. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    static final String MOBILE = "13900000711";

    /** 午间搏击操, tomorrow 12:00, 49 yuan, no price offer, not free for VIPs */
    static final int BOXING = 10041;

    /** 流瑜伽, tomorrow 19:00, 69 yuan, 10 yuan off, free for VIPs */
    static final int YOGA = 10011;

    /**
     * JUnit makes a new BookingTest instance for each test method, so each test gets a fresh rule
     * object; server.server() is what the Booking queries read from.
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * These fields are static, so without this reset one test's setting would still hold in the
     * next; the Alipay test sets testResultStatus to "9000", and the WeChat tests switch
     * testAppInstalled on.
     */
    @After
    public void unpaidStandIns() {
        PayTask.testResultStatus = "6001";
        StandInWXAPI.testAppInstalled = false;
        StandInWXAPI.testPayErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    }

    /**
     * For tests that need only the activity and not its controller.
     */
    static CourseDetailActivity course(int classId) throws Exception {
        return courseScreen(classId).get();
    }

    /** A course not booked yet: it offers booking and no cancel. */
    static ActivityController<CourseDetailActivity> courseScreen(int classId) throws Exception {
        // The course id travels as the "ID" extra, the same key the full-class test uses when it
        // builds a course screen by hand.
        Intent i = new Intent().putExtra("ID", classId);
        ActivityController<CourseDetailActivity> screen = Robolectric.buildActivity(CourseDetailActivity.class, i).setup();
        CourseDetailActivity detail = screen.get();
        // loaded: the course's name from the server is on the screen
        String name = classId == YOGA ? "流瑜伽" : classId == BOXING ? "午间搏击操" : "一对一增肌私教";
        assertTrue(shows(detail, name));
        // Polled, because the button appears only once the course has loaded; an already booked or
        // full course fails here.
        assertTrue(TestServer.until(() -> detail.findViewById(R.id.appoint).isShown()));
        assertFalse(detail.findViewById(R.id.cancel_appoint).isShown());
        // it opens at its top: the course's name within the screen
        assertTrue(onScreen(detail.findViewById(R.id.course_name)));
        // The controller is returned rather than the activity, so bookAndPayFromTheBalance can
        // later feed a result into the same running screen through reopen.
        return screen;
    }

    /** From the course screen through the precheck to the purchase screen. */
    static PurchaseActivity purchase(int classId) throws Exception {
        return purchase(course(classId));
    }

    static PurchaseActivity purchase(CourseDetailActivity detail) throws Exception {
        // Tapping appoint runs the precheck. For a logged-in paying user, the next intent must
        // name PurchaseActivity, and it is replayed to build that activity with the extras the
        // detail screen put on it.
        tap(detail, R.id.appoint);
        Intent buy = next(detail);
        assertEquals(PurchaseActivity.class.getName(), name(buy));
        return Robolectric.buildActivity(PurchaseActivity.class, buy).setup().get();
    }

    @Test
    public void bookAndPayFromTheBalance() throws Exception {
        int uid = server.signUp(MOBILE, "secret1");
        useCard("RAN100-2016-0001");
        ActivityController<CourseDetailActivity> screen = courseScreen(BOXING);
        PurchaseActivity buy = purchase(screen.get());
        // The card puts 100 on the balance, which covers the 49 price, so nothing is left to pay
        // by WeChat or Alipay.
        assertEquals("¥49.00", text(buy, R.id.total));
        assertEquals("¥0.00", text(buy, R.id.need_pay_amount));

        // With nothing left to pay, the tap settles from the balance and goes straight back to the
        // course screen, with no payment screen in between.
        tap(buy, R.id.appoint_and_buy);
        Intent back = next(buy);
        assertEquals(CourseDetailActivity.class.getName(), name(back));
        assertTrue(back.getBooleanExtra("IS_SUCCESS", false));
        int order = Booking.lastOrder(server.server(), uid);
        // Status 1 is the paid state, the same value the WeChat and Alipay success paths check.
        assertEquals(1, Booking.orderStatus(server.server(), order));
        // 100 from the card minus the 49 price leaves 51.
        assertEquals(51.0, Booking.balance(server.server(), uid), 0.001);

        // the running course screen takes the result and now shows the appointment, booked, and its code
        CourseDetailActivity detail = reopen(screen, back);
        // Only the YY prefix of the appointment code is checked; the rest may be anything.
        assertTrue(shows(detail, "预约码：YY"));
        assertTrue(TestServer.until(() -> "已预约".equals(text(detail, R.id.status_desc))));
        assertFalse(detail.findViewById(R.id.appoint).isShown());
    }

    @Test
    public void weChatPayUnpaidCancelsTheOrder() throws Exception {
        int uid = server.signUp(MOBILE, "secret1");
        PurchaseActivity buy = purchase(BOXING);
        // With no card, the whole 49 is due, and because no method was tapped the payment goes to
        // WeChat.
        assertEquals("¥49.00", text(buy, R.id.need_pay_amount));

        // no WeChat on the phone: the order stays unpaid
        tap(buy, R.id.appoint_and_buy);
        assertNotNull(dialog("您尚未安装微信"));
        // The order already exists before the WeChat check fails; status 0 means it is unpaid.
        assertEquals(0, Booking.orderStatus(server.server(), Booking.lastOrder(server.server(), uid)));

        // WeChat answers: cancelled by the user
        StandInWXAPI.testAppInstalled = true;
        // The same dialog is looked up again and dismissed through its confirm button before the
        // retry.
        Dialog d = dialog("您尚未安装微信");
        d.findViewById(R.id.confirm).performClick();
        // testPayErrCode is not set here, so the retry relies on ERR_USER_CANCEL, the value
        // unpaidStandIns leaves after each test.
        tap(buy, R.id.appoint_and_buy);
        Intent pay = next(buy);
        assertEquals(WXPayEntryActivity.class.getName(), name(pay));
        // The order id is read before WXPayEntryActivity runs, so the cancel that follows can be
        // watched on it.
        int order = Booking.lastOrder(server.server(), uid);
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get();
        Intent back = next(wx);
        assertEquals(CourseDetailActivity.class.getName(), name(back));
        assertFalse(back.getBooleanExtra("IS_SUCCESS", true));
        // Polled, because status 2 (cancelled) need not be set yet when next(wx) returns.
        assertTrue(TestServer.until(() -> Booking.orderStatus(server.server(), order) == 2));
    }

    @Test
    public void weChatPayPaidBooksTheClass() throws Exception {
        int uid = server.signUp(MOBILE, "secret1");
        StandInWXAPI.testAppInstalled = true;
        // ERR_OK makes WeChat's answer a success.
        StandInWXAPI.testPayErrCode = BaseResp.ErrCode.ERR_OK;
        PurchaseActivity buy = purchase(BOXING);
        tap(buy, R.id.appoint_and_buy);
        Intent pay = next(buy);
        assertEquals(WXPayEntryActivity.class.getName(), name(pay));
        int order = Booking.lastOrder(server.server(), uid);
        // payNotify plays the payment notification to the server, so the order is paid before the
        // entry screen reports back.
        assertTrue(Booking.payNotify(server.server(), order));

        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get();
        Intent back = next(wx);
        assertEquals(CourseDetailActivity.class.getName(), name(back));
        assertTrue(back.getBooleanExtra("IS_SUCCESS", false));
        assertEquals(1, Booking.orderStatus(server.server(), order));
    }

    @Test
    public void alipayCancelledCancelsTheOrderAndPaidBooks() throws Exception {
        int uid = server.signUp(MOBILE, "secret1");
        PurchaseActivity buy = purchase(BOXING);
        // This switches the method to Alipay; testResultStatus still holds "6001" from
        // unpaidStandIns, which this flow treats as not paid.
        tap(buy, R.id.alipay_layout);
        tap(buy, R.id.appoint_and_buy);
        // Alipay answers inside the purchase screen, so unlike WeChat there is no entry activity;
        // the next screen is the course detail.
        Intent back = next(buy);
        assertEquals(CourseDetailActivity.class.getName(), name(back));
        assertFalse(back.getBooleanExtra("IS_SUCCESS", true));
        int cancelled = Booking.lastOrder(server.server(), uid);
        assertTrue(TestServer.until(() -> Booking.orderStatus(server.server(), cancelled) == 2));

        // Set before the second purchase, so this time the Alipay result counts as paid.
        PayTask.testResultStatus = "9000";
        buy = purchase(BOXING);
        tap(buy, R.id.alipay_layout);
        tap(buy, R.id.appoint_and_buy);
        back = next(buy);
        assertTrue(back.getBooleanExtra("IS_SUCCESS", false));
        int paid = Booking.lastOrder(server.server(), uid);
        // Even with a success result, status 1 is asserted only after payNotify has told the
        // server.
        assertTrue(Booking.payNotify(server.server(), paid));
        assertEquals(1, Booking.orderStatus(server.server(), paid));
    }

    @Test
    public void aVipBooksAFreeClassAfterConfirming() throws Exception {
        int uid = server.signUp(MOBILE, "secret1");
        useCard("RANVIP-2016-0001");
        // YOGA is free for VIPs, so appoint asks for confirmation in a dialog instead of opening
        // PurchaseActivity.
        CourseDetailActivity detail = course(YOGA);
        tap(detail, R.id.appoint);
        Dialog confirm = dialog(detail.getString(R.string.appoint_confirm));
        assertNotNull(confirm);
        confirm.findViewById(R.id.yes).performClick();
        assertTrue(toast(detail.getString(R.string.appoint_success)));
        int order = Booking.lastOrder(server.server(), uid);
        assertEquals(1, Booking.orderStatus(server.server(), order));
        assertEquals(0.0, Booking.balance(server.server(), uid), 0.001);
    }

    @Test
    public void theOfferAndTheCouponLowerThePriceUntilSwitchedOff() throws Exception {
        server.signUp(MOBILE, "secret1");
        // This gives the user a coupon worth 10 off, which the purchase screen applies alongside
        // the offer.
        Screens.redeem("RAN10");
        PurchaseActivity buy = purchase(YOGA);
        // 69 - 10 (offer) - 10 (coupon)
        assertEquals("¥49.00", text(buy, R.id.need_pay_amount));
        // Switching the coupon off adds its 10 back: 49 + 10 = 59.
        tap(buy, R.id.coupon_switch);
        // Polled, because the amount is recomputed after the switch changes rather than at once.
        assertTrue(TestServer.until(() -> "¥59.00".equals(text(buy, R.id.need_pay_amount))));
        // Switching the offer off as well adds its 10 back: 59 + 10 = 69, the list price.
        tap(buy, R.id.promo_switch);
        assertTrue(TestServer.until(() -> "¥69.00".equals(text(buy, R.id.need_pay_amount))));
    }

    @Test
    public void aFullClassAndALoggedOutUserCantBook() throws Exception {
        // the one place of a private class is taken by someone else
        server.signUp("13900000712", "secret1");
        // The first user's balance pays for the private class, so the purchase returns straight to
        // the course detail.
        useCard("RAN500-2016-0001");
        PurchaseActivity buy = purchase(10031);
        tap(buy, R.id.appoint_and_buy);
        // Landing back on the course detail, as after a balance payment, shows that the one place
        // is now taken.
        assertEquals(CourseDetailActivity.class.getName(), name(next(buy)));
        server.signUp(MOBILE, "secret1");
        // Built by hand rather than with courseScreen, whose assertion on the appoint button would
        // fail for a full class.
        CourseDetailActivity full = Robolectric.buildActivity(CourseDetailActivity.class,
                new Intent().putExtra("ID", 10031)).setup().get();
        assertTrue(shows(full, full.getString(R.string.course_sell_out)));
        assertFalse(full.findViewById(R.id.appoint).isShown());

        // logged out, the precheck sends the user to log in
        UserSession.setUser(null);
        CourseDetailActivity detail = course(BOXING);
        tap(detail, R.id.appoint);
        // The precheck's next screen is LoginActivity instead of PurchaseActivity.
        assertEquals(LoginActivity.class.getName(), name(next(detail)));
    }
}
