/*
 * Checks third-party sign-in on a device with none of the QQ, WeChat or Weibo apps, plus WeChat
 * answers fed straight to WXEntryActivity. Every path must end with no token in UserSession.
 */
package com.android.ignite.account;

import static com.android.ignite.testing.Screens.tap;
import static com.android.ignite.testing.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import com.android.ignite.R;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.utils.UserSession;
import com.android.ignite.wxapi.WXEntryActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** QQ, WeChat and Weibo sign-in, with none of those apps on the phone. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void qqAndWeiboSayTheyAreNotInstalledAndWeChatIsNotOffered() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The WeChat button is hidden, while QQ and Weibo stay visible and answer with a toast.
        assertEquals(View.GONE, login.findViewById(R.id.weixin).getVisibility());

        tap(login, R.id.qq);
        assertTrue(toast("未安装QQ"));
        tap(login, R.id.weibo);
        assertTrue(toast("未安装微博"));
        assertNull(UserSession.getToken());
    }

    /** A WeChat sign-in answer as WeChat would deliver it to the app's wxapi.WXEntryActivity. */
    private static Intent weChatAnswer(int errCode, String code) {
        // Builds the answer with the extras keys that WXEntryActivity reads: command type, error
        // code and the code to exchange. The tests below pass -2 for a cancel and 0 for a granted
        // code.
        return new Intent().putExtra("_wxapi_command_type", 1)
                .putExtra("_wxapi_baseresp_errcode", errCode)
                .putExtra("_wxapi_sendauth_resp_token", code);
    }

    @Test
    public void aCancelledWeChatAnswerIsShownAndClosed() throws Exception {
        // A cancelled answer shows the cancel message and closes the entry screen.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(-2, null)).setup().get();
        assertTrue(toast(entry.getString(R.string.errcode_cancel)));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aWeChatCodeTheServerCannotCheckLeavesTheUserLoggedOut() throws Exception {
        // The code is granted, but the test server cannot verify it, so the failure message
        // appears and no token is stored.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(0, "wx-code-1")).setup().get();
        assertTrue(toast("微信授权验证失败，请使用手机号登录"));
        assertNull(UserSession.getToken());
    }
}
