/*
 * Robolectric tests for the favourites screen that is reached from the profile tab. They set up
 * server state in two ways: through the real UI (favourite opens a shop screen and taps its
 * collect button) or through call, which sends raw API requests with HttpClientUtil.
 * openFavourites walks from the main host to MyCollectActivityCopy, and page switches its tab and
 * returns the fragment the pager adapter holds. Each test signs up its own phone number first, so
 * favourites and posts belong to a fresh user.
 */
package com.android.ignite.market;

import static com.android.ignite.market.Market.name;
import static com.android.ignite.market.Market.next;
import static com.android.ignite.market.Market.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import com.android.ignite.R;
import com.android.ignite.adapter.FragmentListPagerAdapter;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.MyCollectActivityCopy;
import com.android.ignite.ui.activity.ShopDetailActivity;
import com.android.ignite.ui.fragment.CircleCollectFragment;
import com.android.ignite.ui.fragment.ProfileFragment;
import com.android.ignite.ui.fragment.ShopCollectFragment;
import com.android.ignite.utils.ApiUrls;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My favourites (profile -> the two-page favourites screen): the shops, and the collected posts unfavoured by a long press. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Rule
    public TestServer server = new TestServer();

    @Before
    @After
    public void noCity() {
        Market.noCity();
    }

    /**
     * kv holds alternating keys and values, e.g. ("clan_id", 1, "title", "x") becomes {clan_id=1,
     * title=x}; an odd length throws ArrayIndexOutOfBoundsException and a non-String key throws
     * ClassCastException.
     */
    static JSONObject call(boolean post, String path, Object... kv) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put((String) kv[i], kv[i + 1]);
        }
        String url = ApiUrls.getApiBaseUrl() + path;
        // The URL is the app's API base plus the path, so these calls reach the same server the
        // screens use; the reply body is returned as JSON.
        return (post ? HttpClientUtil.post(url, params) : HttpClientUtil.get(url, params)).getBody();
    }

    static void favourite(int shopId) throws Exception {
        ShopDetailActivity shop = ShopTest.open(shopId);
        // The collect button of the shop's detail screen, and success is known only by its 收藏成功
        // toast.
        shop.findViewById(R.id.collectImg).performClick();
        assertTrue(TestServer.until(() -> org.robolectric.shadows.ShadowToast.showedToast("收藏成功")));
    }

    /** The profile tab -> 我的收藏 -> the two-page favourites screen. */
    static MyCollectActivityCopy openFavourites() throws Exception {
        FragmentMainActivity host = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        host.findViewById(R.id.myProfileLayout).performClick();
        // Runs the tab switch's fragment transaction now, so the ProfileFragment is attached when
        // the fragments are searched.
        host.getSupportFragmentManager().executePendingTransactions();
        // Stays null when no ProfileFragment is found, and the click below then throws a
        // NullPointerException.
        ProfileFragment profile = null;
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileFragment) {
                profile = (ProfileFragment) f;
            }
        }
        profile.getView().findViewById(R.id.collect).performClick();
        Intent open = next(host);
        assertEquals(MyCollectActivityCopy.class.getName(), name(open));
        return Robolectric.buildActivity(MyCollectActivityCopy.class, open).setup().get();
    }

    /** The page of the favourites screen's pager at index, after its tab is clicked. */
    static Fragment page(MyCollectActivityCopy mine, int tab, int index) {
        // The tab click moves the pager, and the index assertion ties each tab id to its page
        // (rel_msg to 1, rel_privatechat to 0).
        mine.findViewById(tab).performClick();
        ViewPager pager = mine.findViewById(R.id.viewPager);
        assertEquals(index, pager.getCurrentItem());
        // Pending transactions are run so the page's view exists before getView() is called on it.
        mine.getSupportFragmentManager().executePendingTransactions();
        // The tests read getView() of what getItem returns, so they rely on the adapter handing
        // back the fragment it is showing.
        return ((FragmentListPagerAdapter) pager.getAdapter()).getItem(index);
    }

    @Test
    public void myFavouriteShopsFromTheProfile() throws Exception {
        server.signUp("13900000071", "secret1");
        // Favourited in this order, so 201 is the most recent.
        favourite(101);
        favourite(201);

        MyCollectActivityCopy mine = openFavourites();
        ShopCollectFragment shops = (ShopCollectFragment) page(mine, R.id.rel_msg, 1);
        ListView list = shops.getView().findViewById(R.id.collect_list);
        assertTrue(TestServer.until(() -> rows(list).contains("燃动健身(三里屯店)")));
        // the latest first
        List<String> rows = rows(list);
        assertTrue(rows.indexOf("燃动健身(陆家嘴店)") < rows.indexOf("燃动健身(三里屯店)"));
        // Position 1 is the first shop row after the header, and with the latest shown first that
        // row is shop 201.
        list.performItemClick(null, 1, 1);
        Intent shop = next(shops.getActivity());
        assertEquals(ShopDetailActivity.class.getName(), name(shop));
        assertEquals(201, shop.getIntExtra("ID", 0));
    }

    @Test
    public void collectedPostsAndUncollectByLongPress() throws Exception {
        server.signUp("13900000072", "secret1");
        // The user joins clan 1 before posting in it, then collects that post by the id the create
        // reply returns under data.id.
        call(true, "clan/clan/join", "clan_id", 1);
        JSONObject created = call(true, "clan/feed/create", "clan_id", 1, "title", "周末约跑", "text", "一起去奥森");
        int postId = created.getJSONObject("data").getInt("id");
        call(true, "feed/collect/create", "feed_id", postId);

        CircleCollectFragment collected = (CircleCollectFragment) page(openFavourites(), R.id.rel_privatechat, 0);
        ListView list = collected.getView().findViewById(R.id.list);
        assertTrue(TestServer.until(() -> rows(list).contains("周末约跑")));

        // Position 1 is the first post row; position 0 is the list's header.
        int position = 1;
        View row = list.getAdapter().getView(position, null, list);
        // Calls the long-click listener directly, with a row view built by the adapter for that
        // position.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        // The yes button of the confirmation dialog the long press shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(TestServer.until(() -> !rows(list).contains("周末约跑")));
        // Asks the server for the first page (cursor 0, up to 15) of this user's collected feeds,
        // to prove the unfavour reached it and not just the list.
        assertEquals(0, call(false, "feed/collect/my", "cursor", 0, "count", 15)
                .getJSONObject("data").getJSONArray("feeds").length());
    }
}
