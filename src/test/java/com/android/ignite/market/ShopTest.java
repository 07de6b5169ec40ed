/*
 * Tests the shop detail screen under Robolectric against the stub server of the TestServer rule.
 * The tests check what the screen shows, what it sends to the server and which screens it starts.
 * Each test signs up or stays logged out, opens a shop through open, then polls with
 * TestServer.until, because the answers arrive asynchronously. Started screens are taken from the
 * shop with Market.next and built by hand from their intents. favourites reads the server's own
 * list, so a toast alone never counts as proof that a favourite was stored. noCity is annotated
 * both @Before and @After, so it runs on each side of every test.
 */
package com.android.ignite.market;

import static com.android.ignite.market.Market.name;
import static com.android.ignite.market.Market.next;
import static com.android.ignite.market.Market.rows;
import static com.android.ignite.testing.Screens.onScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import com.android.ignite.R;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.ChatActivity;
import com.android.ignite.ui.activity.ShopCategoryCourseActivity;
import com.android.ignite.ui.activity.ShopDetailActivity;
import com.android.ignite.ui.activity.baidu.BaiduMapActivity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.framework.net.HttpClientUtil;
import com.google.gson.JsonParser;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A shop: its detail, favourite and unfavourite, its 7-day schedule, its courses by category, call, map, chat. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh rule; the
     * signUp, route and store calls below all reach its server.
     */
    @Rule
    public TestServer server = new TestServer();

    @Before
    @After
    public void noCity() {
        Market.noCity();
    }

    /**
     * Builds and sets up the detail screen for the shop id, then blocks until either the address
     * text is filled or any toast appears. For an id the server refuses, such as 999 in the last
     * test, the address never fills and the toast ends the wait instead. The activity is returned
     * in both cases, and the caller checks which of the two happened.
     */
    static ShopDetailActivity open(int id) throws InterruptedException {
        ShadowToast.reset(); // a toast of an earlier step is no answer of this screen
        ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class,
                new Intent().putExtra(ShopDetailActivity.ID, id)).setup().get();
        TextView address = shop.findViewById(R.id.tv_address);
        TestServer.until(() -> address.getText().length() > 0 || ShadowToast.getLatestToast() != null);
        return shop;
    }

    /** The caller's favourite shops as the server holds them (their ids). */
    static String favourites() throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The list sits two levels down, at body.data.data; an empty list yields "", which is the
        // value the unfavourite check compares against.
        JSONArray list = HttpClientUtil.get(ApiUrls.getApiBaseUrl() + "trade/shop/fav_shops", params)
                .getBody().getJSONObject("data").getJSONArray("data");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            // Puts a comma before every id except the first, so ids 101 and 102 give "101,102" and
            // a single id gives just "101".
            ids.append(i == 0 ? "" : ",").append(list.getJSONObject(i).getString("id"));
        }
        return ids.toString();
    }

    @Test
    public void viewAShopFavouriteItAndSeeItsSchedule() throws Exception {
        // Favouriting needs a login, so a user is signed up first; the last test covers the
        // logged-out case.
        server.signUp("13900000061", "secret1");
        ShopDetailActivity shop = open(101);
        assertEquals("北京市朝阳区三里屯路19号", ((TextView) shop.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("010-64160001", ((TextView) shop.findViewById(R.id.tv_phone)).getText().toString());
        ListView categories = shop.findViewById(R.id.courseCategoryListView);
        assertTrue(rows(categories).containsAll(java.util.Arrays.asList("瑜伽", "动感单车", "私教增肌")));
        // today's classes
        ListView schedule = shop.findViewById(R.id.courseListView);
        // The schedule fills later than the categories, so the test waits on a row of the schedule
        // itself; the other two rows are then checked at once.
        assertTrue(TestServer.until(() -> rows(schedule).contains("一对一增肌私教")));
        assertTrue(rows(schedule).containsAll(java.util.Arrays.asList("流瑜伽", "燃脂单车")));
        // with its lists filled, it is still at its top: the shop's pictures within the screen
        assertTrue(onScreen(shop.findViewById(R.id.layout_images)));

        // The first click on the same image favourites and the second unfavourites. Each step is
        // checked against the server's list as well as the toast.
        shop.findViewById(R.id.collectImg).performClick();
        assertTrue(TestServer.until(() -> ShadowToast.showedToast("收藏成功")));
        assertEquals("101", favourites());
        shop.findViewById(R.id.collectImg).performClick();
        assertTrue(TestServer.until(() -> ShadowToast.showedToast("取消收藏成功")));
        assertEquals("", favourites());

        // the fourth day: the private class has no class that day
        AdapterView<?> days = shop.findViewById(R.id.dateListView);
        // Selects the fourth date by position 3 and id 3, passing no row view.
        days.performItemClick(null, 3, 3);
        // The test waits for the private class to disappear rather than for a new row, because the
        // other classes stay. The yoga class still being there shows that the list was reloaded
        // for that day, not emptied.
        assertTrue(TestServer.until(() -> !rows(schedule).contains("一对一增肌私教")));
        assertTrue(rows(schedule).contains("流瑜伽"));
    }

    @Test
    public void aShopsCoursesByCategoryCallMapAndChat() throws Exception {
        server.signUp("13900000062", "secret1");
        ShopDetailActivity shop = open(101);
        ListView categories = shop.findViewById(R.id.courseCategoryListView);
        // Taps the first category; the category screen is built from the started intent, and its
        // title joins the category name with its score.
        categories.performItemClick(null, 0, 0);
        Intent byCategory = next(shop);
        assertEquals(ShopCategoryCourseActivity.class.getName(), name(byCategory));
        ShopCategoryCourseActivity courses = Robolectric.buildActivity(ShopCategoryCourseActivity.class, byCategory).setup().get();
        assertEquals("瑜伽(4.8)", ((TextView) courses.findViewById(R.id.tv_title)).getText().toString());
        ListView list = courses.findViewById(R.id.listView);
        assertTrue(TestServer.until(() -> rows(list).contains("流瑜伽")));
        // The cycling class is in another category, so its absence shows the course list is
        // filtered by the tapped one.
        assertFalse(rows(list).contains("燃脂单车"));

        shop.findViewById(R.id.ll_phone).performClick();
        Intent dial = next(shop);
        // ACTION_DIAL only fills the dialler and places no call; the data is the shop's phone as a
        // tel: URI.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-64160001", dial.getData().toString());

        shop.findViewById(R.id.ll_address).performClick();
        Intent map = next(shop);
        assertEquals(BaiduMapActivity.class.getName(), name(map));
        BaiduMapActivity mapScreen = Robolectric.buildActivity(BaiduMapActivity.class, map).setup().get();
        // the shop's marker with its window open
        assertTrue(TestServer.until(() -> mapScreen.findViewById(R.id.name) != null));
        assertEquals("燃动健身(三里屯店)", ((TextView) mapScreen.findViewById(R.id.name)).getText().toString());

        View chat = shop.findViewById(R.id.call_center_layout);
        assertEquals(View.VISIBLE, chat.getVisibility());
        chat.performClick();
        Intent talk = next(shop);
        assertEquals(ChatActivity.class.getName(), name(talk));
        // The chat intent carries the uid as a string extra; 9001 is the uid the stub server gives
        // shop 101.
        assertEquals("9001", talk.getStringExtra("uid"));
    }

    @Test
    public void leavingAShopBeforeItsDetailArrives() throws Exception {
        ShadowToast.reset();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", 101);
        // Fetches the normal detail before the route is replaced, so the delayed answer later
        // returns the same body the app would usually get.
        String detail = HttpClientUtil.get(ApiUrls.getApiBaseUrl() + "trade/shop/detail", params)
                .getBody().getJSONObject("data").toString();
        // the shop's detail answers only once the user has left its screen
        CountDownLatch left = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // The replacement route blocks the server's handler on the latch until the screen has been
        // destroyed, then records that it answered.
        server.server().route("GET", "trade/shop/detail", c -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the interruption is not lost; the route still
                // goes on to answer.
                Thread.currentThread().interrupt();
            }
            answered.set(true);
            return new JsonParser().parse(detail);
        });
        ActivityController<ShopDetailActivity> controller = Robolectric.buildActivity(ShopDetailActivity.class,
                new Intent().putExtra(ShopDetailActivity.ID, 101)).setup();
        // The whole teardown runs while the request is still held, so the answer can only arrive
        // after the screen is gone.
        controller.pause().stop().destroy();
        left.countDown();
        assertTrue(TestServer.until(answered::get));
        // the answer reaches the app a moment later: no error for a screen the user has left
        long later = System.currentTimeMillis() + 1000;
        // Waits until a toast appears or about one second passes; the result of this wait is
        // ignored, and only the check below counts.
        TestServer.until(() -> ShadowToast.getLatestToast() != null || System.currentTimeMillis() > later);
        assertFalse(ShadowToast.showedToast("数据错误"));
    }

    @Test
    public void favouritingNeedsALoginAndAnUnknownShopIsRefused() throws Exception {
        // No signUp here, so nobody is logged in and the favourite tap starts the login screen
        // instead of calling the server.
        ShopDetailActivity shop = open(101);
        shop.findViewById(R.id.collectImg).performClick();
        assertEquals(LoginActivity.class.getName(), name(next(shop)));

        // The stub server holds no shop 999, so the screen answers with a toast instead of a
        // detail.
        open(999);
        assertTrue(TestServer.until(() -> ShadowToast.showedToast("门店不存在")));
    }
}
