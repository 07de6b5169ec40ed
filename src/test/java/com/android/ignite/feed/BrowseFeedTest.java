/*
 * Robolectric tests that seed a test server with users and posts through FeedFixture, launch the
 * main tab activity, switch to the circle tab, and check which post texts its hot and followed
 * pages show. Lists load asynchronously, so each check first polls TestServer.until for an
 * expected text and then asserts. The followed page is reached by handing the running activity a
 * FEED_TYPE intent, then found by searching the window's view tree for the list whose adapter is
 * CircleFragment's nested Adapter class. Likes are checked on the server by reading a feed's
 * fav_count from the feed detail API.
 */
package com.android.ignite.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import com.android.ignite.R;
import com.android.ignite.server.feed.FeedServer;
import com.android.ignite.testing.Screens;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.fragment.CircleFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The circle tab's hot and followed pages. */
@RunWith(RobolectricTestRunner.class)
public class BrowseFeedTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void circleTabShowsHotAndFollowedFeeds() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        // The first user's id is kept so that the later follow targets that user.
        int runner = fx.user("13900000011");
        fx.post("早上跑了十公里", "跑步");
        fx.user("13900000012");
        fx.post("今天练腿", "健身");
        fx.user("13900000015");
        fx.post("游泳一千米", "游泳");
        // The second user is the viewer: they follow the first user but not the third, which
        // separates the followed page from the hot page.
        fx.login("13900000012");
        fx.follow(runner);

        org.robolectric.android.controller.ActivityController<FragmentMainActivity> controller =
                Robolectric.buildActivity(FragmentMainActivity.class).setup();
        FragmentMainActivity host = controller.get();
        host.findViewById(R.id.circleLayout).performClick();
        // Without running the pending transaction the CircleFragment may not be registered yet,
        // and the Optional.get() below would throw NoSuchElementException.
        host.getSupportFragmentManager().executePendingTransactions();
        CircleFragment circle = (CircleFragment) host.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CircleFragment).findFirst().get();
        // hot page: both feeds
        TestServer.until(() -> Screens.texts(circle.getView()).contains("今天练腿"));
        // Only the first two posts are asserted for the hot page; the third user's post is not
        // checked there.
        List<String> hot = Screens.texts(circle.getView());
        assertTrue(hot.toString(), hot.contains("早上跑了十公里") && hot.contains("今天练腿"));

        // followed page (where a new post lands): the followed runner's feed and my own, not a stranger's
        AdapterView<?> followed = followedPage(controller);
        // The wait is on the followed user's post, not the viewer's own, because it can only
        // appear through the follow.
        TestServer.until(() -> Screens.texts(followed).contains("早上跑了十公里"));
        List<String> mine = Screens.texts(followed);
        assertTrue(mine.toString(), mine.contains("早上跑了十公里") && mine.contains("今天练腿") && !mine.contains("游泳一千米"));
    }

    @Test
    public void aFeedDeletedFromItsDetailLeavesTheHotPage() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        fx.user("13900000016");
        // The first post's id is kept for deletion; the second post stays as a control that must
        // remain listed.
        int deleted = fx.post("核心训练二十分钟", "健身");
        fx.post("拉伸放松", "健身");
        FragmentMainActivity host = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        host.findViewById(R.id.circleLayout).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        CircleFragment circle = (CircleFragment) host.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CircleFragment).findFirst().get();
        TestServer.until(() -> Screens.texts(circle.getView()).contains("核心训练二十分钟"));

        // as the feed's detail screen, opened from the hot page, deletes it; then back to the circle tab
        FeedServer.deleteFeed(deleted);
        // The trip to the home tab and back gives the circle tab its chance to load again; the
        // wait then runs until the deleted text is gone.
        host.findViewById(R.id.homeLayout).performClick();
        host.findViewById(R.id.circleLayout).performClick();
        assertTrue(TestServer.until(() -> !Screens.texts(circle.getView()).contains("核心训练二十分钟")));
        // The surviving post must still be listed, so a page that simply went empty would fail
        // here.
        assertTrue(Screens.texts(circle.getView()).contains("拉伸放松"));
    }

    @Test
    public void likeAndUnlikeOnTheFollowedPage() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        int runner = fx.user("13900000013");
        int id = fx.post("周末骑行", "户外");
        fx.user("13900000014");
        fx.follow(runner);

        org.robolectric.android.controller.ActivityController<FragmentMainActivity> controller =
                Robolectric.buildActivity(FragmentMainActivity.class).setup();
        AdapterView<?> followed = followedPage(controller);
        // Both parts are needed: a row with a like button and the post's text, so the button found
        // belongs to a loaded row.
        TestServer.until(() -> likeButton(followed) != null && Screens.texts(followed).contains("周末骑行"));
        // The same button view is clicked twice, so the second click must toggle the like off
        // again.
        View like = likeButton(followed);
        like.performClick();
        // likes returns -1 when the request fails, which matches neither 1 nor 0, so a failed read
        // just keeps the wait going.
        TestServer.until(() -> likes(id) == 1);
        assertEquals(1, likes(id));
        like.performClick();
        TestServer.until(() -> likes(id) == 0);
        assertEquals(0, likes(id));
    }

    /** The like button of the first row shown. */
    private static View likeButton(AdapterView<?> list) {
        // getChildCount covers only the rows currently laid out, so only those rows are searched;
        // the result is null when none has R.id.new_like yet.
        for (int i = 0; i < list.getChildCount(); i++) {
            View like = list.getChildAt(i).findViewById(R.id.new_like);
            if (like != null) {
                return like;
            }
        }
        return null;
    }

    private static int likes(int id) {
        try {
            // The count comes from the server, not the screen: GET on the detail URL with the id
            // appended, then data.fav_count of the body.
            return com.android.ignite.framework.net.HttpClientUtil.get(com.android.ignite.utils.ApiUrls.getFeedDetailUrl() + id)
                    .getBody().getJSONObject("data").getInt("fav_count");
        } catch (Exception e) {
            return -1;
        }
    }

    /** Brings the running tab host to the circle tab's followed page as PostFeedActivity does (FEED_TYPE 202); its list. */
    static AdapterView<?> followedPage(
            org.robolectric.android.controller.ActivityController<FragmentMainActivity> controller) throws Exception {
        // The intent targets the activity class itself; the FEED_TYPE extra and CLEAR_TOP flag
        // make it behave like the intent the existing comment names.
        android.content.Intent intent = new android.content.Intent(controller.get(), FragmentMainActivity.class);
        intent.putExtra("FEED_TYPE", 202);
        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return followedPage(controller, intent);
    }

    /** Hands the intent to the running tab host as a phone does; the followed page's list it then shows. */
    static AdapterView<?> followedPage(org.robolectric.android.controller.ActivityController<FragmentMainActivity> controller,
            android.content.Intent intent) throws Exception {
        FragmentMainActivity host = Screens.reopen(controller, intent);
        host.getSupportFragmentManager().executePendingTransactions();
        // step by step: the tags of a shown photo pulse forever, so the looper never gets idle
        final AdapterView<?>[] page = new AdapterView<?>[1];
        // A lambda cannot assign a local variable, so the found list is kept in a one-element
        // array; the assignment's value doubles as the check, and a non-null list ends the
        // stepping.
        PublishFeedTest.steps(() -> (page[0] = followedList(host)) != null);
        // The stepping may end without a list, so null is turned into a clear failure rather than
        // returned.
        if (page[0] == null) {
            throw new AssertionError("no followed page");
        }
        return page[0];
    }

    private static AdapterView<?> followedList(FragmentMainActivity host) {
        List<AdapterView<?>> lists = new ArrayList<AdapterView<?>>();
        lists(host.getWindow().getDecorView(), lists);
        for (AdapterView<?> l : lists) {
            android.widget.Adapter a = l.getAdapter();
            // A ListView with headers or footers wraps its adapter in HeaderViewListAdapter, so
            // the wrapped adapter is unwrapped before its class is compared.
            if (a instanceof android.widget.HeaderViewListAdapter) {
                a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
            }
            // The match is by binary name, com.android.ignite.ui.fragment.CircleFragment$Adapter,
            // and the first list in tree order that matches is returned.
            if (a != null && a.getClass().getName().equals(CircleFragment.class.getName() + "$Adapter")) {
                return l;
            }
        }
        return null;
    }

    private static void lists(View v, List<AdapterView<?>> out) {
        // Depth-first walk; an AdapterView's own children are not searched, so lists inside list
        // rows are never collected.
        if (v instanceof AdapterView) {
            out.add((AdapterView<?>) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
