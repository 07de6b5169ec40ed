/*
 * Checks under Robolectric what the Application sets up at start: the database tables and image
 * folders, FeedDao storing and reading rows through DbManager, and UserSession keeping the user
 * and token in storage so they come back once the in-memory copy is gone.
 */
package com.android.ignite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import com.android.ignite.framework.db.DbManager;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.model.dao.feed.FeedDao;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.UserSession;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application's start, the local database and the kept session. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationMakesItsDatabaseAndFolders() throws Exception {
        // Robolectric creates the app's Application class before each test, so the database and
        // folders checked below exist without any setup here.
        assertTrue(RuntimeEnvironment.getApplication() instanceof IgniteApplication);
        Set<String> tables = new HashSet<>();
        // sqlite_master lists the schema, and its rows of type 'table' give the table names.
        Cursor c = DbManager.queryRows("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        assertTrue(tables.toString(), tables.containsAll(java.util.Arrays.asList("ran_food", "ran_feed", "ran_message")));
        assertTrue(Config.getBaseFeedImagePath().isDirectory());
        assertTrue(Config.getBaseAvatarImagePath().isDirectory());
        assertTrue(Config.getScreenWidth() > 0);
    }

    /**
     * Builds one feed's JSON: its id, a user with uid 5 and nickname Ann, and content holding the
     * text and an empty tags array.
     */
    private static String feed(int id, String text) throws Exception {
        return new JSONObject().put("id", id).put("user", new JSONObject().put("uid", 5).put("nickname", "Ann"))
                .put("content", new JSONObject().put("text", text).put("tags", new JSONArray())).toString();
    }

    @Test
    public void feedDaoWritesAndReadsBackThroughDbManager() throws Exception {
        // Each row is an array of id, feed JSON, time text and an empty string; feed 12 has the
        // later time.
        JSONArray rows = new JSONArray()
                .put(new JSONArray().put(11).put(feed(11, "old")).put("2026-01-01 10:00:00").put(""))
                .put(new JSONArray().put(12).put(feed(12, "new")).put("2026-01-02 10:00:00").put(""));
        FeedDao.insert(rows, 1, 5);
        FeedDao.insert(rows, 1, 5); // replaced, not doubled
        ArrayList<Feed> feeds = FeedDao.select(5, 1);
        assertEquals(2, feeds.size());
        // Feed 12, with the later time and the higher id, is expected first.
        assertEquals(12, feeds.get(0).getFeed_id());
        FeedDao.delete(12);
        assertEquals(1, FeedDao.select(5, 1).size());
        // A 6 in place of the 5 finds nothing, so the inserted rows are kept apart by that value.
        assertEquals(0, FeedDao.select(6, 1).size());
    }

    @Test
    public void userSessionKeepsAndRestoresTheUserAndToken() throws Exception {
        User user = new User();
        user.setUid(42);
        user.setNickname("Ann");
        Token token = new Token();
        token.setAccess_token("a42");
        token.setSecret_key("s42");
        user.setToken(token);
        UserSession.setUser(user);

        // a new process: the in-memory user is gone, the stored one comes back
        Field field = UserSession.class.getDeclaredField("user");
        field.setAccessible(true);
        // field.set(null, ...) clears the static field, so the getters below can only answer from
        // what setUser stored.
        field.set(null, null);
        assertEquals(42, UserSession.getUserId());
        assertEquals("Ann", UserSession.getUser().getNickname());
        assertEquals("a42", UserSession.getToken().getAccess_token());
        assertEquals("s42", UserSession.getToken().getSecret_key());

        UserSession.setUser(null); // log out
        // The in-memory copy is cleared again so that the checks read the stored state after
        // logout: no token and a user id of 0.
        field.set(null, null);
        assertNull(UserSession.getToken());
        assertEquals(0, UserSession.getUserId());
    }
}
