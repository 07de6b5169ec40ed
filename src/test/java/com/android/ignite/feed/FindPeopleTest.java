/*
 * Tests finding and following people. It covers the find-friends screen reached from the circle
 * tab's "+" menu: search by nickname, the toast for an empty search, and a list of suggested fans.
 * It also covers the suggested-users page opened after a third-party sign-up. Users are made with
 * FeedFixture, and nicknames are set directly in the stub store. Each follow is clicked in a row
 * built by the list's adapter or found among its children, then confirmed by polling the store's
 * follows relation.
 */
package com.android.ignite.feed;

import static com.android.ignite.testing.Screens.name;
import static com.android.ignite.testing.Screens.next;
import static com.android.ignite.testing.Screens.onScreen;
import static com.android.ignite.testing.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.android.ignite.R;
import com.android.ignite.testing.Screens;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.SuggestUserActivity;
import com.android.ignite.ui.activity.profile.FindFriendsListActivity;
import com.android.ignite.ui.fragment.CircleFragment;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Find people by name from the circle tab's menu and follow one; follow a user suggested after a sign-up. */
@RunWith(RobolectricTestRunner.class)
public class FindPeopleTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void searchByNameAndFollowFromTheResults() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        int runner = fx.user("13900000951");
        // The nickname is set straight in the store so the search can match it; the next sign-up
        // makes the searcher the logged-in user.
        server.server().store.user(runner).nickname = "湖边跑者";
        int me = fx.user("13900000952");

        FindFriendsListActivity find = openFindFriends();
        EditText box = find.findViewById(R.id.content);
        box.requestFocus();
        assertTrue(box.isShown());
        // Setting the text alone starts the search; the test waits on the activity's list field
        // filling rather than on the view.
        box.setText("跑者");
        ListView results = find.findViewById(android.R.id.list);
        TestServer.until(() -> !find.list.isEmpty());
        assertEquals(View.VISIBLE, results.getVisibility());
        // Position headerViewsCount is the first result after the list's header rows.
        View row = results.getAdapter().getView(results.getHeaderViewsCount(), null, results);
        assertTrue(Screens.texts(row).contains("湖边跑者"));
        row.findViewById(R.id.follow).performClick();
        TestServer.until(() -> server.server().store.follows(me, runner));
        assertTrue(server.server().store.follows(me, runner));
    }

    @Test
    public void searchingWithAnEmptyBoxAsksForAKeyword() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        fx.user("13900000953");

        FindFriendsListActivity find = openFindFriends();
        EditText box = find.findViewById(R.id.content);
        box.requestFocus();
        // Sending the search action with an empty box must give the search_hint toast and leave
        // the result list empty.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(toast(find.getString(R.string.search_hint)));
        assertTrue(find.list.isEmpty());
    }

    @Test
    public void followBackAFanTheScreenSuggests() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        int me = fx.user("13900000956");
        int fan = fx.user("13900000957");
        // The fan, logged in after signing up, follows me; logging back in as me then shows the
        // fan among the suggestions.
        fx.follow(me);
        fx.login("13900000956");

        FindFriendsListActivity find = openFindFriends();
        ListView suggested = find.findViewById(R.id.list_new_friends);
        TestServer.until(() -> Screens.texts(suggested).contains("关注了你"));
        assertTrue(Screens.texts(suggested).contains("139****0957"));
        // childWith searches the laid-out children, unlike rowOf, so this is the live row whose
        // follow view's background is checked after the click.
        View row = childWith(suggested, "139****0957");
        View follow = row.findViewById(R.id.follow);
        // The click goes to the follow layout, while the follow view inside it is kept to watch
        // its background change.
        row.findViewById(R.id.follow_layout).performClick();
        TestServer.until(() -> server.server().store.follows(me, fan));
        assertTrue(server.server().store.follows(me, fan));
        // the answer marks the row as following each other and the list lays its rows out again
        assertTrue(TestServer.until(() -> shadowOf(follow.getBackground()).getCreatedFromResId() == R.drawable.round_follow
                && !suggested.isLayoutRequested()));
        // The row is looked up again after the relayout, since the children may have been bound
        // anew.
        assertTrue(Screens.texts(childWith(suggested, "139****0957")).contains("关注了你"));
    }

    @Test
    public void followASuggestedUserAfterSignUp() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        int coach = fx.user("13900000954");
        server.server().store.user(coach).nickname = "小林教练";
        int me = fx.user("13900000955");

        // as wxapi.LoginTask opens it for a user new to the server
        Intent intent = new Intent(RuntimeEnvironment.application, SuggestUserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This extra is set to open the page as it is after a third-party login; the assertion
        // below expects the back view to be gone then.
        intent.putExtra("isThirdLogin", true);
        SuggestUserActivity page = Robolectric.buildActivity(SuggestUserActivity.class, intent).setup().get();
        assertEquals(View.GONE, page.findViewById(R.id.backView).getVisibility());
        View nextView = page.findViewById(R.id.nextView);
        // The next view turning visible is taken as the sign that the suggestions have loaded.
        TestServer.until(() -> nextView.getVisibility() == View.VISIBLE);
        ListView list = page.findViewById(R.id.listView);
        // rowOf builds each row from the adapter, so the coach's row is found even when it lies
        // off screen.
        int at = rowOf(list, "小林教练");
        View row = list.getAdapter().getView(at, null, list);
        View care = row.findViewById(R.id.careTv);
        assertEquals(View.VISIBLE, care.getVisibility());
        care.performClick();
        TestServer.until(() -> server.server().store.follows(me, coach));
        assertTrue(server.server().store.follows(me, coach));
        // The follow button hides once the user is followed; getView builds the row again from the
        // adapter's updated data.
        TestServer.until(() -> list.getAdapter().getView(at, null, list).findViewById(R.id.careTv).getVisibility() == View.GONE);
        assertEquals(View.GONE, list.getAdapter().getView(at, null, list).findViewById(R.id.careTv).getVisibility());
    }

    /** The circle tab's "+" menu, its find-friends item, and the screen it starts. */
    private static FindFriendsListActivity openFindFriends() throws Exception {
        FragmentMainActivity host = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        host.findViewById(R.id.circleLayout).performClick();
        // Runs the pending tab switch so the CircleFragment is in the fragment manager before it
        // is searched for.
        host.getSupportFragmentManager().executePendingTransactions();
        CircleFragment circle = (CircleFragment) host.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CircleFragment).findFirst().get();
        circle.getView().findViewById(R.id.camera).performClick();
        // The "+" menu is a popup window, reached through the application shadow's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.find_friends_menu).performClick();
        Intent started = next(host);
        assertEquals(FindFriendsListActivity.class.getName(), name(started));
        // The intent the host started is only recorded under Robolectric, so the screen is built
        // from it here.
        FindFriendsListActivity find = Robolectric.buildActivity(FindFriendsListActivity.class, started).setup().get();
        // it opens as the suggestions page, its box not focused
        assertTrue(onScreen(find.findViewById(R.id.title_bar)));
        assertTrue(find.findViewById(R.id.list_new_friends).isShown());
        assertFalse(find.findViewById(R.id.content).isFocused());
        return find;
    }

    private static View childWith(ListView list, String text) {
        // Only rows that are currently laid out are searched; an AssertionError is thrown when
        // none holds the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    private static int rowOf(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Each row is built from the adapter with no view to recycle; the first row holding
            // the text wins.
            if (Screens.texts(a.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row with " + text);
    }
}
