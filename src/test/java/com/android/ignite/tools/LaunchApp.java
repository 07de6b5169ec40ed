/*
 * Runs the app in Robolectric to look at it rather than to assert on it. It starts a StubServer,
 * points API_HOST at it, and takes the launcher intent from the package manager. Each activity is
 * built from the intent the previous one started, for at most five hops. settle idles the main
 * looper until a screen starts another. When NavigationActivity starts nothing, finishGuide pages
 * to its end and taps its first clickable text. Each screen's visible texts are printed. The last
 * screen's decor view is drawn into a bitmap and written as a PNG, with native graphics at a fixed
 * 360x640 dp xhdpi size.
 */
package com.android.ignite.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.PrefUtils;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubserver.StubServer;

/**
 * Starts the server stand-in, then the app as a phone does: the manifest's Application, then its
 * launcher activity, following the screens it opens by itself (the splash opens the guide on a
 * first start, the guide's last page opens the tab host); prints each screen's visible texts and
 * writes a screenshot of the last (-Dscreenshot=path, default target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        // The finally block stops the server even when a screen throws along the way.
        try {
            run(server);
        } finally {
            server.stop();
        }
    }

    private void run(StubServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.saveToPrefs(app, ApiUrls.API_HOST, server.baseUrl());
        System.out.println("server:      " + server.baseUrl());
        System.out.println("application: " + app.getClass().getName() + " (onCreate ran)");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Without a launcher activity there is nothing to start or draw, so the run ends after
        // printing why.
        if (launch == null) {
            System.out.println("activity:    none: the manifest declares no launcher activity");
            return;
        }
        Activity activity = null;
        Intent next = launch;
        // The hop cap stops screens that keep opening one another. When the loop ends, activity
        // holds the last screen built, which is never null here because the launch intent starts
        // at least one.
        for (int hop = 0; next != null && hop < 5; hop++) {
            // The screen's class is loaded by name from the intent's component. A class that is
            // not an Activity makes asSubclass throw.
            Class<? extends Activity> cls =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("activity:    " + cls.getName());
            activity = Robolectric.buildActivity(cls, next).setup().get();
            next = settle(activity);
            // The guide is matched by its simple class name, and only when settle saw it start
            // nothing on its own.
            if (next == null && cls.getSimpleName().equals("NavigationActivity")) {
                next = finishGuide(activity);
            }
            printTexts(activity.getWindow().getDecorView());
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out width and height; a zero size would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The default path is relative to the working directory of the test run.
        String file = System.getProperty("screenshot", "target/screenshot.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot:  " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** Lets the screen run (its requests answered, its timers due) until it opens another one. */
    private static Intent settle(Activity activity) throws InterruptedException {
        // 100 rounds give the looper up to 10 s of clock (100 rounds of 100 ms) and the network
        // about 5 s of real sleep.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component are taken off the list and skipped; polling goes on for
            // a screen that names its class.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The first-start guide: swipe to its last page and tap its button, as a user does. */
    private static Intent finishGuide(Activity guide) throws InterruptedException {
        android.support.v4.view.ViewPager pager = findFirst(guide.getWindow().getDecorView(),
                android.support.v4.view.ViewPager.class);
        if (pager != null && pager.getAdapter() != null) {
            // Passing false for smooth scroll jumps straight to the last page. The idle then runs
            // the page change that this posts.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View button = findClickableText(guide.getWindow().getDecorView());
        if (button != null) {
            System.out.println("  tap:  " + ((TextView) button).getText());
            button.performClick();
        }
        return settle(guide);
    }

    private static View findClickableText(View view) {
        // The search is depth first in child order, so the first shown, clickable TextView wins;
        // hidden views are never picked.
        if (view instanceof TextView && view.isShown() && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findClickableText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // Whole subtrees are skipped when hidden or with no visible rect, so off-screen content
        // prints nothing.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
