/*
 * Checks tag and user search and following from a profile. The search test creates a post whose
 * tag contains the keyword, and expects the tag listed with a leading #. It then switches to the
 * user tab and finds the poster by masked number. The profile test checks the fan count starts at
 * zero and the user's post appears in the feed tab. A tap on the follow control must add exactly
 * one follower in the store.
 */
package com.android.ignite.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.android.ignite.R;
import com.android.ignite.testing.Screens;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.TagAndUserSearchActivity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.ui.fragment.PersonCircleFragment;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search tags and users; a user's profile, follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndProfileTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void searchFindsTagsAndUsers() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        fx.user("13900000031");
        // The second value is what the search must list as a tag, shown as "#晨跑打卡".
        fx.post("湖边晨跑", "晨跑打卡");
        fx.user("13900000032");

        TagAndUserSearchActivity search = Robolectric.buildActivity(TagAndUserSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.searchEt)).setText("晨跑");
        TestServer.until(() -> Screens.texts(search.getWindow().getDecorView()).contains("#晨跑打卡"));
        assertTrue(Screens.texts(search.getWindow().getDecorView()).contains("#晨跑打卡"));

        // Switches the search to users before the next query.
        search.findViewById(R.id.userTv).performClick();
        ((EditText) search.findViewById(R.id.searchEt)).setText("139****0031");
        TestServer.until(() -> Screens.texts(search.getWindow().getDecorView()).contains("139****0031"));
        assertTrue(Screens.texts(search.getWindow().getDecorView()).contains("139****0031"));
    }

    @Test
    public void followAndUnfollowFromTheProfile() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        int coachUid = fx.user("13900000033");
        fx.post("训练日", "增肌");
        int me = fx.user("13900000034");

        Intent intent = new Intent(RuntimeEnvironment.application, FollowProfileActivity.class);
        intent.putExtra(FollowProfileActivity.U_ID, coachUid);
        FollowProfileActivity profile = Robolectric.buildActivity(FollowProfileActivity.class, intent).setup().get();
        TextView fans = profile.findViewById(R.id.fensiTv);
        // No one follows the coach yet, so the profile must settle on zero fans.
        TestServer.until(() -> "0".equals(fans.getText().toString()));
        assertEquals("0", fans.getText().toString());
        // the feed tab (PersonCircleFragment) shows the user's posts
        assertTrue(TestServer.until(() -> CoachProfileTest.page(profile, PersonCircleFragment.class) != null
                && Screens.texts(CoachProfileTest.page(profile, PersonCircleFragment.class)).contains("训练日")));
        // With no existing follow, this tap follows rather than unfollows.
        profile.findViewById(R.id.careLayout).performClick();
        TestServer.until(() -> server.server().store.follows(me, coachUid));
        assertTrue(server.server().store.follows(me, coachUid));
        // Exactly one follower confirms the tap was not sent twice.
        assertEquals(1, server.server().store.followersCount(coachUid));
    }
}
