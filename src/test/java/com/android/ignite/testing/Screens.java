/*
 * Static helpers that act on Robolectric activities the way a user would. tap refuses views the
 * screen does not show. next and toast run the main looper through TestServer.until until a
 * started intent or a toast appears. reopen and crop pass intents and results between screens as
 * the system would. texts flattens a view tree, list rows included, for assertions. The class
 * holds no state; all it reads comes from the activity, its shadow or ShadowToast.
 */
package com.android.ignite.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;
import com.android.ignite.R;
import com.android.ignite.ui.activity.CropImageActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** What a job test does on a screen: type, tap, wait for the next screen or a toast. */
public class Screens {

    /**
     * The protected constructor leaves the class to be used through its static methods, while a
     * test class can still extend it.
     */
    protected Screens() {
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps a view as a user does: only one that the screen shows. */
    public static void tap(Activity a, int id) {
        // isShown is false when the view or any ancestor is not visible, so a button inside a
        // hidden layout fails here rather than taking a click no user could make.
        if (!a.findViewById(id).isShown()) {
            throw new AssertionError(a.getResources().getResourceEntryName(id) + " is not shown");
        }
        a.findViewById(id).performClick();
    }

    /** Whether a user sees the view's top as the screen stands: shown, and its top not scrolled out of the screen. */
    public static boolean onScreen(View v) {
        Rect seen = new Rect();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Example: a view placed at y=300 whose top 40 px are clipped by a scroll has a visible
        // rect starting at 340; the tops differ, so it counts as off screen.
        return v.isShown() && v.getGlobalVisibleRect(seen) && seen.top == at[1];
    }

    /** Runs the looper until the screen starts another one; null when none comes within the wait of TestServer.until. */
    public static Intent next(Activity a) throws InterruptedException {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity hands each started intent out once. The lambda therefore stores
        // the first one it gets and stops asking, or a later poll would lose it.
        TestServer.until(() -> next[0] != null || (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the looper until a toast with that text has been shown. */
    public static boolean toast(String text) throws InterruptedException {
        return TestServer.until(() -> ShadowToast.showedToast(text));
    }

    public static String name(Intent intent) {
        // A null intent gives a null name, so failure messages can print a screen that never
        // opened.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Hands a FLAG_ACTIVITY_CLEAR_TOP intent to the running screen it names, as a phone does: by the manifest's
     * launch mode, to that screen's onNewIntent, or (the standard mode) to a new screen made from the intent.
     */
    public static <T extends Activity> T reopen(ActivityController<T> running, Intent intent)
            throws PackageManager.NameNotFoundException {
        T screen = running.get();
        ActivityInfo info = screen.getPackageManager().getActivityInfo(screen.getComponentName(), 0);
        // Only the standard launch mode without FLAG_ACTIVITY_SINGLE_TOP builds a new instance;
        // any other launch mode, or that flag, goes to onNewIntent on the running screen.
        if (info.launchMode == ActivityInfo.LAUNCH_MULTIPLE && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
            // The old instance is taken down first, and callers must use the returned activity,
            // since the screen they held is destroyed.
            running.pause().stop().destroy();
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) screen.getClass();
            return Robolectric.buildActivity(type, intent).setup().get();
        }
        running.newIntent(intent);
        return screen;
    }

    /** Saves the crop that the screen started, on the crop screen, and hands that screen's result back to it; the cropped file. */
    public static String crop(Activity caller, Intent crop) throws InterruptedException {
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        tap(cropper, R.id.save);
        // Saving finishes the crop screen, possibly after work on the looper; the result code and
        // intent are read only once it is finishing.
        TestServer.until(cropper::isFinishing);
        ShadowActivity done = shadowOf(cropper);
        // A crop screen that did not return RESULT_OK fails with the screen it opened and its
        // latest toast, to show where the crop went.
        if (done.getResultCode() != Activity.RESULT_OK) {
            throw new AssertionError("the crop screen returned no picture; it opened " + name(done.getNextStartedActivity())
                    + ", said " + ShadowToast.getTextOfLatestToast());
        }
        // The result is delivered with the intent the caller started, so the caller's
        // onActivityResult sees its own request.
        shadowOf(caller).receiveResult(crop, done.getResultCode(), done.getResultIntent());
        return done.getResultIntent().getStringExtra(CropImageActivity.IMAGE_PATH);
    }

    /**
     * A photo as a phone's gallery holds one, written to the file: 200x200, as the crop screen crops no
     * 1x1 picture, and its crop stays small enough for one form upload.
     */
    public static File photo(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The texts shown in the view tree, list rows included (as their adapters make them). */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        // For a list, the adapter's rows are walked instead of its laid-out children. Each row is
        // built with no view to reuse, so rows outside the visible area are included.
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            Adapter a = list.getAdapter();
            // A list with no adapter adds nothing.
            for (int i = 0; a != null && i < a.getCount(); i++) {
                collect(a.getView(i, null, list), out);
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
