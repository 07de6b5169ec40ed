package com.android.ignite.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.widget.EditText;
import com.android.ignite.R;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.utils.ApiUrls;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J25: a feed's detail screen: comment; the rules of comments. (Liking: BrowseFeedTest, on the followed page.) */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailTest {

    @Rule
    public TestServer server = new TestServer();

    private static FeedDetailListActivity open(int feedId) {
        Intent intent = new Intent(RuntimeEnvironment.application, FeedDetailListActivity.class);
        intent.putExtra("FEED_ID", feedId);
        return Robolectric.buildActivity(FeedDetailListActivity.class, intent).setup().get();
    }

    private static JSONObject feed(int id) throws Exception {
        return HttpClientUtil.get(ApiUrls.getFeedDetailUrl() + id).getBody().getJSONObject("data");
    }

    @Test
    public void commentOnAFeed() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        fx.user("13900000021");
        int id = fx.post("新买的跑鞋", "跑步");
        fx.user("13900000022");

        FeedDetailListActivity detail = open(id);
        TestServer.until(() -> BrowseFeedTest.texts(detail.getWindow().getDecorView()).contains("新买的跑鞋"));
        ((EditText) detail.findViewById(R.id.input)).setText("好看");
        detail.findViewById(R.id.send).performClick();
        TestServer.until(() -> ((EditText) detail.findViewById(R.id.input)).getText().length() == 0);
        assertEquals(1, feed(id).getInt("cmt_count"));
        TestServer.until(() -> BrowseFeedTest.texts(detail.findViewById(android.R.id.list)).stream().anyMatch(t -> t.contains("好看")));
        assertTrue(BrowseFeedTest.texts(detail.findViewById(android.R.id.list)).toString(),
                BrowseFeedTest.texts(detail.findViewById(android.R.id.list)).stream().anyMatch(t -> t.contains("好看")));
    }

    private static int count(int id, String name) {
        try {
            return feed(id).getInt(name);
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void anEmptyCommentIsRefusedAndOthersCommentsCantBeDeleted() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        fx.user("13900000023");
        int id = fx.post("午餐", "减脂");
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("feed_id", id);
        p.put("text", "好吃");
        int cmt = HttpClientUtil.post(ApiUrls.getAddFeedCommentUrl(), p).getBody().getJSONObject("data").getInt("id");
        fx.user("13900000024");

        FeedDetailListActivity detail = open(id);
        TestServer.until(() -> BrowseFeedTest.texts(detail.getWindow().getDecorView()).contains("午餐"));
        ((EditText) detail.findViewById(R.id.input)).setText("");
        detail.findViewById(R.id.send).performClick();
        TestServer.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(1, feed(id).getInt("cmt_count"));

        Map<String, Object> del = new HashMap<String, Object>();
        del.put("cmt_id", cmt);
        try {
            HttpClientUtil.post(ApiUrls.getDeleteCommentUrl(), del);
            fail("another's comment was deleted");
        } catch (APPException e) {
            assertEquals("不能删除别人的评论", e.getMessage());
        }
        assertEquals(1, feed(id).getInt("cmt_count"));
    }
}
