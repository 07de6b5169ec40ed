/*
 * Walks the tribe screens under Robolectric against a TestServer. Each test signs up a user,
 * builds each screen from the Intent the previous one started, and checks the result on the server
 * by reading clan/<id> through get. The static helpers at the bottom are shared with the other
 * tribe tests. next waits for a started Intent, text and texts search a view tree for shown
 * labels, and clickAllOf and clickRow climb from a found label to the view that takes the click.
 * Screens load asynchronously, so every check that depends on the server goes through
 * TestServer.until.
 */
package com.android.ignite.tribe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.android.ignite.R;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.ClanDetailActivity;
import com.android.ignite.ui.activity.ClanMemberListActivity;
import com.android.ignite.ui.activity.ClanProfileActivity;
import com.android.ignite.ui.activity.CreateTribeActivity;
import com.android.ignite.ui.activity.CropImageActivity;
import com.android.ignite.ui.activity.MyTribeListActivity;
import com.android.ignite.ui.customView.ClanProfileView;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.HotTribeListActivity;
import com.android.ignite.utils.ApiUrls;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tribes: browse from the circle tab, open one, join it. */
@RunWith(RobolectricTestRunner.class)
public class TribesTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void browseAndJoinATribeFromTheCircleTab() throws Exception {
        server.signUp("13900000011", "secret1");
        FragmentMainActivity host = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        host.findViewById(R.id.circleLayout).performClick();
        View root = host.getWindow().getDecorView();
        // The circle tab counts as loaded once a tribe label is shown. until only polls, so it is
        // the assert that fails if the label never appears.
        assertTrue(TestServer.until(() -> text(root, "瑜伽部落") != null));

        // the recommended tribes' "all" opens every tribe
        clickAllOf(text(root, "推荐部落"));
        // The list is built from the exact Intent that clickAllOf started, so it gets the same
        // extras.
        Intent all = next(host);
        assertEquals(HotTribeListActivity.class.getName(), all.getComponent().getClassName());
        HotTribeListActivity list = Robolectric.buildActivity(HotTribeListActivity.class, all).setup().get();
        AdapterView<?> tribes = list.findViewById(R.id.listView);
        // The list fills from the server, so the row is waited for before clickRow looks for it;
        // text returns null until then.
        assertTrue(TestServer.until(() -> text(tribes, "健身新手部落") != null));
        clickRow(tribes, text(tribes, "健身新手部落"));
        Intent detail = next(list);
        assertEquals(ClanDetailActivity.class.getName(), detail.getComponent().getClassName());

        ClanDetailActivity clan = Robolectric.buildActivity(ClanDetailActivity.class, detail).setup().get();
        View page = clan.getWindow().getDecorView();
        assertTrue(TestServer.until(() -> text(page, "健身新手部落") != null));
        // The tribe id comes from the extra that the list put on the Intent; 0 means the extra is
        // missing.
        int id = detail.getIntExtra("ID", 0);
        // relation reads 0 before the join and 2 after it. In createATribeWithItsTotem it reads 1
        // for the user who created the tribe.
        assertEquals(0, get("clan/" + id).getJSONObject("data").getInt("relation"));
        page.findViewById(R.id.right_layout).performClick();   // join
        // The lambda must return a boolean and cannot throw. A failed request therefore counts as
        // not yet joined, and the polling carries on.
        assertTrue(TestServer.until(() -> {
            try {
                return get("clan/" + id).getJSONObject("data").getInt("relation") == 2;
            } catch (Exception e) {
                return false;
            }
        }));
        // The page redraws as well: expand becomes visible once the page has caught up with the
        // join.
        assertTrue(TestServer.until(() -> page.findViewById(R.id.expand).getVisibility() == View.VISIBLE));
    }

    /** a 1x1 PNG */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    @Test
    public void createATribeWithItsTotem() throws Exception {
        server.signUp("13900000012", "secret1");
        MyTribeListActivity mine = Robolectric.buildActivity(MyTribeListActivity.class).setup().get();
        mine.findViewById(R.id.addLayout).performClick();
        Intent create = next(mine);
        CreateTribeActivity form = Robolectric.buildActivity(CreateTribeActivity.class, create).setup().get();

        // the totem: a picture from the gallery, cropped, then uploaded
        form.findViewById(R.id.photoImg).performClick();
        // The gallery Intent is answered by hand with RESULT_OK and a FILE extra holding a picture
        // path. That answer is what makes the form start the crop screen.
        Intent gallery = next(form);
        File picture = com.android.ignite.testing.Screens.photo(new File(form.getCacheDir(), "totem.png"));
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("FILE", picture.getPath()));
        Intent crop = next(form);
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // Screens.crop returns the path of the cropped file, which is compared at the end with the
        // bytes the server stored.
        String cropped = com.android.ignite.testing.Screens.crop(form, crop);
        // The label switching to the change-totem hint marks the totem as set. Submitting before
        // that would race it.
        assertTrue(TestServer.until(() -> "点击更换部落图腾".equals(((TextView) form.findViewById(R.id.addDescTv)).getText().toString())));

        ((EditText) form.findViewById(R.id.nameEt)).setText("夜跑部落");
        ((EditText) form.findViewById(R.id.descEt)).setText("太短了");
        form.findViewById(R.id.commitTv).performClick();
        // A description shorter than 10 characters is refused with a toast and opens nothing:
        // "太短了" is 3 characters, while the next text is 15.
        assertEquals("部落介绍不能少于10个字", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.descEt)).setText("下班后一起在河边夜跑，每周三次");
        form.findViewById(R.id.commitTv).performClick();
        // On success the form opens the new tribe's detail, and the ID extra on that Intent is the
        // tribe's server id.
        Intent opened = next(form);
        assertEquals(ClanDetailActivity.class.getName(), opened.getComponent().getClassName());
        JSONObject clan = get("clan/" + opened.getIntExtra("ID", 0)).getJSONObject("data");
        assertEquals("夜跑部落", clan.getString("name"));
        assertEquals(1, clan.getInt("relation"));
        // The stored avatar's bytes equal the cropped file's bytes, so the cropped picture was
        // uploaded, not the picked one.
        assertArrayEquals(Files.readAllBytes(new File(cropped).toPath()), server.server().store.file(clan.getString("avatar")).bytes);
    }

    @Test
    public void membersAndQuitOnTheTribeProfile() throws Exception {
        server.signUp("13900000013", "secret1");
        // Joins tribe 1 straight through the API, skipping the UI; params builds the form map from
        // key/value pairs.
        HttpClientUtil.post(ApiUrls.getApiBaseUrl() + "clan/clan/join", params("clan_id", 1));
        ClanDetailActivity clan = Robolectric.buildActivity(ClanDetailActivity.class,
                new Intent().putExtra("ID", 1)).setup().get();
        View page = clan.getWindow().getDecorView();
        assertTrue(TestServer.until(() -> text(page, "跑步部落") != null));
        View header = page.findViewById(R.id.right_layout);
        // Climbs from the join button to the enclosing ClanProfileView, which is the header that
        // takes the click. There must be one, or the climb runs off the top of the tree.
        while (header.getClass() != ClanProfileView.class) {
            header = (View) header.getParent();
        }
        header.performClick();
        Intent profileIntent = next(clan);
        ClanProfileActivity profile = Robolectric.buildActivity(ClanProfileActivity.class, profileIntent).setup().get();
        // One member in the grid: this user is the only member of tribe 1.
        assertTrue(TestServer.until(() -> ((GridView) profile.findViewById(R.id.clan_member_images)).getCount() == 1));

        profile.findViewById(R.id.clan_member_layout).performClick();
        Intent members = next(profile);
        assertEquals(ClanMemberListActivity.class.getName(), members.getComponent().getClassName());

        profile.findViewById(R.id.operate_clan_layout).performClick();
        // yes confirms the quit dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(TestServer.until(() -> {
            try {
                return get("clan/1").getJSONObject("data").getInt("relation") == 0;
            } catch (Exception e) {
                return false;
            }
        }));
        // members_count drops from 1 to 0, matching the single member the grid showed before.
        assertEquals(0, get("clan/1").getJSONObject("data").getInt("members_count"));
    }

    // ---- helpers ----

    static java.util.Map<String, Object> params(Object... kv) {
        // kv alternates key and value. An odd length throws ArrayIndexOutOfBoundsException on the
        // last key, a key that is not a String throws ClassCastException, and a repeated key keeps
        // its last value.
        java.util.Map<String, Object> map = new java.util.HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static JSONObject get(String path) throws Exception {
        // Requests a path under the API base through the app's own HTTP client and returns the
        // JSON body; callers read its data object.
        return HttpClientUtil.get(ApiUrls.getApiBaseUrl() + path).getBody();
    }

    static Intent next(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda keep the Intent. Once one is found, the || stops
        // further polls from taking another started activity off the queue.
        final Intent[] next = new Intent[1];
        TestServer.until(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // If until gave up, next[0] is still null and this assert names the failure.
        assertNotNull("no screen started", next[0]);
        return next[0];
    }

    /** The shown TextView (not a text field) with exactly that text, or null. */
    static TextView text(View root, String text) {
        // EditTexts are skipped so that typed input never matches, and a view that is not shown is
        // never returned, even when its text matches.
        if (root instanceof TextView && !(root instanceof EditText) && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            // The search is depth-first with children in order, so the first shown match in tree
            // order wins.
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = text(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static List<String> texts(View root, List<String> into) {
        // Unlike text, EditText contents are collected too. The order is depth-first tree order.
        if (root instanceof TextView && root.isShown()) {
            into.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), into);
            }
        }
        return into;
    }

    static List<String> texts(View root) {
        return texts(root, new ArrayList<String>());
    }

    /** Clicks the "all" link of the row holding that title. */
    static void clickAllOf(View title) {
        View v = title;
        // findViewById also matches the view itself. The climb stops at the nearest ancestor that
        // holds an allLayout, which is the row of that title.
        while (v.findViewById(R.id.allLayout) == null) {
            v = (View) v.getParent();
        }
        v.findViewById(R.id.allLayout).performClick();
    }

    /** Clicks the list row that holds the view, as a tap on it does. */
    static void clickRow(AdapterView<?> list, View inRow) {
        View row = inRow;
        // Stops at the list's direct child, since getPositionForView needs the row itself.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // The row is mapped back to its adapter position, and the adapter's id for that position
        // goes with the click, as a real tap passes it.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
