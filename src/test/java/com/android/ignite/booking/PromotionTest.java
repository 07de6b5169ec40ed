/*
 * Covers promotion codes: an inviter's own code shown and shared, a friend redeeming it, and the
 * rules the redeem screen enforces. Results are read back from toasts and from
 * CouponApi.getCoupons(). Each test signs users up on the TestServer rule and opens
 * PromotionChanceActivity and RebatesCodeActivity directly.
 */
package com.android.ignite.booking;

import static com.android.ignite.booking.Screens.name;
import static com.android.ignite.booking.Screens.next;
import static com.android.ignite.booking.Screens.tap;
import static com.android.ignite.booking.Screens.text;
import static com.android.ignite.booking.Screens.toast;
import static com.android.ignite.booking.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.android.ignite.R;
import com.android.ignite.api.CouponApi;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.PromotionChanceActivity;
import com.android.ignite.ui.activity.RebatesCodeActivity;
import com.android.ignite.ui.activity.SharePostActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Invite friends with one's code, redeem a promotion or invite code. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void aFriendRedeemsTheInviteCode() throws Exception {
        int inviter = server.signUp("13900000751", "secret1");
        PromotionChanceActivity invite = Robolectric.buildActivity(PromotionChanceActivity.class).setup().get();
        // The invite code is "RAN" followed by the inviter's uid, so uid 42 gives RAN42.
        String code = "RAN" + inviter;
        assertTrue(TestServer.until(() -> code.equals(text(invite, R.id.yaoqing_code))));
        tap(invite, R.id.share_invite_code);
        Intent share = next(invite);
        assertEquals(SharePostActivity.class.getName(), name(share));
        // The shared link must end with the same code, as in code=RAN42.
        assertTrue(share.getStringExtra("sharelink").endsWith("code=" + code));

        // The redeem happens after a second sign-up, which keeps the code from counting as one's
        // own, as it does in the next test.
        server.signUp("13900000752", "secret1");
        RebatesCodeActivity redeem = Robolectric.buildActivity(RebatesCodeActivity.class).setup().get();
        type(redeem, R.id.et_import, code);
        tap(redeem, R.id.submit_youhui);
        assertTrue(toast("兑换成功，获得15.00元红包"));
        // A successful redeem empties the input field.
        assertEquals("", text(redeem, R.id.et_import));
        assertEquals("好友邀请红包", CouponApi.getCoupons().get(0).name);
    }

    @Test
    public void aCodeCountsOnceAndWrongOrEmptyCodesAreRefused() throws Exception {
        int uid = server.signUp("13900000753", "secret1");
        RebatesCodeActivity redeem = Robolectric.buildActivity(RebatesCodeActivity.class).setup().get();
        // An empty submit is refused on the screen with a prompt for a code.
        tap(redeem, R.id.submit_youhui);
        assertTrue(toast("请输入优惠码"));
        type(redeem, R.id.et_import, "RANNEW2016");
        tap(redeem, R.id.submit_youhui);
        assertTrue(toast("兑换成功，获得20.00元红包"));
        // The same code in lower case is refused as already redeemed, so letter case is ignored
        // when codes are matched.
        type(redeem, R.id.et_import, "rannew2016");
        tap(redeem, R.id.submit_youhui);
        assertTrue(toast("您已兑换过该优惠码"));
        type(redeem, R.id.et_import, "NOSUCHCODE");
        tap(redeem, R.id.submit_youhui);
        assertTrue(toast("优惠码无效"));
        // The user's own invite code, built as "RAN" + uid, is refused.
        type(redeem, R.id.et_import, "RAN" + uid);
        tap(redeem, R.id.submit_youhui);
        assertTrue(toast("不能使用自己的邀请码"));
        // Of the five submits, only RANNEW2016 added a coupon.
        assertEquals(1, CouponApi.getCoupons().size());
    }
}
