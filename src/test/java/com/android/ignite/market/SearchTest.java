/*
 * Robolectric tests of course and shop search. search() types a keyword into the search field and
 * sends Enter, and each test waits for result rows, the empty view or a toast. Opened normally, a
 * course result starts CourseDetailActivity; opened with FROM=add_course, or in the shop search
 * screen, a result finishes the screen with the picked entity in the DATA extra. Results are
 * limited to the default city, 上海, because noCity clears the session before each test.
 */
package com.android.ignite.market;

import static com.android.ignite.market.Market.name;
import static com.android.ignite.market.Market.next;
import static com.android.ignite.market.Market.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.android.ignite.R;
import com.android.ignite.model.entity.CourseListEntity;
import com.android.ignite.model.entity.ShopQueryResponseEntity;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.CourseSearchActivity;
import com.android.ignite.ui.activity.ShopSearchActivity;
import com.android.ignite.ui.activity.course.CourseDetailActivity;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Courses by keyword (to open one, or to attach it to a post); shops by keyword (to attach one). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public TestServer server = new TestServer();

    @Before
    @After
    public void noCity() {
        Market.noCity();
    }

    static void search(Activity screen, String keyword) {
        EditText field = screen.findViewById(R.id.searchEt);
        field.setText(keyword);
        // Only the ACTION_DOWN Enter event is sent, so the screen is expected to search on key
        // down.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void searchCoursesOfTheCityByKeywordAndOpenOne() throws Exception {
        CourseSearchActivity screen = Robolectric.buildActivity(CourseSearchActivity.class).setup().get();
        search(screen, "瑜伽");
        ListView list = screen.findViewById(R.id.listView);
        assertTrue(TestServer.until(() -> rows(list).contains("哈他瑜伽")));
        List<String> rows = rows(list);
        assertTrue(rows.contains("静心瑜伽(徐家汇店)"));
        // another city's yoga classes are not listed
        assertFalse(rows.contains("流瑜伽"));

        // Position 1 is the first result after the list's header row.
        list.performItemClick(null, 1, 1);
        Intent open = next(screen);
        assertEquals(CourseDetailActivity.class.getName(), name(open));
        // getItem goes through the same header-counting adapter, so index 1 is the course that was
        // clicked.
        CourseListEntity.CourseEntity first = (CourseListEntity.CourseEntity) list.getAdapter().getItem(1);
        // The detail screen is opened with the course_class_id, while course_id is the course
        // itself (2003).
        assertEquals(first.course_class_id, open.getIntExtra("ID", 0));
        assertEquals(2003, first.course_id);

        // a keyword that finds nothing: the empty view, and no rows left of the last search
        search(screen, "攀岩");
        View empty = screen.findViewById(R.id.emptyLayout);
        assertTrue(TestServer.until(() -> empty.getVisibility() == View.VISIBLE));
        // Header and footer views alone make up the count, so the 瑜伽 rows are cleared and not left
        // behind.
        assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
    }

    @Test
    public void attachACourseOrAShopFoundByKeyword() throws Exception {
        // FROM=add_course turns a result click into a pick returned to the caller instead of a
        // detail screen.
        Intent fromPost = new Intent().putExtra("FROM", "add_course");
        CourseSearchActivity courses = Robolectric.buildActivity(CourseSearchActivity.class, fromPost).setup().get();
        search(courses, "泰拳");
        ListView list = courses.findViewById(R.id.listView);
        assertTrue(TestServer.until(() -> rows(list).contains("泰拳入门")));
        list.performItemClick(null, 1, 1);
        assertTrue(courses.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(courses).getResultCode());
        // The picked course comes back as a serialized entity in the DATA extra.
        CourseListEntity.CourseEntity course = (CourseListEntity.CourseEntity) shadowOf(courses).getResultIntent().getSerializableExtra("DATA");
        assertEquals(2002, course.course_id);

        ShopSearchActivity shops = Robolectric.buildActivity(ShopSearchActivity.class).setup().get();
        search(shops, "燃动");
        ListView found = shops.findViewById(R.id.listView);
        assertTrue(TestServer.until(() -> rows(found).contains("燃动健身(陆家嘴店)")));
        // only the shops of the user's city
        assertFalse(rows(found).contains("燃动健身(三里屯店)"));
        found.performItemClick(null, 1, 1);
        assertTrue(shops.isFinishing());
        ShopQueryResponseEntity.ShopEntity shop = (ShopQueryResponseEntity.ShopEntity) shadowOf(shops).getResultIntent().getSerializableExtra("DATA");
        // The shop entity holds its id as a String, unlike the course ids above.
        assertEquals("201", shop.id);
        assertEquals("上海市浦东新区陆家嘴环路1000号", shop.address);
    }

    @Test
    public void anEmptyKeywordIsRefusedAndNoMatchShowsTheEmptyView() throws Exception {
        CourseSearchActivity courses = Robolectric.buildActivity(CourseSearchActivity.class).setup().get();
        // Blank input is refused the same way as empty input, with a toast and no search.
        search(courses, "   ");
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        // A real keyword with no match then shows the empty view.
        search(courses, "滑雪");
        View empty = courses.findViewById(R.id.emptyLayout);
        assertTrue(TestServer.until(() -> empty.getVisibility() == View.VISIBLE));

        ShopSearchActivity shops = Robolectric.buildActivity(ShopSearchActivity.class).setup().get();
        search(shops, "");
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        search(shops, "滑雪");
        View none = shops.findViewById(R.id.emptyLayout);
        assertTrue(TestServer.until(() -> none.getVisibility() == View.VISIBLE));
    }
}
