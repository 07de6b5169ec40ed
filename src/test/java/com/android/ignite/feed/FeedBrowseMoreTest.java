/*
 * Tests for feed lists reached outside the circle tab: a tag's list and the list of all tags, the
 * personal album grid paging past a video feed, a tag's grid paging on, and the likers of a feed.
 * Each test seeds users and posts through FeedFixture or direct API calls, builds the activity
 * from intent extras, and polls TestServer.until on an adapter count or on visible texts before
 * asserting exact values. Paging is driven by reading the pull-to-refresh view's private listener
 * through reflection and calling its pull-up callback; the paging tests destroy their activity at
 * the end.
 */
package com.android.ignite.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import com.android.ignite.R;
import com.android.ignite.testing.Screens;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.TagDetailActivity;
import com.android.ignite.ui.activity.TagListActivity;
import com.android.ignite.ui.activity.feed.FeedUsersListActivity;
import com.android.ignite.ui.activity.feed.GridViewPullImageActivity;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.ui.customView.pulltorefresh.library.PullToRefreshBase;
import com.android.ignite.ui.customView.pulltorefresh.library.PullToRefreshGridView;
import com.android.ignite.utils.UserSession;
import android.widget.GridView;
import java.util.HashMap;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import stubserver.Store;

/** More ways to browse feeds: by tag and all tags, my own feeds (profile album), the likers of a feed. */
@RunWith(RobolectricTestRunner.class)
public class FeedBrowseMoreTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void feedsByTagAndAllTags() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        fx.user("13900000051");
        fx.post("山路骑行", "骑行");
        fx.post("河边骑行", "骑行");
        fx.post("午饭", "减脂");
        // A second user is made last, so the tag screens are opened as someone other than the
        // poster.
        fx.user("13900000052");

        Intent intent = new Intent(RuntimeEnvironment.application, TagDetailActivity.class);
        intent.putExtra(TagDetailActivity.TITLE, "骑行");
        TagDetailActivity tag = Robolectric.buildActivity(TagDetailActivity.class, intent).setup().get();
        RecyclerView list = tag.findViewById(R.id.list);
        // Two of the three posts carry this tag; the third, with another tag, must stay out, so
        // the count is exactly 2.
        TestServer.until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());

        TagListActivity all = Robolectric.buildActivity(TagListActivity.class).setup().get();
        // Tags are shown with a leading #; the wait is on one of them and the assertion then
        // requires both.
        TestServer.until(() -> Screens.texts(all.getWindow().getDecorView()).contains("#减脂"));
        assertTrue(Screens.texts(all.getWindow().getDecorView()).toString(),
                Screens.texts(all.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("#骑行", "#减脂")));
    }

    @Test
    public void myFeedsFromTheProfile() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        fx.user("13900000053");
        fx.post("别人的", "跑步");
        fx.user("13900000054");
        fx.post("我的一", "跑步");
        fx.post("我的二", "瑜伽");

        Intent intent = new Intent(RuntimeEnvironment.application, GridViewPullImageActivity.class);
        // These extras use literal keys; with capture set, the grid gains the camera cell counted
        // below.
        intent.putExtra("TITLE", "我的相册");
        intent.putExtra("TYPE", GridViewPullImageActivity.TYPE_USER_FEED);
        intent.putExtra("capture", true);
        GridViewPullImageActivity album = Robolectric.buildActivity(GridViewPullImageActivity.class, intent).setup().get();
        GridView grid = ((com.android.ignite.ui.customView.pulltorefresh.library.PullToRefreshGridView) album.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        // The wait accepts 3 or more, and the assertion then demands exactly 3, so a leaked item
        // from the other user would fail.
        TestServer.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 3);
        assertEquals(3, grid.getAdapter().getCount()); // the camera cell + my two feeds, not the other user's
    }

    @Test
    public void myFeedsPageOnPastAVideo() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        fx.user("13900000059");
        fx.post("最早的", "跑步");
        // A video feed is made by hand: a file key owned by the current user, a one-byte body
        // stored under it, then a feed created through the API with that key and an empty tags
        // list.
        Store.StoredFile clip = server.server().store.newFileKey("video", UserSession.getUserId());
        server.server().store.putFile(clip.key, new byte[] {1}, "h" + clip.key, "video/mp4");
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("video", clip.key);
        p.put("text", "视频");
        p.put("tags", "[]");
        HttpClientUtil.post(ApiUrls.getUrlFeedCreate(), p);
        // The album now holds 1 + 1 + 14 = 16 feeds, so a first page of 15 leaves exactly one for
        // the next page.
        for (int i = 0; i < 14; i++) {
            fx.post("照片" + i, "跑步");
        }

        Intent intent = new Intent(RuntimeEnvironment.application, GridViewPullImageActivity.class);
        intent.putExtra("TITLE", "我的相册");
        intent.putExtra("TYPE", GridViewPullImageActivity.TYPE_USER_FEED);
        ActivityController<GridViewPullImageActivity> controller = Robolectric.buildActivity(GridViewPullImageActivity.class, intent).setup();
        GridViewPullImageActivity album = controller.get();
        PullToRefreshGridView pull = album.findViewById(R.id.pull_refresh_grid);
        GridView grid = pull.getRefreshableView();
        // No capture extra is given here, so the count is feeds alone, with no camera cell.
        TestServer.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 15);
        assertEquals(15, grid.getAdapter().getCount()); // a first page of 15 ends on the video

        // The listener is a private field of the pull-to-refresh view, read by its field name, so
        // renaming that field breaks this line.
        PullToRefreshBase.OnRefreshListener2<GridView> listener = ReflectionHelpers.getField(pull, "mOnRefreshListener2");
        listener.onPullUpToRefresh(pull);
        // The wait is for any growth past 15; the assertion then requires exactly one more item.
        TestServer.until(() -> grid.getAdapter().getCount() > 15);
        assertEquals(16, grid.getAdapter().getCount()); // the next page goes on after the video: the first photo
        controller.destroy(); // closing the album empties the grids' shared list
    }

    @Test
    public void aTagsGridPagesOn() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        fx.user("13900000058");
        // 17 posts under one tag give a first page of 15 and a second of 2.
        for (int i = 0; i < 17; i++) {
            fx.post("划船" + i, "划船");
        }
        Intent intent = new Intent(RuntimeEnvironment.application, GridViewPullImageActivity.class);
        // No TYPE extra is set; the title alone names the tag whose feeds the grid shows.
        intent.putExtra("TITLE", "划船");
        ActivityController<GridViewPullImageActivity> controller = Robolectric.buildActivity(GridViewPullImageActivity.class, intent).setup();
        PullToRefreshGridView pull = controller.get().findViewById(R.id.pull_refresh_grid);
        GridView grid = pull.getRefreshableView();
        TestServer.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 15);
        assertEquals(15, grid.getAdapter().getCount()); // the tag's first page

        PullToRefreshBase.OnRefreshListener2<GridView> listener = ReflectionHelpers.getField(pull, "mOnRefreshListener2");
        listener.onPullUpToRefresh(pull);
        assertTrue(TestServer.until(() -> grid.getAdapter().getCount() == 17)); // its second page
        controller.destroy(); // closing the grid empties the grids' shared list
    }

    @Test
    public void theLikersOfAFeed() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        fx.user("13900000055");
        int id = fx.post("日落", "风景");
        // Each of two further users likes the feed through the API, so the last one signed up
        // stays logged in when the screen opens.
        for (String m : new String[] {"13900000056", "13900000057"}) {
            fx.user(m);
            Map<String, Object> p = new HashMap<String, Object>();
            p.put("feed_id", id);
            HttpClientUtil.post(ApiUrls.getFavourFeedUrl(), p);
        }

        Intent intent = new Intent(RuntimeEnvironment.application, FeedUsersListActivity.class);
        intent.putExtra("ID", id);
        FeedUsersListActivity likers = Robolectric.buildActivity(FeedUsersListActivity.class, intent).setup().get();
        // Likers appear as masked mobile numbers, first three and last four digits kept:
        // 13900000057 shows as 139****0057.
        TestServer.until(() -> Screens.texts(likers.getWindow().getDecorView()).contains("139****0057"));
        assertTrue(Screens.texts(likers.getWindow().getDecorView()).toString(),
                Screens.texts(likers.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("139****0056", "139****0057")));
    }
}
