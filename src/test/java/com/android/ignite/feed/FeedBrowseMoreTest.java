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
import android.widget.GridView;
import java.util.HashMap;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        fx.user("13900000052");

        Intent intent = new Intent(RuntimeEnvironment.application, TagDetailActivity.class);
        intent.putExtra(TagDetailActivity.TITLE, "骑行");
        TagDetailActivity tag = Robolectric.buildActivity(TagDetailActivity.class, intent).setup().get();
        RecyclerView list = tag.findViewById(R.id.list);
        TestServer.until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());

        TagListActivity all = Robolectric.buildActivity(TagListActivity.class).setup().get();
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
        intent.putExtra("TITLE", "我的相册");
        intent.putExtra("TYPE", GridViewPullImageActivity.TYPE_USER_FEED);
        intent.putExtra("capture", true);
        GridViewPullImageActivity album = Robolectric.buildActivity(GridViewPullImageActivity.class, intent).setup().get();
        GridView grid = ((com.android.ignite.ui.customView.pulltorefresh.library.PullToRefreshGridView) album.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        TestServer.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 3);
        assertEquals(3, grid.getAdapter().getCount()); // the camera cell + my two feeds, not the other user's
    }

    @Test
    public void theLikersOfAFeed() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        fx.user("13900000055");
        int id = fx.post("日落", "风景");
        for (String m : new String[] {"13900000056", "13900000057"}) {
            fx.user(m);
            Map<String, Object> p = new HashMap<String, Object>();
            p.put("feed_id", id);
            HttpClientUtil.post(ApiUrls.getFavourFeedUrl(), p);
        }

        Intent intent = new Intent(RuntimeEnvironment.application, FeedUsersListActivity.class);
        intent.putExtra("ID", id);
        FeedUsersListActivity likers = Robolectric.buildActivity(FeedUsersListActivity.class, intent).setup().get();
        TestServer.until(() -> Screens.texts(likers.getWindow().getDecorView()).contains("139****0057"));
        assertTrue(Screens.texts(likers.getWindow().getDecorView()).toString(),
                Screens.texts(likers.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("139****0056", "139****0057")));
    }
}
