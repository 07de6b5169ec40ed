package com.android.ignite.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import org.robolectric.shadows.ShadowToast;

/** What a job test does on a screen: type, tap, wait for the next screen or a toast. */
public class Screens {

    protected Screens() {
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Runs the looper until the screen starts another one; null when none comes within the wait of TestServer.until. */
    public static Intent next(Activity a) throws InterruptedException {
        final Intent[] next = new Intent[1];
        TestServer.until(() -> next[0] != null || (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the looper until a toast with that text has been shown. */
    public static boolean toast(String text) throws InterruptedException {
        return TestServer.until(() -> ShadowToast.showedToast(text));
    }

    public static String name(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
