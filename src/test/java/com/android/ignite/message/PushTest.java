/*
 * Feeds push-service broadcasts straight into PushReceiver and checks both ends. A client-id
 * broadcast must be saved in preferences and bound with the stub server. A payload broadcast must
 * post a notification whose pending intent opens the screen named by the payload's type. Pushes
 * the server sent are read from its record through Messages.pushes and replayed as payloads, so
 * both what the server sends and what the app makes of it are covered. Notifications are read from
 * the shadow NotificationManager and matched by their text.
 */
package com.android.ignite.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.android.ignite.api2.UserApi;
import com.android.ignite.model.bo.message.NoticeManager;
import com.android.ignite.receiver.PushReceiver;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.profile.UsersListActivity;
import com.android.ignite.ui.fragment.MessageCenterFragment;
import com.android.ignite.utils.PrefUtils;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.Messages;

/** Push: the Getui client id is bound with the server; a push payload becomes a notification opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public TestServer server = new TestServer();

    private final Context app = RuntimeEnvironment.application;

    /**
     * What the Getui service broadcasts to the app's receiver: action 10001 (payload) or 10002 (client
     * id), handed to the manifest's PushReceiver as the system hands a broadcast to it.
     */
    private void getui(Bundle extras) throws InterruptedException {
        // The component is set to PushReceiver, and onReceive is called directly on a new receiver
        // instead of through a broadcast.
        Intent intent = new Intent().setClass(app, PushReceiver.class).putExtras(extras);
        new PushReceiver().onReceive(app, intent);
        TestServer.until(() -> true);
    }

    private void clientId(String cid) throws InterruptedException {
        Bundle b = new Bundle();
        b.putInt("action", 10002);
        b.putString("clientid", cid);
        getui(b);
    }

    private void payload(String json) throws InterruptedException {
        Bundle b = new Bundle();
        b.putInt("action", 10001);
        // The payload travels as UTF-8 bytes under payload; taskid and messageid are fixed values.
        b.putByteArray("payload", json.getBytes(StandardCharsets.UTF_8));
        b.putString("taskid", "t1");
        b.putString("messageid", "m1");
        getui(b);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The notification showing the text (null: none). */
    private Notification notification(String text) {
        for (Notification n : notifications()) {
            // The test matches on the body text; a notification with no text never matches,
            // because equals on null is false.
            if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                return n;
            }
        }
        return null;
    }

    /** The screen a notification opens. */
    private static Intent opens(Notification n) {
        // The content intent is a PendingIntent; its shadow keeps the intent it was created from.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** Waits for the server's next push to the client id. */
    private String nextPush(String cid) throws InterruptedException {
        final String[] push = new String[1];
        // Once a push is held, each later poll returns true; until then the first recorded push
        // for the client id is taken as soon as there is one.
        TestServer.until(() -> {
            if (push[0] != null) {
                return true;
            }
            List<String> pushes = Messages.pushes(server.server(), cid);
            return !pushes.isEmpty() && (push[0] = pushes.get(0)) != null;
        });
        return push[0];
    }

    @Test
    public void theBoundClientGetsPushesThatOpenTheirScreens() throws Exception {
        int a = Chats.user(server, "13900000001", "阿安");
        clientId("cid-a");
        // The client id is stored in preferences under getuiclientid.
        assertEquals("cid-a", PrefUtils.getFromPrefs(app, "getuiclientid", ""));

        // B follows A: A's phone gets a "fans" push, which opens A's fans
        Chats.user(server, "13900000002", "小波");
        UserApi.followUser(a);
        String fans = nextPush("cid-a");
        assertTrue(fans.contains("小波 关注了你"));
        // The fans payload is replayed with the followed user logged in.
        Chats.login("13900000001");
        payload(fans);
        Intent users = opens(notification("小波 关注了你"));
        assertEquals(UsersListActivity.class.getName(), users.getComponent().getClassName());
        // The fans screen gets the followed user's id and type 200.
        assertEquals(a, users.getIntExtra("ID", 0));
        assertEquals(200, users.getIntExtra("TYPE", 0));

        // a chat message to A: the push opens the tab host on the message tab
        Chats.login("13900000002");
        Chats.say(Chats.chatFromProfile(a), "在吗");
        String chat = nextPush("cid-a");
        Chats.login("13900000001");
        payload(chat);
        Intent main = opens(notification("小波: 在吗"));
        assertEquals(FragmentMainActivity.class.getName(), main.getComponent().getClassName());
        FragmentMainActivity host = Robolectric.buildActivity(FragmentMainActivity.class, main).setup().get();
        // The host reaches the message center tab only after setup, so the test waits for it
        // before checking.
        TestServer.until(() -> host.currentDisplayFragment instanceof MessageCenterFragment);
        assertTrue(host.currentDisplayFragment instanceof MessageCenterFragment);
    }

    @Test
    public void aMessageListPushMarksNewNoticesAndBadPayloadsPostNothing() throws Exception {
        Chats.user(server, "13900000001", "阿安");
        // A message_list push adds one new message to the counts, and its notification opens the
        // main screen with tab index 3 and inner index 1.
        payload("{\"title\":\"\",\"message\":\"你有新消息\",\"data\":{\"type\":\"message_list\",\"data\":\"\"}}");
        assertEquals(1, NoticeManager.getNoticeManager().getNewMessage());
        Intent main = opens(notifications().get(0));
        assertEquals(3, main.getIntExtra("MAIN_TAB_INDEX", 0));
        assertEquals(1, main.getIntExtra("INDEX", 0));

        // no data object, a feed id that is no number, a chat whose data is no JSON: no notification
        payload("{\"title\":\"t\",\"message\":\"m\"}");
        payload("{\"message\":\"m\",\"data\":{\"type\":\"feed\",\"data\":\"abc\"}}");
        payload("{\"message\":\"m\",\"data\":{\"type\":\"chat\",\"data\":\"oops\"}}");
        assertEquals(1, notifications().size());
    }
}
