/*
 * Exercises posting an 8 second video from the post screen, both the upload and the preview
 * player. postScreen writes a 2,000,000 byte clip, registers its duration with the shadow media
 * player and opens PostVideoActivity with the extras that the gallery page would pass. The posting
 * test runs the looper with PublishFeedTest.steps until the next screen starts. It then reads the
 * user's feed back through the app's HTTP client and compares the stored upload byte for byte. The
 * preview test starts playback and pauses it.
 */
package com.android.ignite.feed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.android.ignite.R;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.testing.Screens;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.customView.VideoPlayTextureView;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.PostVideoActivity;
import com.android.ignite.ui.activity.PostVideoPreviewActivity;
import com.android.ignite.utils.ApiUrls;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A video from the gallery is previewed, uploaded and posted as a video feed. */
@RunWith(RobolectricTestRunner.class)
public class PostVideoTest {

    @Rule
    public TestServer server = new TestServer();

    /** over the SDK's 512 KB putThreshold: sent by the resumable upload (mkblk, bput, mkfile) */
    private final byte[] bytes = new byte[2_000_000];

    /** The post screen of an 8 s clip, as the gallery page (PhotoFragment) hands a picked video on. */
    private PostVideoActivity postScreen() throws Exception {
        File video = new File(RuntimeEnvironment.application.getCacheDir(), "clip.mp4");
        // Filling with a nonzero byte makes the upload comparison meaningful: a truncated or
        // zeroed upload would not match.
        Arrays.fill(bytes, (byte) 7);
        Files.write(video.toPath(), bytes);
        // the host's part: the phone's player knows the clip (8 s)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(8000, 0));

        Intent intent = new Intent(RuntimeEnvironment.application, PostVideoActivity.class);
        intent.putExtra("path", video.getPath());
        // totalTime is in seconds, matching the 8000 ms registered with the shadow player; the
        // server is later expected to store 8.
        intent.putExtra("totalTime", 8);
        intent.putExtra("width", 640);
        intent.putExtra("height", 360);
        return Robolectric.buildActivity(PostVideoActivity.class, intent).setup().get();
    }

    @Test
    public void postAVideo() throws Exception {
        int me = new FeedFixture(server).user("13900000061");
        PostVideoActivity post = postScreen();
        ((EditText) post.findViewById(R.id.contentEt)).setText("深蹲教学");
        post.findViewById(R.id.post).performClick();

        final Intent[] next = new Intent[1];
        // The condition stores the intent on first sight, because getNextStartedActivity removes
        // it from the shadow's queue and a second call would return null.
        PublishFeedTest.steps(() -> next[0] != null || (next[0] = shadowOf(post).getNextStartedActivity()) != null);
        assertEquals(FragmentMainActivity.class.getName(), next[0].getComponent().getClassName());
        // 202 is the same FEED_TYPE value that PublishFeedTest expects after a photo post.
        assertEquals(202, next[0].getIntExtra("FEED_TYPE", 0));

        Map<String, Object> p = new HashMap<String, Object>();
        p.put("uid", me);
        // Reads the feed through the app's own client, so it goes through the same test server
        // that received the post; the newest feed is taken to be at index 0.
        JSONObject list = HttpClientUtil.get(ApiUrls.getUserFeedsUrl(), p).getBody().getJSONObject("data");
        JSONObject feed = list.getJSONArray("data").getJSONObject(0).getJSONObject("feed");
        assertEquals("深蹲教学", feed.getJSONObject("content").getString("text"));
        String key = feed.getJSONObject("content").getJSONArray("videos").getJSONObject(0).getString("key");
        assertArrayEquals(bytes, server.server().store.file(key).bytes);
        // The duration stored with the file comes from the totalTime extra.
        assertEquals(8, server.server().store.file(key).videoTime);
    }

    @Test
    public void previewTheVideoThenPause() throws Exception {
        new FeedFixture(server).user("13900000062");
        PostVideoActivity post = postScreen();
        post.findViewById(R.id.videoView).performClick();
        // The click on the video view is expected to start the previewer, whose intent is then
        // used to build it.
        PostVideoPreviewActivity preview = Robolectric.buildActivity(PostVideoPreviewActivity.class, Screens.next(post)).setup().get();
        VideoPlayTextureView player = (VideoPlayTextureView) preview.findViewById(R.id.textureView);
        // until returns whether the condition came true in time, so assertTrue fails if playback
        // never starts.
        assertTrue(TestServer.until(player::isPlaying));
        assertTrue(preview.findViewById(R.id.seekBar).isEnabled());

        // Tapping the play image while playing pauses the player and shows the play icon again.
        preview.findViewById(R.id.playImg).performClick();
        assertFalse(player.getMediaPlayer().isPlaying());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.playImg).getVisibility());
    }
}
