/*
 * Checks that a follow and a comment by one user become notices for another. It covers the red dot
 * on the main screen, the rows of the notice list, the screen a comment row opens, and
 * MessageApi's unread counts and paging. All data is created through the app's own API calls while
 * the right user is logged in. A feed is posted by putting its image straight into the stub
 * server's store and then creating a feed that refers to that key.
 */
package com.android.ignite.message;

import static com.android.ignite.message.Chats.texts;
import static com.android.ignite.message.Chats.waitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import com.android.ignite.R;
import com.android.ignite.api.feed.FeedService;
import com.android.ignite.api2.UserApi;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.model.bo.message.MessageBean;
import com.android.ignite.model.bo.message.NoticeManager;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.fragment.MessageFragment;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.UserSession;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubserver.Store;

/** Notices: a follow and a comment make notices, the tab's red dot, the notice list and its rows' screens. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Rule
    public TestServer server = new TestServer();

    /** The logged-in user posts a photo (the file as uploaded); the feed's id. */
    private int post(String text) throws Exception {
        // Reserves a file key in the store for the logged-in user, puts image bytes under it, then
        // creates a feed whose images refer to that key. The id is read from data.id of the
        // answer.
        Store store = server.server().store;
        Store.StoredFile f = store.newFileKey("feed", UserSession.getUserId());
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        store.putFile(f.key, png, "h" + f.key, "image/png");
        Map<String, Object> params = new HashMap<String, Object>();
        // images is a JSON array string holding one object with the key, width 1 and height 1;
        // tags is an empty JSON array.
        params.put("images", new JSONArray().put(new JSONObject().put("key", f.key).put("width", 1).put("height", 1)).toString());
        params.put("text", text);
        params.put("tags", "[]");
        return HttpClientUtil.post(ApiUrls.getUrlFeedCreate(), params).getBody().getJSONObject("data").getInt("id");
    }

    @Test
    public void aFollowAndACommentShowInTheMessageTabAndTheCommentOpensTheFeed() throws Exception {
        int a = Chats.user(server, "13900000001", "阿安");
        // The feed is posted while the first user is still logged in, so it belongs to that user;
        // the second user then follows and comments.
        int feed = post("晨跑五公里");
        Chats.user(server, "13900000002", "小波");
        UserApi.followUser(a);
        FeedService.addComment(feed, "动作很标准", 0);

        Chats.login("13900000001");
        FragmentMainActivity host = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        View dot = host.findViewById(R.id.view_msg_point);
        // The dot is on the main screen itself, so it must show before the message tab is opened.
        assertTrue(TestServer.until(() -> dot.getVisibility() == View.VISIBLE));

        Fragment tab = Chats.messageTab(host);
        // Taps the notices entry of the message tab, then takes the last MessageFragment among the
        // tab's child fragments.
        tab.getView().findViewById(R.id.rel_msg).performClick();
        MessageFragment notices = null;
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                notices = (MessageFragment) f;
            }
        }
        ListView list = notices.getView().findViewById(R.id.listView);
        View follow = waitRow(list, "小波 关注了你");
        assertNotNull(follow);
        View comment = waitRow(list, "动作很标准");
        assertTrue(texts(comment).contains("小波"));

        // Clicking the comment row starts the feed detail, carrying the commented feed's id as
        // FEED_ID.
        list.performItemClick(comment, list.getPositionForView(comment), 0);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(FeedDetailListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(feed, open.getIntExtra("FEED_ID", 0));
    }

    @Test
    public void unreadCountsComeFromTheNoticesAndEndWhenTheyAreListed() throws Exception {
        int a = Chats.user(server, "13900000001", "阿安");
        Chats.user(server, "13900000002", "小波");
        UserApi.followUser(a);
        Chats.user(server, "13900000003", "大C");
        UserApi.followUser(a);

        Chats.login("13900000001");
        // The counts are read from the shared NoticeManager, which refreshNoticeCounts fills.
        NoticeManager counts = NoticeManager.getNoticeManager();
        MessageApi.refreshNoticeCounts();
        // Two follows give two new fans and two new messages; no friend posted a feed, so that
        // count is 0.
        assertEquals(2, counts.getNewFans());
        assertEquals(2, counts.getNewMessage());
        assertEquals(0, counts.getNewFriendFeeds());

        // pages of one, newest first, by the cursor of the last one
        ArrayList<MessageBean> first = MessageApi.getMessages(63, 1, 0);
        assertEquals(1, first.size());
        assertEquals("大C", first.get(0).getUser().getNickname());
        assertTrue(first.get(0).next());
        // The position of the last item received is the cursor for the next page; next() being
        // false on the second page marks the end.
        ArrayList<MessageBean> second = MessageApi.getMessages(63, 1, first.get(0).getPosition());
        assertEquals("小波", second.get(0).getUser().getNickname());
        assertEquals(false, second.get(0).next());
        // a mask without the follow type lists none of them
        assertEquals(0, MessageApi.getMessages(2, 50, 0).size());

        // The listing above marked the notices as read, so both counts fall to 0.
        MessageApi.refreshNoticeCounts();
        assertEquals(0, counts.getNewFans());
        assertEquals(0, counts.getNewMessage());
    }
}
