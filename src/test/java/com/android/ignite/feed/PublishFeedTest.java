/*
 * Covers the photo post path from three entry points: posting straight from PostFeedActivity,
 * tagging in the image editor before handing off to the post screen, and adding a tag through
 * search. The post screen's DATA extra is a JSON array of images; each image has a file path and
 * its tags as a JSON-encoded string, not a nested array. The shared steps helper drives the main
 * looper in bounded slices, because the upload progress dialog keeps the looper from ever going
 * idle. After posting, the test reads the feed back from the server and checks the text, the tag
 * and the uploaded size.
 */
package com.android.ignite.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import com.android.ignite.R;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.testing.Screens;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.AddTagActivity;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.post.EditImageActivity;
import com.android.ignite.ui.activity.post.PostFeedActivity;
import com.android.ignite.utils.ApiUrls;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Publishing a photo post: the photo is uploaded, the post created, the followed page opens. */
@RunWith(RobolectricTestRunner.class)
public class PublishFeedTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void postAPhotoWithATag() throws Exception {
        int me = new FeedFixture(server).user("13900000041");
        File photo = new File(RuntimeEnvironment.application.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), FeedFixture.PNG);
        // The tag carries a name, a direction and a position; 50 and 50 place it at the same value
        // on both axes.
        JSONArray tags = new JSONArray().put(new JSONObject().put("name", "晒腹肌").put("direction", 0).put("pos_x", 50).put("pos_y", 50));
        // tags is added as a string (tags.toString()), which is the shape the post screen reads
        // from DATA.
        JSONArray data = new JSONArray().put(new JSONObject().put("file", photo.getPath()).put("tags", tags.toString()));
        Intent intent = new Intent(RuntimeEnvironment.application, PostFeedActivity.class);
        intent.putExtra("DATA", data.toString());
        org.robolectric.android.controller.ActivityController<PostFeedActivity> posting =
                Robolectric.buildActivity(PostFeedActivity.class, intent).setup();
        PostFeedActivity post = posting.get();
        ((EditText) post.findViewById(R.id.comment)).setText("练了三个月");
        post.findViewById(R.id.post).performClick();

        final Intent[] next = new Intent[1];
        // Stores the intent the first time it appears, because getNextStartedActivity consumes it.
        steps(() -> next[0] != null || (next[0] = shadowOf(post).getNextStartedActivity()) != null);
        assertEquals(FragmentMainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(202, next[0].getIntExtra("FEED_TYPE", 0));
        // The post screen is expected to finish itself once the followed page has been started.
        assertTrue(post.isFinishing());
        // The finished post activity is taken through its remaining lifecycle before the main
        // activity is built, so the two do not overlap.
        posting.pause().stop().destroy();
        // the running tab host switches to the followed page (where the new post lands)
        BrowseFeedTest.followedPage(Robolectric.buildActivity(FragmentMainActivity.class).setup(), next[0]);

        Map<String, Object> p = new HashMap<String, Object>();
        p.put("uid", me);
        JSONObject list = HttpClientUtil.get(ApiUrls.getUserFeedsUrl(), p).getBody().getJSONObject("data");
        JSONObject feed = list.getJSONArray("data").getJSONObject(0).getJSONObject("feed");
        assertEquals("练了三个月", feed.getJSONObject("content").getString("text"));
        assertTrue(feed.getJSONObject("content").getJSONArray("tags").toString().contains("晒腹肌"));
        String key = feed.getJSONObject("content").getJSONArray("images").getJSONObject(0).getString("key");
        // Only the length is compared, since the uploaded image bytes are checked just by size
        // here.
        assertTrue(server.server().store.file(key).bytes.length == FeedFixture.PNG.length);
    }

    @Test
    public void tagThePhotoInTheEditorThenPost() throws Exception {
        new FeedFixture(server).user("13900000042");
        File photo = new File(RuntimeEnvironment.application.getCacheDir(), "edit.png");
        Files.write(photo.toPath(), FeedFixture.PNG);
        // Declares OpenGL ES 2.0 before the editor is built, as the editor needs it to start.
        android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000; // the phone's OpenGL ES 2.0, which the editor's GPUImageView needs
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.application
                .getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        Intent intent = new Intent(RuntimeEnvironment.application, EditImageActivity.class)
                .putExtra(EditImageActivity.URI, Uri.fromFile(photo));
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();

        // Tapping the image opens the tag input dialog; it is shown asynchronously, hence the
        // wait.
        editor.findViewById(R.id.image).performClick();
        TestServer.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog input = ShadowDialog.getLatestDialog();
        // Confirming with empty text must not add a tag; it only shows the input_tag toast.
        input.findViewById(R.id.confirm).performClick();
        assertTrue(Screens.toast(editor.getString(R.string.input_tag)));
        ((EditText) input.findViewById(R.id.content)).setText("深蹲");
        input.findViewById(R.id.confirm).performClick();
        // A child in the tags container means the tag was placed on the image.
        TestServer.until(() -> ((android.view.ViewGroup) editor.findViewById(R.id.tags)).getChildCount() > 0);
        editor.findViewById(R.id.done).performClick();

        final Intent[] next = new Intent[1];
        steps(() -> next[0] != null || (next[0] = shadowOf(editor).getNextStartedActivity()) != null);
        Intent post = next[0];
        assertEquals(PostFeedActivity.class.getName(), Screens.name(post));
        JSONObject image = new JSONArray(post.getStringExtra("DATA")).getJSONObject(0);
        assertEquals(photo.getPath(), image.getString("file"));
        // The tags value is turned into a string before parsing, so this works whether the editor
        // stored a JSON string or a nested array.
        assertEquals("深蹲", new JSONArray(image.get("tags").toString()).getJSONObject(0).getString("name"));
    }

    @Test
    public void pickATagBySearchForThePost() throws Exception {
        new FeedFixture(server).user("13900000043");
        File photo = new File(RuntimeEnvironment.application.getCacheDir(), "tag.png");
        Files.write(photo.toPath(), FeedFixture.PNG);
        JSONArray data = new JSONArray().put(new JSONObject().put("file", photo.getPath()).put("tags", "[]"));
        PostFeedActivity post = Robolectric.buildActivity(PostFeedActivity.class,
                new Intent(RuntimeEnvironment.application, PostFeedActivity.class).putExtra("DATA", data.toString())).setup().get();
        AdapterView<?> tagList = (AdapterView<?>) post.findViewById(R.id.tagListView);
        // The last cell of the tag list is the add-tag cell. Its view is built directly from the
        // adapter, detached from the list, and its add button is clicked.
        tagList.getAdapter().getView(tagList.getAdapter().getCount() - 1, null, tagList).findViewById(R.id.addTagImg).performClick();
        Intent pick = Screens.next(post);
        AddTagActivity addTag = Robolectric.buildActivity(AddTagActivity.class, pick).setup().get();

        EditText search = (EditText) addTag.findViewById(R.id.searchEt);
        // Pressing Enter with an empty search field must only show the toast asking for a keyword.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(Screens.toast("请输入搜索关键字"));
        search.setText("燃脂");
        AdapterView<?> found = (AdapterView<?>) addTag.findViewById(R.id.listView);
        // Typing starts the search; wait until the list offers an entry to add the typed text as a
        // tag.
        TestServer.until(() -> Screens.texts(found).contains("添加标签:燃脂"));
        // Position 1 is clicked with no view; the activity is expected to set its result and
        // finish.
        found.performItemClick(null, 1, 1);
        assertTrue(addTag.isFinishing());

        // Robolectric does not route results between activities built separately, so the add-tag
        // result is delivered to the post screen by hand.
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, shadowOf(addTag).getResultIntent());
        assertTrue(Screens.texts(tagList).contains("燃脂"));
    }

    /**
     * Runs the main looper in bounded steps until the condition holds or 15 s pass: the progress
     * dialog's endless animation posts its next frame at the same clock time when a frame takes
     * longer than its 10 ms on this host, so an idle to a later time never ends; here the clock
     * moves on by 50 ms after at most 200 tasks.
     */
    static void steps(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline, because the Robolectric clock is moved forward by the loop itself.
        long deadline = System.currentTimeMillis() + 15_000;
        org.robolectric.shadows.ShadowLooper main = shadowOf(android.os.Looper.getMainLooper());
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Advancing first makes delayed tasks due; 15 s of wall time can move the fake clock
            // by up to about 15,000 / 20 × 50 ms.
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(50));
            // The cap of 200 tasks stops a task that keeps reposting itself at the same time from
            // trapping the loop.
            for (int i = 0; i < 200 && !main.isIdle(); i++) {
                main.runOneTask();
            }
            // Gives background threads, such as network calls, real time to finish and post their
            // callbacks.
            Thread.sleep(20);
        }
    }
}
