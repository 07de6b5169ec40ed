/*
 * Exercises the wallet on MyAccountActivity: the balance and VIP end it shows, recharging through
 * RechargeActivity with a cash card, and the balance log in AccountDetailActivity. Server state is
 * checked through stubserver.Booking. After a change, the account screen is paused and resumed to
 * make it fetch again. openRecharge is the shared path from the account screen to the recharge
 * screen.
 */
package com.android.ignite.booking;

import static com.android.ignite.booking.Screens.dialog;
import static com.android.ignite.booking.Screens.name;
import static com.android.ignite.booking.Screens.next;
import static com.android.ignite.booking.Screens.shows;
import static com.android.ignite.booking.Screens.tap;
import static com.android.ignite.booking.Screens.text;
import static com.android.ignite.booking.Screens.toast;
import static com.android.ignite.booking.Screens.type;
import static com.android.ignite.booking.Screens.useCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.android.ignite.R;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.AccountDetailActivity;
import com.android.ignite.ui.activity.RechargeActivity;
import com.android.ignite.ui.activity.profile.MyAccountActivity;
import java.time.LocalDate;
import java.time.ZoneId;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubserver.Booking;

/** The wallet: balance, VIP end, recharge with a cash card, the balance log. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    static final String MOBILE = "13900000701";

    @Rule
    public TestServer server = new TestServer();

    private RechargeActivity openRecharge(MyAccountActivity account) throws Exception {
        tap(account, R.id.recharge_layout);
        // The recharge screen is built from the intent the tap started, so it gets any extras the
        // account screen passes.
        Intent recharge = next(account);
        assertEquals(RechargeActivity.class.getName(), name(recharge));
        return Robolectric.buildActivity(RechargeActivity.class, recharge).setup().get();
    }

    @Test
    public void rechargeWithACashCardAndReadTheLog() throws Exception {
        int uid = server.signUp(MOBILE, "secret1");
        ActivityController<MyAccountActivity> controller = Robolectric.buildActivity(MyAccountActivity.class).setup();
        MyAccountActivity account = controller.get();
        // The account screen shows whole yuan, as in "¥0", unlike the "¥49.00" of the purchase
        // screen.
        assertTrue(TestServer.until(() -> "¥0".equals(text(account, R.id.account_num))));
        // Without VIP, vip_end holds the buy_vip text instead of a date.
        assertEquals(account.getString(R.string.buy_vip), text(account, R.id.vip_end));

        RechargeActivity recharge = openRecharge(account);
        type(recharge, R.id.code, "RAN100-2016-0001");
        tap(recharge, R.id.submit);
        // The card RAN100-2016-0001 gives 100, and the success dialog and the server balance must
        // both show it.
        assertNotNull(dialog("充值成功，已到账100.00元"));
        assertEquals(100.0, Booking.balance(server.server(), uid), 0.001);

        // back on the account screen the balance is fetched again
        controller.pause().resume();
        // Polled, because the balance arrives after resume triggers the fetch.
        assertTrue(TestServer.until(() -> "¥100".equals(text(account, R.id.account_num))));

        tap(account, R.id.account_num_layout);
        Intent detail = next(account);
        assertEquals(AccountDetailActivity.class.getName(), name(detail));
        AccountDetailActivity log = Robolectric.buildActivity(AccountDetailActivity.class, detail).setup().get();
        assertTrue(shows(log, "充值卡充值"));
        // The log shows both the recharge's kind and its amount.
        assertTrue(shows(log, "¥100"));
    }

    @Test
    public void aCardCountsOnceAndAWrongOneIsRefused() throws Exception {
        int uid = server.signUp(MOBILE, "secret1");
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        RechargeActivity recharge = openRecharge(account);

        // nothing typed: the screen asks for the code and sends nothing
        tap(recharge, R.id.submit);
        // Nothing is typed, so only the prompt toast appears and nothing reaches the server.
        assertTrue(toast(recharge.getString(R.string.pls_recharge_code)));

        type(recharge, R.id.code, "RAN050-2016-0001");
        tap(recharge, R.id.submit);
        assertNotNull(dialog("充值成功，已到账50.00元"));
        // The same code again is refused, because a card counts only once.
        type(recharge, R.id.code, "RAN050-2016-0001");
        tap(recharge, R.id.submit);
        assertTrue(toast("该充值卡已被使用"));
        // A code with no matching card is refused as a wrong password.
        type(recharge, R.id.code, "RAN050-2016-9999");
        tap(recharge, R.id.submit);
        assertTrue(toast("充值卡密码错误"));
        // Of the three codes sent, only the first counted: 50.
        assertEquals(50.0, Booking.balance(server.server(), uid), 0.001);
    }

    @Test
    public void aVipCardShowsTheVipEnd() throws Exception {
        server.signUp(MOBILE, "secret1");
        useCard("RANVIP-2016-0001");
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The expected end is today in the device's zone plus 30 days, in LocalDate's yyyy-MM-dd
        // form, which the screen must match exactly.
        String end = LocalDate.now(ZoneId.systemDefault()).plusDays(30).toString();
        assertTrue(TestServer.until(() -> end.equals(text(account, R.id.vip_end))));
        // The member layout is shown only for a VIP.
        assertTrue(account.findViewById(R.id.member_layout).isShown());
    }
}
