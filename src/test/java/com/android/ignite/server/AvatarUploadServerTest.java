/*
 * Uploads an avatar end to end. It registers and logs in a user, writes a small PNG into the app's
 * cache directory and passes its path to FeedService.uploadFile. The upload's callback reports
 * either a key or a failure. Those replies come back on the main looper, so the test idles that
 * looper in a bounded loop until one outcome arrives. It then checks the bytes the server's store
 * holds under the key, saves the key as the avatar through a profile update, and reads it back
 * with getUser. Last, it downloads the 120x120 image URL that ApiUrls builds and compares it with
 * the upload.
 */
package com.android.ignite.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.ignite.account.AccountApi;
import com.android.ignite.api.feed.FeedService;
import com.android.ignite.api2.UserApi;
import com.android.ignite.callback.UploadCallback;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** An avatar upload through the app's upload path (file key, Qiniu form upload, profile update) and its image URL. */
@RunWith(RobolectricTestRunner.class)
public class AvatarUploadServerTest {

    /** a 1x1 PNG */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("ran", Context.MODE_PRIVATE).edit()
                .putString(ApiUrls.API_HOST, server.baseUrl()).commit();
        UserSession.setUser(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void avatarUploadIsStoredAndServedBack() throws Exception {
        int uid = AccountServerTest.register(server, AccountServerTest.MOBILE, "secret1");
        AccountApi.loginWithPassword(AccountServerTest.MOBILE, "secret1");
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        Files.write(image.toPath(), PNG);

        // One-element arrays let the anonymous callback hand its outcome back to this method,
        // since captured locals must be effectively final.
        final String[] key = new String[1];
        final boolean[] failed = new boolean[1];
        FeedService.uploadFile(image.getAbsolutePath(), "avatar", new UploadCallback() {
            @Override
            public void success(String result) {
                key[0] = result;
            }

            @Override
            public void fail() {
                failed[0] = true;
            }
        });
        // the key request and the Qiniu upload answer on the main looper
        for (int i = 0; i < 500 && key[0] == null && !failed[0]; i++) {
            // At most 500 rounds of idle plus a 20 ms sleep bound the wait to roughly ten seconds
            // of sleeping. The loop stops on whichever of success or failure comes first.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse("upload failed", failed[0]);
        assertNotNull("no upload result", key[0]);
        // The store must hold exactly the bytes written to the file, so any change to the image on
        // its way up fails here.
        assertArrayEquals(PNG, server.store.file(key[0]).bytes);

        UserSession.getUser().setAvatar(key[0]);
        UserApi.updateProfile(UserSession.getUser());
        // The avatar key comes back from a fresh getUser call, so it must have been saved on the
        // server, not only in the local session user.
        assertEquals(key[0], AccountApi.getUser(uid).getAvatar());

        // The assertion expects the sized image URL to serve the stored bytes unchanged.
        assertArrayEquals(PNG, read(new URL(ApiUrls.getImageUrl(key[0], 120, 120))));
    }

    /**
     * Reads the whole body into memory in 4096-byte chunks until read returns -1;
     * try-with-resources closes the stream even when a read throws.
     */
    static byte[] read(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        }
    }
}
