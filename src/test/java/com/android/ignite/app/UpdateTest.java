/*
 * Robolectric tests for the update flow, run against a TestServer rule. A test publishes a release
 * through the server store's releaseVersion, lets SplashActivity or the settings' check-update
 * button start UpdateActivity, then presses its buttons and reads the next launched intent through
 * OpenAppTest.next. They cover a download handed to the installer, postponing versus ignoring a
 * version, the "already latest" toast and a forced update that back cannot leave, and retrying
 * after a failed download. guideSeen stores hasShowNav=true before every test, so each splash
 * launch starts from the same preference.
 */
package com.android.ignite.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.android.ignite.R;
import com.android.ignite.model.entity.UpdateEntity;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.SplashActivity;
import com.android.ignite.ui.activity.UpdateActivity;
import com.android.ignite.ui.activity.profile.SettingActivity;
import com.android.ignite.utils.ConfigPrefs;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Checking for and installing an update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * JUnit applies this rule around each test; server().store is where the tests publish
     * releases.
     */
    @Rule
    public TestServer server = new TestServer();

    @Before
    public void guideSeen() {
        ConfigPrefs.put(RuntimeEnvironment.getApplication(), "hasShowNav", true);
    }

    /**
     * Returns the target class name, or null when nothing was started, so assertions compare plain
     * names.
     */
    private static String screen(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void aNewVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Publishing a release before the splash starts is what makes the splash offer an update.
        server.server().store.releaseVersion("2", 2, "1.1", "课程搜索更快了", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent ask = OpenAppTest.next(splash);
        assertEquals(UpdateActivity.class.getName(), screen(ask));

        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, ask).setup().get();
        TextView title = update.findViewById(R.id.title);
        assertEquals("发现新版本1.1", title.getText().toString());
        assertEquals("课程搜索更快了", ((TextView) update.findViewById(R.id.content)).getText().toString());
        // Confirming starts the download; the installer intent is checked next.
        update.findViewById(R.id.sureButton).performClick();

        Intent install = OpenAppTest.next(update);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // a phone hands this file:// URI to the installer only from an app that targets below 24
        assertEquals("file", install.getData().getScheme());
        assertTrue(update.getApplicationInfo().targetSdkVersion < android.os.Build.VERSION_CODES.N);
        // the file the server serves for the version's download_url
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/ignite-1.0.apk")),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // Waits until the title reports 100%; after that the confirm button is hidden and the
        // cancel button shown.
        assertTrue(TestServer.until(() -> title.getText().toString().endsWith("100%")));
        assertEquals(View.GONE, update.findViewById(R.id.sureButton).getVisibility());
        assertEquals(View.VISIBLE, update.findViewById(R.id.cancelButton).getVisibility());
    }

    @Test
    public void laterAsksAgainAtTheNextStartNeverDoesNot() throws Exception {
        server.server().store.releaseVersion("2", 2, "1.1", "课程搜索更快了", false);
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent ask = OpenAppTest.next(first);
        UpdateActivity later = Robolectric.buildActivity(UpdateActivity.class, ask).setup().get();
        // "Later" finishes the screen. Its result code is then fed back to the first splash, which
        // moves on to the main screen.
        later.findViewById(R.id.cancelButton).performClick();
        assertTrue(later.isFinishing());
        shadowOf(first).receiveResult(ask, shadowOf(later).getResultCode(), null);
        assertEquals(FragmentMainActivity.class.getName(), screen(OpenAppTest.next(first)));

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // "Later" leaves nothing behind, so the next start offers the same version again.
        Intent askAgain = OpenAppTest.next(second);
        assertEquals(UpdateActivity.class.getName(), screen(askAgain));
        UpdateActivity never = Robolectric.buildActivity(UpdateActivity.class, askAgain).setup().get();
        never.findViewById(R.id.neverButton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(never).getResultCode());
        // "Never" stores the version value 2 under ignored_version in the "update" preferences and
        // returns RESULT_CANCELED.
        assertEquals(2, never.getSharedPreferences("update", Context.MODE_PRIVATE).getInt("ignored_version", 0));
        shadowOf(second).receiveResult(askAgain, Activity.RESULT_CANCELED, null);
        assertEquals(FragmentMainActivity.class.getName(), screen(OpenAppTest.next(second)));

        SplashActivity third = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With the version ignored, the third start goes straight to the main screen.
        assertEquals(FragmentMainActivity.class.getName(), screen(OpenAppTest.next(third)));
    }

    @Test
    public void theSettingsSayCurrentOrOpenAForcedUpdateThatCannotBeLeft() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.checkUpdate).performClick();
        // Before any release is published, checking from settings only shows the toast and opens
        // nothing.
        assertTrue(TestServer.until(() -> "当前版本已是最新版".equals(ShadowToast.getTextOfLatestToast())));

        // The forced release is published mid-test, so the second click now opens UpdateActivity.
        server.server().store.releaseVersion("2", 3, "2.0", "必须升级", true);
        settings.findViewById(R.id.checkUpdate).performClick();
        Intent ask = OpenAppTest.next(settings);
        assertEquals(UpdateActivity.class.getName(), screen(ask));
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, ask).setup().get();
        update.findViewById(R.id.sureButton).performClick();
        // During a forced download all three buttons are hidden and back does not finish the
        // screen, so the user cannot leave it.
        assertEquals(View.GONE, update.findViewById(R.id.sureButton).getVisibility());
        assertEquals(View.GONE, update.findViewById(R.id.cancelButton).getVisibility());
        assertEquals(View.GONE, update.findViewById(R.id.neverButton).getVisibility());
        update.onBackPressed();
        assertFalse(update.isFinishing());
        assertEquals(Intent.ACTION_VIEW, OpenAppTest.next(update).getAction()); // the download still ends at the installer
    }

    @Test
    public void aForcedUpdateWhoseDownloadFailsCanBeTriedAgain() throws Exception {
        server.server().store.releaseVersion("2", 3, "2.0", "必须升级", true);
        Intent ask = OpenAppTest.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        UpdateEntity.VersionEntity version = (UpdateEntity.VersionEntity) ask.getSerializableExtra("versionEntity");
        // Port 0 binds a free port, and leaving the try block closes it again, giving a port that
        // most likely has no listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            version.download_url = "http://localhost:" + closed.getLocalPort() + "/ignite.apk"; // nothing answers there
        }
        // The edited version entity replaces the extra, so the activity downloads from the dead
        // URL.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, ask.putExtra("versionEntity", version))
                .setup().get();
        update.findViewById(R.id.sureButton).performClick();
        // A failed download brings the confirm button back so the user can retry, and the title
        // shows the failure message.
        assertTrue(TestServer.until(() -> update.findViewById(R.id.sureButton).getVisibility() == View.VISIBLE));
        assertEquals("更新包下载失败", ((TextView) update.findViewById(R.id.title)).getText().toString());
    }
}
