/*
 * Tests FeedDetailListActivity, the single-feed screen started with a FEED_ID extra. It covers
 * commenting and replying through its input and send button, liking, deleting a comment and the
 * feed, and reporting through the share sheet it opens. It also checks server-side rules on empty
 * comments and on others' comments. Helpers set up users and feeds via FeedFixture, and add
 * comments or read a feed's counts straight through HttpClientUtil, so assertions check the
 * server's state and not only the screen. UI actions are followed by TestServer.until polls
 * because loads and posts finish asynchronously.
 */
package com.android.ignite.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import com.android.ignite.R;
import com.android.ignite.framework.base.APPException;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.testing.Screens;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.SharePostActivity;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.model.entity.ShareListEntity;
import com.android.ignite.ui.view.feed.FeedDetailReplyCommentView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A feed's detail screen: comment, like, delete a comment and the feed, report; the rules of comments. */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailTest {

    @Rule
    public TestServer server = new TestServer();

    private static FeedDetailListActivity open(int feedId) {
        Intent intent = new Intent(RuntimeEnvironment.application, FeedDetailListActivity.class);
        intent.putExtra("FEED_ID", feedId);
        return Robolectric.buildActivity(FeedDetailListActivity.class, intent).setup().get();
    }

    /** A feed that one new user posts, then another new user logs in: its id. */
    private int othersFeed(String poster, String viewer, String text) throws Exception {
        FeedFixture fx = new FeedFixture(server);
        fx.user(poster);
        int id = fx.post(text, "跑步");
        fx.user(viewer);
        return id;
    }

    /** The detail screen once its tool bar is shown. */
    private static FeedDetailListActivity openShown(int feedId) throws InterruptedException {
        FeedDetailListActivity detail = open(feedId);
        // The like button is not in the layout until the detail has loaded, so tests that click it
        // wait here first.
        TestServer.until(() -> detail.findViewById(R.id.like) != null);
        return detail;
    }

    /** The logged-in user comments on the feed: the comment's id. */
    private static int comment(int feedId, String text) throws Exception {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("feed_id", feedId);
        p.put("text", text);
        // Takes data.id from the reply body; a reply without it makes the JSON getters throw,
        // failing the test.
        return HttpClientUtil.post(ApiUrls.getAddFeedCommentUrl(), p).getBody().getJSONObject("data").getInt("id");
    }

    private static JSONObject feed(int id) throws Exception {
        // The feed id is appended to the detail URL; its data object carries counts such as
        // cmt_count and fav_count that the tests read.
        return HttpClientUtil.get(ApiUrls.getFeedDetailUrl() + id).getBody().getJSONObject("data");
    }

    @Test
    public void commentOnAFeed() throws Exception {
        int id = othersFeed("13900000021", "13900000022", "新买的跑鞋");

        FeedDetailListActivity detail = open(id);
        TestServer.until(() -> Screens.texts(detail.getWindow().getDecorView()).contains("新买的跑鞋"));
        ((EditText) detail.findViewById(R.id.input)).setText("好看");
        detail.findViewById(R.id.send).performClick();
        // The input being cleared marks the send as done; only then is the server's comment count
        // read.
        TestServer.until(() -> ((EditText) detail.findViewById(R.id.input)).getText().length() == 0);
        assertEquals(1, feed(id).getInt("cmt_count"));
        // A comment row may hold more than the comment's text, so each text is matched with
        // contains rather than looked up exactly.
        TestServer.until(() -> Screens.texts(detail.findViewById(android.R.id.list)).stream().anyMatch(t -> t.contains("好看")));
        assertTrue(Screens.texts(detail.findViewById(android.R.id.list)).toString(),
                Screens.texts(detail.findViewById(android.R.id.list)).stream().anyMatch(t -> t.contains("好看")));
    }

    @Test
    public void replyToAComment() throws Exception {
        int id = othersFeed("13900000030", "13900000031", "引体向上");
        // The viewer ending in 0031 writes this comment; a third user then signs up and replies to
        // it.
        int cmt = comment(id, "加油");
        new FeedFixture(server).user("13900000032");

        FeedDetailListActivity detail = open(id);
        // Clicking a comment's text turns the input into a reply to that comment, so its hint
        // names the comment's author.
        row(detail, "加油").findViewById(R.id.text).performClick();
        EditText input = (EditText) detail.findViewById(R.id.input);
        assertTrue(TestServer.until(() -> String.valueOf(input.getHint()).contains("139****0031")));
        input.setText("一起练");
        detail.findViewById(R.id.send).performClick();
        TestServer.until(() -> input.getText().length() == 0);
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("feed_id", id);
        // In the feed's comment list, index 0 is the first comment and index 1 is the reply, which
        // must point back to that comment's id.
        JSONObject reply = HttpClientUtil.get(ApiUrls.getFeedCommentsUrl(), p).getBody().getJSONObject("data").getJSONArray("data").getJSONObject(1);
        assertEquals("一起练", reply.getJSONObject("content").getString("text"));
        assertEquals(cmt, reply.getJSONObject("content").getJSONObject("reply_to").getInt("cmt_id"));
    }

    /** The row of the comment with that text, below the screen's fold: as the list makes it. */
    private static View row(FeedDetailListActivity detail, String text) throws InterruptedException {
        // Each row is built straight from the adapter with no view to recycle, so rows below the
        // visible part are reached too. Only FeedDetailReplyCommentView rows are matched; if none
        // holds the text, an AssertionError is thrown.
        AdapterView<?> list = (AdapterView<?>) detail.findViewById(android.R.id.list);
        TestServer.until(() -> Screens.texts(list).contains(text));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof FeedDetailReplyCommentView && Screens.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no comment " + text);
    }

    /**
     * Returns -1 when the feed can't be read, as after it is deleted, so polls never throw and the
     * delete test can assert -1.
     */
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
        int cmt = comment(id, "好吃");
        fx.user("13900000024");

        FeedDetailListActivity detail = open(id);
        TestServer.until(() -> Screens.texts(detail.getWindow().getDecorView()).contains("午餐"));
        ((EditText) detail.findViewById(R.id.input)).setText("");
        detail.findViewById(R.id.send).performClick();
        TestServer.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(1, feed(id).getInt("cmt_count"));

        Map<String, Object> del = new HashMap<String, Object>();
        del.put("cmt_id", cmt);
        try {
            // For another user's comment the call must throw APPException carrying the server's
            // message; fail catches the case where the delete goes through.
            HttpClientUtil.post(ApiUrls.getDeleteCommentUrl(), del);
            fail("another's comment was deleted");
        } catch (APPException e) {
            assertEquals("不能删除别人的评论", e.getMessage());
        }
        assertEquals(1, feed(id).getInt("cmt_count"));
    }

    @Test
    public void likeAndUnlikeOnTheDetail() throws Exception {
        int id = othersFeed("13900000025", "13900000026", "晨跑五公里");
        FeedDetailListActivity detail = openShown(id);
        detail.findViewById(R.id.like).performClick();
        // The result of until is asserted, so a count that never reaches 1 fails here.
        assertTrue(TestServer.until(() -> count(id, "fav_count") == 1));
        // A second click on the same button takes the like back, bringing fav_count back to 0.
        detail.findViewById(R.id.like).performClick();
        assertTrue(TestServer.until(() -> count(id, "fav_count") == 0));
    }

    /** The more button of the detail opens the share sheet for this feed. */
    private static SharePostActivity more(FeedDetailListActivity detail) throws Exception {
        // The view with id report is the detail's more button; the share sheet is then built from
        // the intent the detail started.
        detail.findViewById(R.id.report).performClick();
        return Robolectric.buildActivity(SharePostActivity.class, Screens.next(detail)).setup().get();
    }

    /** Picks the entry of the share sheet's second row. */
    private static void pick(SharePostActivity sheet, int id) {
        // Clicks every entry of the second row whose id equals the given one; callers pass view
        // ids such as R.id.delete and R.id.report, and nothing is clicked when none matches.
        AdapterView<?> row = (AdapterView<?>) sheet.findViewById(R.id.secondListView);
        for (int i = 0; i < row.getAdapter().getCount(); i++) {
            if (((ShareListEntity) row.getAdapter().getItem(i)).id == id) {
                row.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void deleteMyCommentThenMyFeed() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        fx.user("13900000027");
        int id = fx.post("体脂秤", "减脂");
        comment(id, "第一周");

        FeedDetailListActivity detail = open(id);
        // A long press on one's own comment asks for confirmation in a dialog, whose yes button
        // does the delete.
        row(detail, "第一周").findViewById(R.id.comment_view).performLongClick();
        TestServer.until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(TestServer.until(() -> count(id, "cmt_count") == 0));

        SharePostActivity sheet = more(detail);
        pick(sheet, R.id.delete);
        // The dialog's right button confirms deleting the whole feed.
        ShadowDialog.getLatestDialog().findViewById(R.id.rightBtnTv).performClick();
        assertTrue(Screens.toast("删除成功"));
        // After the feed is deleted it can't be read, so count gives -1.
        assertEquals(-1, count(id, "cmt_count"));
    }

    @Test
    public void reportAFeedNeedsAReason() throws Exception {
        FeedDetailListActivity detail = openShown(othersFeed("13900000028", "13900000029", "健身房自拍"));
        pick(more(detail), R.id.report);
        TestServer.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with no reason only gives the report_reason toast; the same dialog is then
        // filled in and confirmed again, which succeeds.
        dialog.findViewById(R.id.yes).performClick();
        assertTrue(Screens.toast(detail.getString(R.string.report_reason)));
        ((EditText) dialog.findViewById(R.id.content)).setText("广告");
        dialog.findViewById(R.id.yes).performClick();
        assertTrue(Screens.toast(detail.getString(R.string.report_success)));
    }
}
