/*
 * Gives the booking tests screen helpers on top of com.android.ignite.testing.Screens. They read a
 * TextView's text, wait for a dialog or for visible text, and set up the account through the app's
 * own ApiClient as the logged-in user. dialog and shows poll with TestServer.until and report a
 * timeout as null or false.
 */
package com.android.ignite.booking;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.android.ignite.framework.http.ApiClient;
import com.android.ignite.testing.TestServer;
import com.android.ignite.utils.ApiUrls;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** What the booking tests do on a screen, and the money a test's user starts with. */
final class Screens extends com.android.ignite.testing.Screens {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Screens() {
    }

    static String text(Activity a, int id) {
        // Casts the view, so the id must name a TextView, which includes an EditText.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the looper until a dialog showing that text is up; that dialog, or null. */
    static Dialog dialog(String text) throws InterruptedException {
        // A one-slot array, because the lambda can capture only effectively final locals yet must
        // hand the dialog out.
        final Dialog[] found = new Dialog[1];
        TestServer.until(() -> {
            // Only the newest dialog is checked, so an older one still showing is never found.
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.getWindow() != null && holds(d.getWindow().getDecorView(), text)) {
                found[0] = d;
            }
            return found[0] != null;
        });
        // until's result is ignored here; the slot stays null if no dialog matched in time.
        return found[0];
    }

    /** Runs the looper until the screen shows a view with that text. */
    static boolean shows(Activity a, String text) throws InterruptedException {
        return TestServer.until(() -> holds(a.getWindow().getDecorView(), text));
    }

    /**
     * Depth-first search: a shown TextView at any depth whose text contains the given text is
     * enough; isShown also checks ancestors, so text inside a hidden group never matches.
     */
    static boolean holds(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (holds(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The logged-in user puts a cash card of the booking seed on the balance, through the app's API client. */
    static JSONObject useCard(String password) throws Exception {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("password", password);
        // The response body is returned for callers that want it; the tests here ignore it.
        return ApiClient.postWithParams(ApiUrls.getApiBaseUrl() + "trade/cashcard/use", p).getBody();
    }

    /** The logged-in user redeems a promotion code of the booking seed, through the app's API client. */
    static JSONObject redeem(String code) throws Exception {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("code", code);
        return ApiClient.postWithParams(ApiUrls.getApiBaseUrl() + "trade/promotion/conversion", p).getBody();
    }
}
