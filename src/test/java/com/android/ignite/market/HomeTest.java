/*
 * Robolectric tests of the home page and of choosing a city: they wait for the visible
 * HomeFragment and its slot rows, click rows, and check the intents the host starts. City choice
 * goes through CityListActivity, whose result is handed back to the host so the home page reloads
 * for the new city. The located-city test runs BaiduGPSService against a shadowed LocationManager
 * with a fixed position. home, slots and position are static so CourseListTest reuses them.
 */
package com.android.ignite.market;

import static com.android.ignite.market.Market.click;
import static com.android.ignite.market.Market.name;
import static com.android.ignite.market.Market.next;
import static com.android.ignite.market.Market.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;
import com.android.ignite.R;
import com.android.ignite.service.baidu.BaiduGPSService;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.CourseSearchActivity;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.ShopDetailActivity;
import com.android.ignite.ui.activity.course.CityListActivity;
import com.android.ignite.ui.activity.course.CourseListActivity;
import com.android.ignite.ui.fragment.HomeFragment;
import com.android.ignite.utils.UserSession;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home page: its slots for the city, the entries they open; choosing the city, also the located one. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public TestServer server = new TestServer();

    @Before
    @After
    public void noCity() {
        Market.noCity();
    }

    /**
     * A one-element array carries the result out of the lambda; the loop runs until a visible
     * HomeFragment is found, and the last one found wins.
     */
    static HomeFragment home(FragmentMainActivity host) throws InterruptedException {
        final HomeFragment[] home = new HomeFragment[1];
        TestServer.until(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof HomeFragment && f.isVisible()) {
                    home[0] = (HomeFragment) f;
                }
            }
            return home[0] != null;
        });
        return home[0];
    }

    /** The slot rows once the page has loaded, with the list's header row first. */
    static List<String> slots(ListView list, String expected) throws InterruptedException {
        TestServer.until(() -> rows(list).contains(expected));
        return rows(list);
    }

    /** The list position of the row showing the text. */
    static int position(ListView list, String text) {
        // Walks the adapter ListView hands out, whose positions count header rows, so the index
        // fits click() and performItemClick directly.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Market.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        // Fails the test with the missing text rather than returning an invalid position.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void browseTheHomePageOfTheCity() throws Exception {
        FragmentMainActivity host = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        HomeFragment home = home(host);
        ListView list = home.getListView();
        // no city chosen or located: the app's default city, 上海 (310000); the other city's slots are left out
        List<String> shown = slots(list, "陆家嘴江景健身");
        assertTrue(shown.contains("全部瑜伽课"));
        // That slot belongs to 北京's home page, which is checked in the next test.
        assertFalse(shown.contains("燃动健身三里屯店开业"));

        click(list, position(list, "陆家嘴江景健身"));
        Intent shop = next(host);
        assertEquals(ShopDetailActivity.class.getName(), name(shop));
        // 201 is the shop the 陆家嘴江景健身 slot links to.
        assertEquals(201, shop.getIntExtra("ID", 0));

        click(list, position(list, "全部瑜伽课"));
        Intent query = next(host);
        assertEquals(CourseListActivity.class.getName(), name(query));
        // The course query starts with the slot's category, type and the default city's id, so the
        // list is limited to that city.
        assertTrue(query.getStringExtra("query_param").startsWith("category=1&type=1&city_id=310000"));

        home.getView().findViewById(R.id.search).performClick();
        assertEquals(CourseSearchActivity.class.getName(), name(next(host)));
    }

    @Test
    public void chooseACityAndTheHomePageFollows() throws Exception {
        FragmentMainActivity host = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        HomeFragment home = home(host);
        slots(home.getListView(), "陆家嘴江景健身");
        home.getView().findViewById(R.id.map_layout).performClick();
        Intent pick = next(host);
        assertEquals(CityListActivity.class.getName(), name(pick));

        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, pick).setup().get();
        ListView list = cities.getListView();
        // Waits for the city list to load before counting its rows.
        TestServer.until(() -> list.getAdapter().getCount() > 0);
        // the active cities only (成都 is not)
        assertEquals(5, list.getAdapter().getCount());
        assertFalse(rows(list).contains("成都"));
        click(list, position(list, "北京"));
        // Picking a city finishes the screen with RESULT_OK and stores the city in the session
        // itself, before the host sees the result.
        assertTrue(cities.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
        assertEquals(110000, UserSession.getCityId());

        // Delivers the result to the host by hand, as Android would on return, which makes the
        // home page reload for 北京.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals("北京", ((TextView) home.getView().findViewById(R.id.city)).getText().toString());
        List<String> shown = slots(home.getListView(), "燃动健身三里屯店开业");
        // The 上海 slot is gone once the 北京 slots are in.
        assertFalse(shown.contains("陆家嘴江景健身"));
    }

    @Test
    public void theLocatedCityComesFromTheHostsLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted and GPS is enabled, so the service may read a
        // position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the location service runs (the splash starts it); the host has no position yet
        Robolectric.buildService(BaiduGPSService.class).create().startCommand(0, 1);

        // Opened without an intent, so it shows its located-city row even though no city has been
        // chosen.
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
        TextView located = cities.findViewById(R.id.gps_city);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        // The last known position is set only after the screen is built, so the first click is
        // what fetches it; the test expects this position to be shown as 上海.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        located.performClick();
        // The first click starts the lookup, and the row's text turns into the city name when the
        // reply comes.
        assertTrue(TestServer.until(() -> "上海".equals(located.getText().toString())));
        // tapping the located city chooses it
        located.performClick();
        assertTrue(cities.isFinishing());
        // The second click selects the located city, storing both its id and the current city in
        // the session.
        assertEquals(310000, UserSession.getCityId());
        assertEquals("上海", UserSession.getCurrentCity().getName());
    }
}
