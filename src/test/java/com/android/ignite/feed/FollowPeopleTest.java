/*
 * Drives two follow flows against the in-process test server and checks the follow is recorded in
 * the server's store, not just on screen. One test opens the fans list of a user who has a
 * follower and taps that follower's follow button. The other installs a fake phone contacts
 * provider and follows the contact whose number belongs to an account. Each test polls with
 * TestServer.until, because the screens load and post over the network asynchronously. The static
 * row search is shared with other tests in the package.
 */
package com.android.ignite.feed;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import com.android.ignite.R;
import com.android.ignite.testing.Screens;
import com.android.ignite.testing.ReadOnlyProvider;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.AddContactFriendActivity;
import com.android.ignite.ui.activity.profile.UsersListActivity;
import com.android.ignite.ui.view.profile.UserItemView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Follow a user from another user's followers list, and a phone contact who has an account. */
@RunWith(RobolectricTestRunner.class)
public class FollowPeopleTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void followAFanFromTheFansList() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        // Order matters: the fan is created before follow(coach) and me is created last, so the
        // fan follows the coach and me is the one who later taps follow.
        int coach = fx.user("13900000051");
        int fan = fx.user("13900000052");
        fx.follow(coach);
        int me = fx.user("13900000053");

        Intent intent = new Intent(RuntimeEnvironment.application, UsersListActivity.class);
        intent.putExtra(UsersListActivity.TYPE, UsersListActivity.TYPE_FANS);
        intent.putExtra("ID", coach);
        intent.putExtra("TITLE", "粉丝");
        UsersListActivity list = Robolectric.buildActivity(UsersListActivity.class, intent).setup().get();
        // The list fills only after its request returns, so wait for the first UserItemView to
        // exist before reading it.
        TestServer.until(() -> row(list.getWindow().getDecorView()) != null);
        UserItemView row = row(list.getWindow().getDecorView());
        // Numbers are shown masked, keeping the first three and last four digits.
        assertTrue(Screens.texts(row).contains("139****0052"));
        row.findViewById(R.id.follow).performClick();
        // Poll the server store rather than the button state, so the test passes only once the
        // follow request has actually been handled.
        TestServer.until(() -> server.server().store.follows(me, fan));
        assertTrue(server.server().store.follows(me, fan));
    }

    @Test
    public void followAPhoneContact() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        int friend = fx.user("13900000055");
        int me = fx.user("13900000056");
        // Register the fake provider under the contacts authority, so the page's contact queries
        // reach PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);

        AddContactFriendActivity page = Robolectric.buildActivity(AddContactFriendActivity.class).setup().get();
        View decor = page.getWindow().getDecorView();
        TestServer.until(() -> Screens.texts(decor).contains("手机联系人：老王"));
        // The contact's number is stored as "139 0000 0055" with spaces, yet it must still be
        // matched to the account 13900000055.
        assertTrue(Screens.texts(decor).contains("139****0055"));
        // A single click on the contact row's follow area is expected to follow the matched user.
        decor.findViewById(R.id.follow_layout).performClick();
        TestServer.until(() -> server.server().store.follows(me, friend));
        assertTrue(server.server().store.follows(me, friend));
    }

    /** The host's part: the phone's contacts, two numbers, one of them a user's. */
    public static class PhoneBook extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns are exactly the projection the page asks for, in that order, so
            // any column layout is served.
            MatrixCursor c = new MatrixCursor(projection);
            Object[][] rows = {{"老王", "139 0000 0055", "1"}, {"小李", "13800000999", "2"}};
            for (Object[] r : rows) {
                MatrixCursor.RowBuilder b = c.newRow();
                for (String col : projection) {
                    // Each row is filled per requested column: the phone number column gets the
                    // number, the _ID column gets the id, and every other column gets the name.
                    // For example, the projection {display_name, data1, _id} yields 老王, "139 0000
                    // 0055", "1".
                    b.add(col.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? r[1]
                            : col.equals(ContactsContract.CommonDataKinds.Phone._ID) ? r[2] : r[0]);
                }
            }
            return c;
        }
    }

    /** The user row in the view tree. */
    static UserItemView row(View v) {
        // Depth-first and pre-order: returns the first UserItemView found, checking a view before
        // its children, or null when the tree has none.
        if (v instanceof UserItemView) {
            return (UserItemView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                UserItemView r = row(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
