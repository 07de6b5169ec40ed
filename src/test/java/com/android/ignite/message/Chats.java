/*
 * Shared steps of the message tests: creating a user with a nickname, logging in again, reaching a
 * chat from a profile, typing into it, opening the message tab, and finding list rows by their
 * visible text. Every wait goes through TestServer.until. waitRow measures and lays out the list
 * by hand, because row reads only the list's child views, and those exist only after layout.
 */
package com.android.ignite.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import com.android.ignite.ui.activity.ChatActivity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.android.ignite.R;
import com.android.ignite.account.AccountApi;
import com.android.ignite.api2.UserApi;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.FragmentMainActivity;
import java.util.HashMap;

/** What the message tests do: users with nicknames, the message tab, the rows of a list. */
final class Chats {

    /**
     * One password for every user, so login needs only the mobile number.
     */
    static final String PASSWORD = "secret1";

    private Chats() {
    }

    /** A new user with the nickname, logged in. */
    static int user(TestServer server, String mobile, String nickname) throws Exception {
        // signUp leaves the new user logged in, so the nickname update below applies to that user.
        int uid = server.signUp(mobile, PASSWORD);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("nickname", nickname);
        UserApi.updateProfile(params);
        return uid;
    }

    static void login(String mobile) throws Exception {
        AccountApi.loginWithPassword(mobile, PASSWORD);
    }

    static Intent next(Activity a) throws InterruptedException {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns. The first one found is therefore
        // kept in the array, and the check on next[0] stops later polls from taking another.
        TestServer.until(() -> next[0] != null || (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The logged-in user opens the profile of uid and taps its chat button: the chat screen. */
    static ChatActivity chatFromProfile(int uid) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.application, FollowProfileActivity.class);
        intent.putExtra(FollowProfileActivity.U_ID, uid);
        FollowProfileActivity profile = Robolectric.buildActivity(FollowProfileActivity.class, intent).setup().get();
        // Clicks the chat button on every poll, because the click may start nothing until the
        // profile has loaded. peekNextStartedActivity leaves the intent in place, so next below
        // still receives it.
        TestServer.until(() -> {
            profile.findViewById(R.id.rel_chat).performClick();
            return shadowOf(profile).peekNextStartedActivity() != null;
        });
        Intent chat = next(profile);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
    }

    /** Types the text and taps send. */
    static void say(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.editText)).setText(text);
        // The click sends whatever text was just set; blank text is refused by the screen, as
        // ChatTest checks.
        chat.findViewById(R.id.send).performClick();
    }

    /** Taps the message tab of the host; the visible fragment. */
    static Fragment messageTab(FragmentMainActivity host) throws InterruptedException {
        host.findViewById(R.id.messageLayout).performClick();
        // executePendingTransactions returns true while it ran something, so polling until it
        // returns false leaves the tab's fragment transactions done before currentDisplayFragment
        // is read.
        TestServer.until(() -> !host.getSupportFragmentManager().executePendingTransactions());
        return host.currentDisplayFragment;
    }

    /** The row of the list whose texts hold the text, or null. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (texts(child).contains(text)) {
                return child;
            }
        }
        return null;
    }

    /** Waits until the list shows a row holding the text; that row. */
    static View waitRow(ListView list, String text) throws InterruptedException {
        final View[] found = new View[1];
        TestServer.until(() -> {
            // Lays the list out at 1080 by 1920 on every poll, so rows added since the last try
            // become children that row can see.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return (found[0] = row(list, text)) != null;
        });
        return found[0];
    }

    /** The texts shown in a view tree, joined by "|". */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // An invisible or gone view is skipped together with all its descendants, so only shown
        // texts are collected.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // Every text is followed by a bar, so two TextViews reading a and b give "a|b|".
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
