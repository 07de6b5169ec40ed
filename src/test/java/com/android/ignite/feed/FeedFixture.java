/*
 * Acts as the various users in feed tests against a TestServer: sign up or log in by mobile with
 * one shared password, post a photo feed, follow someone. post stores a tiny PNG in the stub
 * server's store under a key issued for the logged-in user. It then creates the feed through the
 * app's own HTTP client, so whichever user signed up or logged in last is the author.
 */
package com.android.ignite.feed;

import com.android.ignite.account.AccountApi;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.testing.TestServer;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.UserSession;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import stubserver.Store;

/** Other users' doings in the feed tests: sign up, log in, post a photo (the file as uploaded). */
class FeedFixture {

    /** a 1x1 PNG */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    final TestServer server;

    FeedFixture(TestServer server) {
        this.server = server;
    }

    /** A new user, logged in. */
    int user(String mobile) throws Exception {
        // Every fixture user gets the same password, which login relies on to log one back in
        // later.
        return server.signUp(mobile, "secret1");
    }

    void login(String mobile) throws Exception {
        AccountApi.loginWithPassword(mobile, "secret1");
    }

    /** The logged-in user posts a photo with the text and tags (through the app's HTTP client); the new feed's id. */
    int post(String text, String... tags) throws Exception {
        Store store = server.server().store;
        // The file key is issued for UserSession's current user, so someone must be logged in
        // before post is called.
        Store.StoredFile f = store.newFileKey("feed", UserSession.getUserId());
        store.putFile(f.key, PNG, "h" + f.key, "image/png");
        // The width and height of 1 match the single-pixel PNG.
        JSONObject image = new JSONObject().put("key", f.key).put("width", 1).put("height", 1);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("images", new JSONArray().put(image).toString());
        params.put("text", text);
        // Tags go as a JSON array string, so passing no tags sends an empty array.
        params.put("tags", new JSONArray(java.util.Arrays.asList(tags)).toString());
        JSONObject reply = HttpClientUtil.post(ApiUrls.getUrlFeedCreate(), params).getBody();
        return reply.getJSONObject("data").getInt("id");
    }

    /** The logged-in user follows uid. */
    void follow(int uid) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("target_id", uid);
        // Follows as whoever is logged in; target_id is the user to be followed.
        HttpClientUtil.post(ApiUrls.getCreateFriendshipUrl(), params);
    }
}
