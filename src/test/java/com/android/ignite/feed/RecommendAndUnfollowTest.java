/*
 * Checks following from the recommended users page and unfollowing from a profile page, each
 * verified in the server's store. The follow test marks one user as an expert so that the user is
 * listed, then taps the first user row, found with FollowPeopleTest.row. The unfollow test sets up
 * an existing follow, waits until the profile shows one fan, taps the follow control and confirms
 * the dialog.
 */
package com.android.ignite.feed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import com.android.ignite.R;
import com.android.ignite.testing.Screens;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.feed.RecommendUsersListActivity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.ui.view.profile.UserItemView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Follow a recommended user; unfollow from a user's profile. */
@RunWith(RobolectricTestRunner.class)
public class RecommendAndUnfollowTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void followARecommendedUser() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        int other = fx.user("13900000061");
        server.server().store.user(other).isExpert = 1; // shown in the first group, 健身达人
        int me = fx.user("13900000062");

        RecommendUsersListActivity page = Robolectric.buildActivity(RecommendUsersListActivity.class).setup().get();
        View decor = page.getWindow().getDecorView();
        // The page loads asynchronously; the first UserItemView found is expected to be this
        // user's row.
        TestServer.until(() -> Screens.texts(decor).contains("139****0061"));
        UserItemView row = FollowPeopleTest.row(decor);
        assertTrue(Screens.texts(row).contains("139****0061"));
        row.findViewById(R.id.follow).performClick();
        TestServer.until(() -> server.server().store.follows(me, other));
        assertTrue(server.server().store.follows(me, other));
    }

    @Test
    public void unfollowFromTheProfile() throws Exception {
        FeedFixture fx = new FeedFixture(server);
        int coach = fx.user("13900000063");
        int me = fx.user("13900000064");
        // Called after me is created, so this is the follow the profile later undoes.
        fx.follow(coach);

        Intent intent = new Intent(RuntimeEnvironment.application, FollowProfileActivity.class);
        intent.putExtra(FollowProfileActivity.U_ID, coach);
        FollowProfileActivity profile = Robolectric.buildActivity(FollowProfileActivity.class, intent).setup().get();
        android.widget.TextView fans = profile.findViewById(R.id.fensiTv);
        // Waiting for a fan count of "1" ensures the profile has loaded its follow state, so the
        // tap acts as an unfollow.
        TestServer.until(() -> "1".equals(fans.getText().toString()));
        profile.findViewById(R.id.careLayout).performClick();
        // The unfollow asks for confirmation in a dialog, which may appear after the click
        // returns.
        TestServer.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming sends the unfollow; the store is then polled until the follow is gone.
        dialog.findViewById(R.id.yes).performClick();
        TestServer.until(() -> !server.server().store.follows(me, coach));
        assertFalse(server.server().store.follows(me, coach));
    }
}
