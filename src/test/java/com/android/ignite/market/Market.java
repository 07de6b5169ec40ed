/*
 * Static helpers the market tests share for reading and driving screens under Robolectric. next
 * and settle wait through TestServer.until, which runs the looper until a condition holds. texts
 * and rows read what an adapter would show by building each row view afresh, so rows that are off
 * screen or not laid out are read too. click clicks such a row, and noCity resets the static
 * session.
 */
package com.android.ignite.market;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.android.ignite.testing.TestServer;
import com.android.ignite.utils.UserSession;
import java.util.ArrayList;
import java.util.List;

/** What the market tests do on a screen: wait for the next screen, read the shown texts, click a list row. */
final class Market {

    /**
     * No instances; every member is static.
     */
    private Market() {
    }

    /** Runs the looper until the screen starts another one. */
    static Intent next(Activity a) throws InterruptedException {
        final Intent[] next = new Intent[1];
        // next[0] is checked first, so once a started intent is found the following polls keep it
        // instead of taking another one.
        TestServer.until(() -> next[0] != null || (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        // until can stop without the condition holding, so a missing start fails here with a
        // message.
        assertNotNull("no screen started", next[0]);
        return next[0];
    }

    /**
     * No city chosen or located and no position, as on a first start: the session keeps these in
     * static fields, which live on from one test to the next.
     */
    static void noCity() {
        UserSession.setCurrentCity(null);
        UserSession.setLocatedCity(null);
        UserSession.setGpsInfo(null);
    }

    /** Runs the looper a little longer: the work a reply posts after the one awaited (a request's finish) is done. */
    static void settle() throws InterruptedException {
        // Waits 300 ms of wall-clock time while the looper keeps running.
        long end = System.currentTimeMillis() + 300;
        TestServer.until(() -> System.currentTimeMillis() > end);
    }

    static String name(Intent intent) {
        // Fails with a NullPointerException for an intent with no component set.
        return intent.getComponent().getClassName();
    }

    /** The texts of the visible TextViews under the root (a view of a gone parent is not). */
    static List<String> texts(View root) {
        List<String> into = new ArrayList<String>();
        collect(root, into);
        return into;
    }

    private static void collect(View root, List<String> into) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (root.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses such as buttons and edit fields count as TextViews too.
        if (root instanceof TextView) {
            into.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), into);
            }
        }
    }

    /** The texts of the list's rows (header and footer rows included), as its adapter makes them. */
    static List<String> rows(ListView list) {
        List<String> into = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // A list without an adapter yields an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Passing null as the convert view makes the adapter build a new row view each time.
            View row = adapter.getView(i, null, list);
            into.addAll(texts(row));
        }
        return into;
    }

    /** Clicks the row at the list position (headers counted) with the view its adapter makes. */
    static void click(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The adapter's item id is passed on, so the listener gets the same id a real tap would
        // give.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }
}
