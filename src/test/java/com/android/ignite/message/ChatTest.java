/*
 * Tests private and group chat end to end. Users are created and logged in through Chats. One user
 * writes from a profile's chat button, and the other finds the conversation in the message tab of
 * the main screen and answers. The user is switched by logging in again through the API between
 * screens, so each newly built activity acts for whoever holds the session when it loads. Image
 * sending goes through a gallery result and the stub store, while the adapter test builds a
 * message by hand with no server. Most lookups poll through TestServer.until, because lists fill
 * only after network answers.
 */
package com.android.ignite.message;

import static com.android.ignite.message.Chats.texts;
import static com.android.ignite.message.Chats.waitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.android.ignite.R;
import com.android.ignite.adapter.ChatMessageAdapter;
import com.android.ignite.model.entity.ChatGroupEntity;
import com.android.ignite.model.entity.ResponseChatMsgs;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.ChatActivity;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.ui.fragment.PrivateChatFragment;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.Store;

/** Chat: with a user from his profile, the chat list of the message tab, images, leaving a group. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Thin delegates to Chats, so the tests can call these steps without the class prefix.
     */
    private static Intent next(Activity a) throws InterruptedException {
        return Chats.next(a);
    }

    private static ChatActivity chatFromProfile(int uid) throws InterruptedException {
        return Chats.chatFromProfile(uid);
    }

    private static void say(ChatActivity chat, String text) {
        Chats.say(chat, text);
    }

    /**
     * Opens the message tab, then scans its child fragments for the private chat list. If several
     * match, the last one wins; if none matches, the assert fails. The list view is looked up in
     * that fragment's root view.
     */
    private static ListView chatList(FragmentMainActivity host) throws InterruptedException {
        PrivateChatFragment chats = null;
        for (android.support.v4.app.Fragment f : Chats.messageTab(host).getChildFragmentManager().getFragments()) {
            if (f instanceof PrivateChatFragment) {
                chats = (PrivateChatFragment) f;
            }
        }
        assertNotNull(chats);
        return (ListView) chats.getView().findViewById(R.id.listView);
    }

    @Test
    public void chatWithAUserFromHisProfileAndAnswerInTheMessageTab() throws Exception {
        // Chats.user leaves each new user logged in, so the second user is the one who opens the
        // first user's profile below.
        int a = Chats.user(server, "13900000001", "阿安");
        Chats.user(server, "13900000002", "小波");

        // B opens A's profile, taps chat and writes
        ChatActivity chat = chatFromProfile(a);
        say(chat, "周末一起跑步吗");
        ListView lines = chat.findViewById(R.id.listView);
        assertNotNull(waitRow(lines, "周末一起跑步吗"));

        // A sees the chat in the message tab, unread, opens it and answers
        Chats.login("13900000001");
        FragmentMainActivity host = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        ListView groups = chatList(host);
        View row = waitRow(groups, "小波");
        assertTrue(texts(row).contains("周末一起跑步吗"));
        // Among the row's visible texts is the unread count 1, for the single message written so
        // far.
        assertTrue(texts(row).contains("1"));
        // Clicking the row starts the chat screen; its intent carries the group entity, whose
        // title is the writer's nickname.
        groups.performItemClick(row, groups.getPositionForView(row), 0);
        Intent open = next(host);
        assertEquals("小波", ((ChatGroupEntity) open.getSerializableExtra("CHAT_GROUP")).group_title);
        ChatActivity answer = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ListView answerLines = answer.findViewById(R.id.listView);
        assertNotNull(waitRow(answerLines, "周末一起跑步吗"));
        say(answer, "好啊，早上七点");
        assertNotNull(waitRow(answerLines, "好啊，早上七点"));

        // B's chat screen shows the answer
        Chats.login("13900000002");
        ChatActivity again = chatFromProfile(a);
        ListView againLines = again.findViewById(R.id.listView);
        assertNotNull(waitRow(againLines, "好啊，早上七点"));
        // Plain row instead of waitRow: waitRow has just laid out this list, so the earlier
        // message is already one of its children.
        assertNotNull(row(againLines, "周末一起跑步吗"));
    }

    private static View row(ListView list, String text) {
        return Chats.row(list, text);
    }

    @Test
    public void aPhotoIsUploadedAndSentAsAnImageMessage() throws Exception {
        int a = Chats.user(server, "13900000001", "阿安");
        Chats.user(server, "13900000002", "小波");
        ChatActivity chat = chatFromProfile(a);

        // The picture is a real JPEG file of 40 by 30 pixels in the cache directory, so the upload
        // has actual bytes to send.
        File photo = new File(RuntimeEnvironment.application.getCacheDir(), "run.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        chat.findViewById(R.id.photo_layout).performClick();
        Intent gallery = next(chat);
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(photo.getAbsolutePath());
        // Hands the path back to the chat screen as the gallery's result, in a string list under
        // DATA, as though one image had been picked.
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("DATA", picked));

        // the message gets its server id once the upload and the send are done
        ListView lines = chat.findViewById(R.id.listView);
        final ResponseChatMsgs.ChatMsgEntity[] sent = new ResponseChatMsgs.ChatMsgEntity[1];
        // Polls the last adapter item. It counts as sent only once it is of type 2 and has a
        // non-empty server id, which is set after both the upload and the send.
        assertTrue(TestServer.until(() -> {
            sent[0] = (ResponseChatMsgs.ChatMsgEntity) lines.getAdapter().getItem(lines.getAdapter().getCount() - 1);
            return sent[0].type == 2 && sent[0].id != null && !sent[0].id.isEmpty();
        }));
        // The message content's file_key leads to the uploaded file in the stub store; that file
        // must be typed chat and hold bytes.
        Store.StoredFile file = server.server().store.file((String) sent[0].content.map.get("file_key"));
        assertNotNull(file);
        assertEquals("chat", file.type);
        assertNotNull(file.bytes);

        // A's chat list names it as a picture
        Chats.login("13900000001");
        FragmentMainActivity host = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        // In the receiver's chat list, the preview of an image message is the picture label, not
        // any file content.
        assertTrue(texts(waitRow(chatList(host), "小波")).contains("[图片]"));
    }

    @Test
    public void aGroupIsLeftByALongPress() throws Exception {
        // No chat is written and only one user exists, yet the group row is expected in the list.
        Chats.user(server, "13900000001", "阿安");
        FragmentMainActivity host = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        ListView groups = chatList(host);
        View row = waitRow(groups, "Ignite新手交流群");
        // Invokes the list's long-click listener directly with the row and its position. The
        // listener opens a confirm dialog, and its yes button leaves the group.
        groups.getOnItemLongClickListener().onItemLongClick(groups, row, groups.getPositionForView(row), 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.yes).performClick();
        // The adapter count includes header and footer views, so the group list is empty once the
        // count equals their sum.
        assertTrue(TestServer.until(() -> groups.getAdapter().getCount() == groups.getHeaderViewsCount() + groups.getFooterViewsCount()));

        // the server keeps it so: a new start lists no group
        FragmentMainActivity later = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        ListView again = chatList(later);
        // The empty view is not inside the list, so it is found through the list's parent.
        View empty = ((View) again.getParent()).findViewById(R.id.ll_empty);
        assertTrue(TestServer.until(() -> empty.getVisibility() == View.VISIBLE));
        assertNull(Chats.row(again, "Ignite新手交流群"));
    }

    @Test
    public void aMessageOfAnUnknownTypeWithoutContentShowsAsAnEmptyTextLine() throws Exception {
        // A bare Activity is enough as the adapter's context; no server is involved.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ResponseChatMsgs reply = new ResponseChatMsgs();
        ResponseChatMsgs.ChatMsgEntity msg = reply.new ChatMsgEntity();
        // Type 3 is a value the adapter does not show as-is, and no content is set.
        msg.type = 3;
        msg.created_time = "2026-01-01 10:00:00";
        msg.user = reply.new ChatUserEntity();
        msg.user.uid = "90001";
        ArrayList<ResponseChatMsgs.ChatMsgEntity> msgs = new ArrayList<ResponseChatMsgs.ChatMsgEntity>();
        msgs.add(msg);
        ChatMessageAdapter adapter = new ChatMessageAdapter(screen, msgs, new Handler());
        View row = adapter.getView(0, null, new ListView(screen));
        assertEquals("", ((TextView) row.findViewById(R.id.tv_msg)).getText().toString());
        // Rendering rewrites the message's type to 1, so the unknown message ends as a text line
        // with empty text.
        assertEquals(1, msg.type);
    }

    @Test
    public void blankTextIsNotSent() throws Exception {
        int a = Chats.user(server, "13900000001", "阿安");
        Chats.user(server, "13900000002", "小波");
        ChatActivity chat = chatFromProfile(a);
        // Only spaces: the screen refuses with a toast and adds no line, so the adapter count
        // stays 0.
        say(chat, "   ");
        assertTrue(TestServer.until(() -> ShadowToast.showedToast("请输入聊天内容")));
        ListView lines = chat.findViewById(R.id.listView);
        assertEquals(0, lines.getAdapter().getCount());
    }
}
