/*
 * Drives the help screen with Robolectric against the TestServer rule. One test follows the
 * profile tab's feedback entry into the Umeng conversation screen and checks that the signed-up
 * phone is attached as the user's contact. The other taps each help row, checks the intent it
 * starts and, where that opens a screen, what the screen shows. Each screen is built from the
 * intent the previous one recorded, so every step relies on the step before it. withText searches
 * a window's view tree by exact text, for buttons and messages that have no id.
 */
package com.android.ignite.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import com.android.ignite.R;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.AboutActivity;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.HelpActivity;
import com.android.ignite.ui.activity.profile.UMConversationActivity;
import com.android.ignite.ui.activity.profile.WebViewActivity;
import com.android.ignite.utils.ApiUrls;
import com.umeng.fb.FeedbackAgent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Help, feedback and about. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * A JUnit rule, so each test gets its own TestServer; signUp and until below come from it.
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * Depth-first and pre-order: the view itself is checked before its children, and the first
     * match in child order wins. It returns null when nothing matches, so clicking the result of a
     * failed search throws NullPointerException.
     */
    private static View withText(View view, String text) {
        // contentEquals compares characters, so a styled CharSequence matches when its characters
        // equal the text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void feedbackFromTheProfileTabCarriesTheUsersContact() throws Exception {
        // Signs up first so there is a stored user whose phone can reach the feedback agent as the
        // contact.
        server.signUp("13900001203", "secret12");
        FragmentMainActivity host = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        host.findViewById(R.id.myProfileLayout).performClick();
        // The profile tab's content appears after the click, so the feedback row is polled until
        // it exists and is shown.
        assertTrue(TestServer.until(() -> host.findViewById(R.id.feed_back) != null
                && host.findViewById(R.id.feed_back).isShown()));
        host.findViewById(R.id.feed_back).performClick();
        // The started intent is waited for through OpenAppTest.next; the help screen's own rows
        // below are read straight after each click.
        Intent help = OpenAppTest.next(host);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());

        HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        helpScreen.findViewById(R.id.feedback_layout).performClick();
        Intent feedback = shadowOf(helpScreen).getNextStartedActivity();
        assertEquals(UMConversationActivity.class.getName(), feedback.getComponent().getClassName());

        UMConversationActivity conversation = Robolectric.buildActivity(UMConversationActivity.class, feedback).setup().get();
        // The phone used at sign-up must already be in FeedbackAgent's user info under the "phone"
        // key, before anything is sent.
        assertEquals("13900001203", new FeedbackAgent(conversation).getUserInfo().getContact().get("phone"));
        EditText content = conversation.findViewById(R.id.umeng_fb_send_content);
        content.setText("希望多开夜间的课");
        // The send button is found by its label; after the click, the typed message must appear
        // somewhere in the conversation's views.
        withText(conversation.getWindow().getDecorView(), "发送").performClick();
        assertTrue(withText(conversation.getWindow().getDecorView(), "希望多开夜间的课") != null);
        conversation.findViewById(R.id.discard).performClick();
        assertTrue(conversation.isFinishing());
    }

    @Test
    public void eachHelpRowOpensItsPage() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();

        help.findViewById(R.id.about).performClick();
        Intent about = shadowOf(help).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The version label is compared as a whole string, prefix included.
        assertEquals("Ignite V1.0", ((TextView) aboutScreen.findViewById(R.id.version)).getText().toString());

        help.findViewById(R.id.contact_us_layout).performClick();
        Intent contact = shadowOf(help).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), contact.getComponent().getClassName());
        WebViewActivity contactPage = Robolectric.buildActivity(WebViewActivity.class, contact).setup().get();
        assertEquals("联系我们", ((TextView) contactPage.findViewById(R.id.setting_title)).getText().toString());
        assertEquals("http://m.fitapp.example/wap/views/contact/index.html",
                shadowOf((WebView) contactPage.findViewById(R.id.webView)).getLastLoadedUrl());

        // the agreement row names no address: the app's web host serves it
        help.findViewById(R.id.agreement).performClick();
        // The agreement's intent is used at once instead of kept, and its expected URL is
        // ApiUrls.getApiHost() plus WebViewActivity.AGREEMENT_PATH, so it follows whatever host is
        // configured.
        WebViewActivity agreement = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(help).getNextStartedActivity()).setup().get();
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.setting_title)).getText().toString());
        assertEquals(ApiUrls.getApiHost() + WebViewActivity.AGREEMENT_PATH,
                shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl());

        help.findViewById(R.id.grade_layout).performClick();
        assertEquals("market://details?id=com.android.ignite", shadowOf(help).getNextStartedActivity().getDataString());
        help.findViewById(R.id.call_center_layout).performClick();
        Intent dial = shadowOf(help).getNextStartedActivity();
        // ACTION_DIAL only fills in the dialler with the number, so no call is placed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // discard finishes the help screen itself.
        help.findViewById(R.id.discard).performClick();
        assertTrue(help.isFinishing());
    }
}
