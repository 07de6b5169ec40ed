/*
 * Robolectric tests that start at the home page's yoga slot and drive the course list's filter
 * popups, its two pager tabs and the map screen it opens, checking the rows against the data the
 * TestServer rule serves. yogaList builds the home host, waits for the slot, clicks it and builds
 * a CourseListActivity from the intent the host started. tab, shown and filter then read and steer
 * that screen. Every wait goes through TestServer.until, and shown and the waits for a vanished
 * row also call Market.settle, so rows are read only after a reply's follow-up work is done.
 */
package com.android.ignite.market;

import static com.android.ignite.market.HomeTest.home;
import static com.android.ignite.market.HomeTest.position;
import static com.android.ignite.market.HomeTest.slots;
import static com.android.ignite.market.Market.click;
import static com.android.ignite.market.Market.name;
import static com.android.ignite.market.Market.next;
import static com.android.ignite.market.Market.rows;
import static com.android.ignite.market.Market.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.android.ignite.R;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.ShopDetailActivity;
import com.android.ignite.ui.activity.baidu.BaiduMapActivity;
import com.android.ignite.ui.activity.course.CourseListActivity;
import com.android.ignite.ui.fragment.HomeFragment;
import com.baidu.mapapi.map.MapProbe;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Courses by city, area, category, date and distance, and their shops on the map. */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {

    /**
     * A JUnit rule, so TestServer's own setup and teardown wrap every test here; the shop and
     * course texts awaited below are what it serves.
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * Runs both before and after each test, so a city chosen by an earlier test of any class never
     * reaches this one, and this one leaves none behind.
     */
    @Before
    @After
    public void noCity() {
        Market.noCity();
    }

    /** The course list the home page's "all yoga classes" slot opens (the default city, 上海). */
    static CourseListActivity yogaList() throws Exception {
        // setup() takes the host through create, start and resume, which home() needs before a
        // visible HomeFragment can exist.
        FragmentMainActivity host = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        HomeFragment home = home(host);
        ListView slots = home.getListView();
        // Waits for the slot first, because position() throws an AssertionError when the row has
        // not been loaded yet.
        slots(slots, "全部瑜伽课");
        click(slots, position(slots, "全部瑜伽课"));
        Intent open = next(host);
        assertEquals(CourseListActivity.class.getName(), name(open));
        // Building with the started intent hands the slot's query extras to the list screen, which
        // is why it opens on the yoga category.
        return Robolectric.buildActivity(CourseListActivity.class, open).setup().get();
    }

    /** The list of the tab (0 group classes, 1 private coach). */
    static ListView tab(CourseListActivity a, int index) {
        ViewPager pager = a.findViewById(R.id.viewPager);
        // getChildAt returns null for a page the pager has not created, and the cast then fails
        // with a NullPointerException.
        return (ListView) ((ViewGroup) pager.getChildAt(index)).findViewById(R.id.listView);
    }

    /**
     * Waits for the expected text, settles, and reads the rows again, so the returned texts
     * include what finished after the awaited row appeared; header and footer texts are included.
     */
    static List<String> shown(ListView list, String expected) throws InterruptedException {
        TestServer.until(() -> rows(list).contains(expected));
        Market.settle();
        return rows(list);
    }

    /** Opens a filter and picks rows of its left list (-1: none) and right list. */
    static void filter(CourseListActivity a, int layout, int left, int right) {
        // The click opens the filter's popup, and Robolectric's application shadow hands back the
        // most recently shown PopupWindow.
        a.findViewById(layout).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A left index of -1 skips the left list, as for the category filter, which is picked with
        // the right list alone.
        if (left >= 0) {
            ListView l = pop.getContentView().findViewById(R.id.leftListView);
            // Passes a null view and uses the index as both position and id, so this only works
            // while the filter's listener reads the position and not the view.
            l.performItemClick(null, left, left);
        }
        ListView r = pop.getContentView().findViewById(R.id.rightListView);
        r.performItemClick(null, right, right);
    }

    @Test
    public void findCoursesByCategoryAndAreaThenTheirShopsOnTheMap() throws Exception {
        CourseListActivity a = yogaList();
        ListView list = tab(a, 0);
        // today's yoga classes of the city's shops
        List<String> rows = shown(list, "静心瑜伽(徐家汇店)");
        assertTrue(rows.contains("哈他瑜伽"));
        assertFalse(rows.contains("燃动健身(陆家嘴店)"));
        // Before any filter is touched, the label shows the category the slot's query carried.
        assertEquals("瑜伽", ((TextView) a.findViewById(R.id.categoryTv)).getText().toString());

        // every category: the boxing class of the other shop comes too
        filter(a, R.id.categoryLayout, -1, 0);
        rows = shown(list, "燃动健身(陆家嘴店)");
        assertTrue(rows.contains("泰拳入门"));
        assertTrue(rows.contains("静心瑜伽(徐家汇店)"));

        // the district 浦东新区 (after 附近 and 热门商圈), its area 陆家嘴
        filter(a, R.id.positionLayout, 2, 0);
        assertEquals("陆家嘴", ((TextView) a.findViewById(R.id.positionTv)).getText().toString());
        // The Lujiazui row was already on show, so the narrowing is awaited by the Xujiahui row
        // going away, not by a row arriving.
        TestServer.until(() -> !rows(list).contains("静心瑜伽(徐家汇店)"));
        Market.settle();
        rows = rows(list);
        assertTrue(rows.contains("燃动健身(陆家嘴店)"));
        assertFalse(rows.contains("静心瑜伽(徐家汇店)"));

        // the shops of the city on the map, from the first result's shop; a marker opens its shop
        a.findViewById(R.id.map).performClick();
        Intent open = next(a);
        assertEquals(BaiduMapActivity.class.getName(), name(open));
        // The map is centred on the first result's shop, and missing extras read as 0, so a
        // missing centre fails this check.
        assertEquals(31.2397, open.getDoubleExtra("CENTER_LAT", 0), 1e-6);
        BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, open).setup().get();
        MapView view = map.findViewById(R.id.bmapView);
        // Two markers, one per shop of the city listed before the area filter.
        assertTrue(TestServer.until(() -> MapProbe.markers(view).size() == 2));
        // Stays null when no marker title contains the name, and the tap below then gets null.
        Marker xujiahui = null;
        for (Marker m : MapProbe.markers(view)) {
            if (m.getTitle().contains("静心瑜伽(徐家汇店)")) {
                xujiahui = m;
            }
        }
        MapProbe.tap(view, xujiahui);
        TextView title = map.findViewById(R.id.name);
        assertEquals("静心瑜伽(徐家汇店)", title.getText().toString());
        ((View) title.getParent()).performClick();
        Intent shop = next(map);
        assertEquals(ShopDetailActivity.class.getName(), name(shop));
        // 202 is the id the Xujiahui shop's detail screen must open with.
        assertEquals(202, shop.getIntExtra("ID", 0));
    }

    @Test
    public void dateTimeAndDistanceNarrowTheList() throws Exception {
        CourseListActivity a = yogaList();
        ListView list = tab(a, 0);
        shown(list, "静心瑜伽(徐家汇店)");
        filter(a, R.id.categoryLayout, -1, 0);
        shown(list, "燃动健身(陆家嘴店)");

        // the day after tomorrow, in the morning: the 09:00 yoga class, not the 19:30 boxing class
        filter(a, R.id.dateLayout, 2, 1);
        // Waits for the boxing shop to disappear, because the yoga shop's row was shown before the
        // date filter too.
        TestServer.until(() -> !rows(list).contains("燃动健身(陆家嘴店)"));
        Market.settle();
        List<String> rows = rows(list);
        assertTrue(rows.contains("哈他瑜伽"));
        assertFalse(rows.contains("泰拳入门"));

        // the whole day again, then within 5 km of the phone's position (徐家汇 is 2.5 km away, 陆家嘴 9 km)
        filter(a, R.id.dateLayout, 2, 0);
        shown(list, "燃动健身(陆家嘴店)");
        // Left row 0 is 附近, and right row 4 is the 5 km choice the comment above refers to.
        filter(a, R.id.positionLayout, 0, 4);
        TestServer.until(() -> !rows(list).contains("燃动健身(陆家嘴店)"));
        Market.settle();
        assertTrue(rows(list).contains("静心瑜伽(徐家汇店)"));

        // an area with no shops (浦东新区, 张江): the empty view
        filter(a, R.id.positionLayout, 2, 1);
        // The empty view sits beside the list under the same parent, so it is looked up from
        // there.
        View empty = ((ViewGroup) list.getParent()).findViewById(R.id.emptyLayout);
        assertTrue(TestServer.until(() -> empty.getVisibility() == View.VISIBLE));
        // getCount counts header and footer views as well, so equality means no data rows remain
        // from the 5 km filter.
        assertEquals("no rows left of the last filter", list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
    }

    @Test
    public void thePrivateCoachTabListsPrivateClasses() throws Exception {
        CourseListActivity a = yogaList();
        shown(tab(a, 0), "静心瑜伽(徐家汇店)");
        // Clicking the tab header moves the pager, and the private list is then read from page
        // index 1.
        a.findViewById(R.id.privateCourseLayout).performClick();
        List<String> rows = shown(tab(a, 1), "陆家嘴增肌私教");
        assertFalse(rows.contains("哈他瑜伽"));
        // On the private tab the category label falls back to 全部类别, even though the screen came
        // from the yoga slot.
        assertEquals("全部类别", ((TextView) a.findViewById(R.id.categoryTv)).getText().toString());
    }
}
