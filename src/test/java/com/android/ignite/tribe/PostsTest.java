/*
 * Robolectric tests for tribe posts: writing one through the submit form with gallery pictures and
 * a picked shop and course, reading a post from its tribe, commenting, liking, collecting and
 * deleting the comment, paging comments while an older page's reply is held back, and editing a
 * post from its share sheet. Screens are chained by taking the next started intent with
 * TribesTest.next and building the target activity from it. Outcomes are checked on the server
 * through GET and POST helpers against the API base URL, and search picks are handed back through
 * the Robolectric shadow's receiveResult.
 */
package com.android.ignite.tribe;

import static com.android.ignite.tribe.TribesTest.PNG;
import static com.android.ignite.tribe.TribesTest.get;
import static com.android.ignite.tribe.TribesTest.next;
import static com.android.ignite.tribe.TribesTest.params;
import static com.android.ignite.tribe.TribesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import com.android.ignite.R;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.testing.Screens;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.ClanDetailActivity;
import com.android.ignite.ui.activity.CourseSearchActivity;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.PostDetailActivity;
import com.android.ignite.ui.activity.SharePostActivity;
import com.android.ignite.ui.activity.ShopSearchActivity;
import com.android.ignite.ui.activity.SubmitBonfireActivity;
import com.android.ignite.ui.customView.ClanFeedView;
import com.google.gson.JsonParser;
import com.android.ignite.utils.ApiUrls;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Tribe posts: write one with pictures, a shop and a course; read from the tribe, comment, like, collect; edit mine. */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * kv alternates keys and values, such as "clan_id", 1, and is turned into request parameters
     * by TribesTest.params; the response body is returned.
     */
    static JSONObject post(String path, Object... kv) throws Exception {
        return HttpClientUtil.post(ApiUrls.getApiBaseUrl() + path, params(kv)).getBody();
    }

    /** A new user joins the tribe and writes a post there, through the API; the post's id. */
    static int myPost(TestServer server, String mobile, int clan, String title, String text) throws Exception {
        // Order matters: signing up makes this user current, and they must join the tribe before
        // posting in it; the post id is read from data.id.
        server.signUp(mobile, "secret1");
        post("clan/clan/join", "clan_id", clan);
        return post("clan/feed/create", "clan_id", clan, "title", title, "text", text).getJSONObject("data").getInt("id");
    }

    /**
     * Any exception counts as false, so a poll on server JSON simply keeps trying while fields are
     * missing or a request fails.
     */
    static boolean holds(Callable<Boolean> check) {
        try {
            return check.call();
        } catch (Exception e) {
            return false;
        }
    }

    /** Picks the search screen's first result for the keyword and hands it back to the caller. */
    static void pick(Activity caller, Intent started, Class<? extends Activity> screen, String keyword) throws Exception {
        // The search screen is built from the intent the caller started, so its result can be
        // returned as the answer to that same intent.
        Activity search = Robolectric.buildActivity(screen, started).setup().get();
        EditText field = search.findViewById(R.id.searchEt);
        field.setText(keyword);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView list = search.findViewById(R.id.listView);
        assertTrue(TestServer.until(() -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0));
        // The first real row sits after the header views; with one header it is position 1.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertTrue(search.isFinishing());
        // The search screen's result code and data are delivered to the caller as the result of
        // the intent it started.
        shadowOf(caller).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void writeAPostWithPicturesAShopAndACourse() throws Exception {
        server.signUp("13900000021", "secret1");
        // The user joins tribe 1 through the API before opening it, so the write button leads to
        // the form.
        post("clan/clan/join", "clan_id", 1);
        ClanDetailActivity clan = Robolectric.buildActivity(ClanDetailActivity.class, new Intent().putExtra("ID", 1)).setup().get();
        assertTrue(TestServer.until(() -> text(clan.getWindow().getDecorView(), "跑步部落") != null));
        clan.findViewById(R.id.write).performClick();
        Intent write = next(clan);
        SubmitBonfireActivity form = Robolectric.buildActivity(SubmitBonfireActivity.class, write).setup().get();

        // two pictures from the gallery: they upload at once
        form.findViewById(R.id.pic_layout).performClick();
        // The picture dialog's select option starts the gallery intent that is answered below.
        ShadowDialog.getLatestDialog().findViewById(R.id.select).performClick();
        Intent gallery = next(form);
        ArrayList<String> pictures = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            // Two PNG files are written to the cache directory and their paths returned under
            // DATA, as a gallery pick would return them.
            File f = new File(form.getCacheDir(), "run" + i + ".png");
            Files.write(f.toPath(), PNG);
            pictures.add(f.getPath());
        }
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("DATA", pictures));

        form.findViewById(R.id.shop_layout).performClick();
        pick(form, next(form), ShopSearchActivity.class, "燃动");
        form.findViewById(R.id.course_layout).performClick();
        pick(form, next(form), CourseSearchActivity.class, "瑜伽");

        ((EditText) form.findViewById(R.id.title)).setText("周六晨跑");
        ((EditText) form.findViewById(R.id.content)).setText("太短");
        form.findViewById(R.id.submit).performClick();
        assertEquals("正文内容不足10个字，多写一些会更加吸引人哦~", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.content)).setText("周六早上七点河边集合，跑十公里，跑完一起吃早饭");
        form.findViewById(R.id.submit).performClick();

        Intent home = next(form);
        assertEquals(FragmentMainActivity.class.getName(), home.getComponent().getClassName());
        // The tribe's timeline must hold exactly this post, with 2 images, 1 shop and 1 course as
        // picked above.
        JSONArray posts = get("clan/feed/timeline?clan_id=1&page=1&count=20").getJSONObject("data").getJSONArray("data");
        assertEquals(1, posts.length());
        JSONObject feed = posts.getJSONObject(0).getJSONObject("feed");
        assertEquals("周六晨跑", feed.getJSONObject("content").getString("title"));
        assertEquals(2, feed.getInt("image_count"));
        assertEquals(1, feed.getJSONObject("content").getJSONArray("shops").length());
        assertEquals(1, feed.getJSONObject("content").getJSONArray("classes").length());
        // The first image's stored bytes are non-empty, showing the picture reached the server's
        // file store.
        String key = feed.getJSONObject("content").getJSONArray("images").getJSONObject(0).getString("key");
        assertTrue(server.server().store.file(key).bytes.length > 0);
    }

    @Test
    public void readCommentLikeCollectAndDeleteAComment() throws Exception {
        // The author posts in tribe 2, then a second user signs up, so the post is read, liked and
        // commented on by someone else.
        int id = myPost(server, "13900000022", 2, "拉伸心得", "晚上练完一定要拉伸十分钟");
        server.signUp("13900000023", "secret1");

        // opened from the tribe's list of posts
        ClanDetailActivity clan = Robolectric.buildActivity(ClanDetailActivity.class, new Intent().putExtra("ID", 2)).setup().get();
        assertTrue(TestServer.until(() -> text(clan.getWindow().getDecorView(), "拉伸心得") != null));
        View card = text(clan.getWindow().getDecorView(), "拉伸心得");
        // The climb from the title text up to its ClanFeedView card is needed because the card,
        // not the text, opens the detail screen.
        while (!(card instanceof ClanFeedView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, next(clan)).setup().get();
        View page = detail.getWindow().getDecorView();
        assertTrue(TestServer.until(() -> text(page, "晚上练完一定要拉伸十分钟") != null));

        // Sending with an empty reply field gives a toast and sends nothing.
        detail.findViewById(R.id.sendTv).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.replyEt)).setText("学到了，今晚就试");
        detail.findViewById(R.id.sendTv).performClick();
        assertTrue(TestServer.until(() -> text(page, "学到了，今晚就试") != null));

        detail.findViewById(R.id.feed_top_like_view).performClick();
        detail.findViewById(R.id.feed_top_collect_view).performClick();
        // All three counts are polled together: 1 like, collected, 1 comment.
        assertTrue(TestServer.until(() -> holds(() -> {
            JSONObject f = get("feed/" + id).getJSONObject("data");
            return f.getInt("fav_count") == 1 && f.getInt("collect_status") == 1 && f.getInt("cmt_count") == 1;
        })));

        // my own comment: a long press offers to delete it
        View row = text(page, "学到了，今晚就试");
        // The climb stops at the row whose parent is the list, as that row takes the long press.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        assertTrue(TestServer.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The first menu item deletes, and the comment count falls back to 0.
        shadowOf(menu).clickOnItem(0);
        assertTrue(TestServer.until(() -> holds(() -> get("feed/" + id).getJSONObject("data").getInt("cmt_count") == 0)));
    }

    @Test
    public void aPageLeftBeforeItsCommentsArriveStaysOutOfTheNext() throws Exception {
        int id = myPost(server, "13900000025", 1, "跑步打卡", "每天五公里");
        // 45 comments at 20 a page split 20, 20, 5, so page 3 holds exactly 5.
        for (int i = 1; i <= 45; i++) {
            post("clan/cmt/create", "feed_id", id, "text", "打卡第" + i + "天");
        }
        String path = "clan/cmt/list?feed_id=" + id + "&count=20&page=";
        // Pages 2 and 3 are fetched before the route is replaced, so the stub can replay them
        // unchanged.
        String second = get(path + 2).getJSONObject("data").toString();
        String third = get(path + 3).getJSONObject("data").toString();
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, new Intent().putExtra("ID", id)).setup().get();
        assertTrue(TestServer.until(() -> text(detail.getWindow().getDecorView(), "打卡第1天") != null));

        // the second page's comments answer only once the user has gone on to the third page
        CountDownLatch wentOn = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // Page 3 answers at once; any other page blocks until the test releases the latch.
        server.server().route("GET", "clan/cmt/list", c -> {
            if (c.intParam("page", 1) == 3) {
                return new JsonParser().parse(third);
            }
            try {
                wentOn.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            answered.set(true);
            return new JsonParser().parse(second);
        });
        GridView pages = ReflectionHelpers.getField(detail, "pageGrid");
        // Positions 1 and 2 are clicked back to back, so page 3 is requested while page 2 is still
        // held.
        pages.performItemClick(null, 1, 1);
        pages.performItemClick(null, 2, 2);
        assertTrue(TestServer.until(() -> Screens.texts(detail.getWindow().getDecorView()).contains("打卡第45天")));
        // Page 2's reply is released only after page 3 is on screen, so it arrives late.
        wentOn.countDown();
        assertTrue(TestServer.until(answered::get));
        long later = System.currentTimeMillis() + 1000;
        // The wait runs the full second, with no early exit, so the late reply has time to be
        // applied.
        TestServer.until(() -> System.currentTimeMillis() > later);
        assertEquals(5, ((List<?>) ReflectionHelpers.getField(detail, "list")).size()); // the third page alone
    }

    @Test
    public void editMyPostFromItsSheet() throws Exception {
        int id = myPost(server, "13900000024", 1, "周末骑行", "周六上午九点湖边集合骑行三十公里");
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, new Intent().putExtra("ID", id)).setup().get();
        assertTrue(TestServer.until(() -> text(detail.getWindow().getDecorView(), "周末骑行") != null));
        // The more button opens the share sheet, where ShareTest.tap presses the edit entry.
        detail.findViewById(R.id.moreLayout).performClick();
        SharePostActivity sheet = Robolectric.buildActivity(SharePostActivity.class, next(detail)).setup().get();
        ShareTest.tap(sheet, R.id.edit_feed);

        // the post's own form, filled with the post
        SubmitBonfireActivity form = Robolectric.buildActivity(SubmitBonfireActivity.class, next(sheet)).setup().get();
        EditText title = form.findViewById(R.id.title);
        assertEquals("周末骑行", title.getText().toString());
        title.setText("周日骑行");
        // Only the title changes; the server must keep the text as it was.
        form.findViewById(R.id.submit).performClick();
        PostDetailActivity edited = Robolectric.buildActivity(PostDetailActivity.class, next(form)).setup().get();
        assertTrue(TestServer.until(() -> text(edited.getWindow().getDecorView(), "周日骑行") != null));
        JSONObject content = get("feed/" + id).getJSONObject("data").getJSONObject("content");
        assertEquals("周日骑行", content.getString("title"));
        assertEquals("周六上午九点湖边集合骑行三十公里", content.getString("text"));
    }
}
