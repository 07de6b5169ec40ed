/*
 * Checks the calorie tab's month calendar against one dinner record stored on an earlier day of
 * the current month. The test opens the calendar popup from the tab's title and takes the
 * CalendarCard that is showing. It reads the card's cells by reflection to get each cell's date,
 * row, column and hasRecord flag, and turns a cell's grid position into a tap. It checks that the
 * recorded day is marked and that a future day can't be picked. Tapping the earlier day must close
 * the popup and reload the tab for that date.
 */
package com.android.ignite.calorie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import com.android.ignite.R;
import com.android.ignite.adapter.CalendarPagerAdapter;
import com.android.ignite.testing.Screens;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.customView.CalendarCard;
import com.android.ignite.ui.fragment.CalorieFragment;
import com.android.ignite.utils.CalorieLogic;
import com.android.ignite.utils.DensityUtils;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The month calendar of the calorie tab marks the days with records and opens an earlier day. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    @Rule
    public TestServer server = new TestServer();

    /** The calendar cell of a day (the card draws its cells; their places are the card's grid). */
    private static Object cell(CalendarCard card, String date) throws Exception {
        // rows is read by reflection and holds an array of row objects, each of which carries an
        // array of cells; the search goes row by row and stops at the first match.
        Field rows = CalendarCard.class.getDeclaredField("rows");
        rows.setAccessible(true);
        Object all = rows.get(card);
        for (int j = 0; j < Array.getLength(all); j++) {
            Object row = Array.get(all, j);
            // getField only finds public fields, so cells, date, column, row and hasRecord must
            // stay public on the row and cell classes, or this throws NoSuchFieldException.
            Field cellsField = row.getClass().getField("cells");
            cellsField.setAccessible(true);
            Object cells = cellsField.get(row);
            for (int i = 0; i < Array.getLength(cells); i++) {
                Object cell = Array.get(cells, i);
                // The cell's date is compared by its toString with the ISO text that
                // LocalDate.toString gives, so both sides must use the same format.
                if (field(cell, "date").toString().equals(date)) {
                    return cell;
                }
            }
        }
        // Null means no cell on this card has that date, for example a day of another month; field
        // then fails with a NullPointerException.
        return null;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A finger's tap on the middle of the day's cell. */
    private static void tapDay(CalendarCard card, String date) throws Exception {
        Object cell = cell(card, date);
        // A cell is a seventh of the screen wide and 45 dp high, so a tap lands in its middle;
        // with w = 150 and h = 90, the cell in column 2, row 1 is tapped at (375, 135).
        float w = DensityUtils.getScreenWidth(card.getContext()) / 7;
        float h = DensityUtils.dpToPx(card.getContext(), 45.0F);
        float x = ((Integer) field(cell, "column") + 0.5f) * w;
        float y = ((Integer) field(cell, "row") + 0.5f) * h;
        long t = SystemClock.uptimeMillis();
        // Down and up share one time and one point, so the card sees a tap rather than a move or a
        // long press.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void calendarMarksDaysAndOpensAnEarlierOne() throws Exception {
        CalorieFixture fx = new CalorieFixture(server);
        fx.user("13900001111", 1, "1990-01-01", 175, 70);
        LocalDate today = LocalDate.now();
        // On the first of the month no earlier day is on the same card, so the record goes on
        // today and the not-marked check for today is skipped.
        LocalDate earlier = today.getDayOfMonth() > 1 ? today.minusDays(1) : today;
        CalorieLogic.addDiet(CalorieLogic.TYPE_DINNER, "noodles", 2, earlier.toString()); // 220 kcal
        fx.openTab();
        assertEquals("0", fx.text(R.id.foodInCalorieNumTv));

        fx.view(R.id.titleView).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ViewPager pager = pop.getContentView().findViewById(R.id.vp_calendar);
        // The pager adapter keeps three cards in rotation, and the month on screen is on card
        // mCurrentIndex modulo 3.
        CalendarCard card = ((CalendarPagerAdapter) pager.getAdapter()).getCards()[CalorieFragment.mCurrentIndex % 3];
        // Record marks come in asynchronously; a reflection failure is rethrown as AssertionError
        // so the wait fails instead of polling on.
        TestServer.until(() -> {
            try {
                return (Boolean) field(cell(card, earlier.toString()), "hasRecord");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue((Boolean) field(cell(card, earlier.toString()), "hasRecord"));
        if (earlier.isBefore(today)) {
            assertFalse((Boolean) field(cell(card, today.toString()), "hasRecord"));
        }

        // days after today can't be picked
        LocalDate tomorrow = today.plusDays(1);
        // Tomorrow is on this card only if it is in the same month; on the last day of a month the
        // check is skipped.
        if (tomorrow.getMonthValue() == today.getMonthValue()) {
            tapDay(card, tomorrow.toString());
            // The popup stays open because the future day is refused.
            assertTrue(pop.isShowing());
        }

        tapDay(card, earlier.toString());
        assertFalse(pop.isShowing());
        // After a pick, the title shows the chosen day in yyyy.MM.dd form.
        assertEquals(earlier.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), fx.text(R.id.titleTv));
        TestServer.until(() -> "220".equals(fx.text(R.id.foodInCalorieNumTv)));
        assertEquals("220", fx.text(R.id.foodInCalorieNumTv));
        assertTrue(Screens.texts(fx.view(R.id.listView)).contains("面条x2"));
    }
}
