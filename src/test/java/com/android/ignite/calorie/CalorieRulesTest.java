/*
 * Tests the rules the calorie features depend on. A logged-out tab shows its login layout and
 * sends a meal tap to LoginActivity. The add-food screen stops an empty search and an empty submit
 * with toasts, and reports a search with no match. The server refuses an unknown food, a zero
 * quantity, a future date, an unknown sport and a delete by another user; refused matches each
 * error by its message text. The last test checks the tab's BMR for a woman against the formula
 * written out in the test.
 */
package com.android.ignite.calorie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import com.android.ignite.R;
import com.android.ignite.calorie.CalorieService;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.AddFoodCalorieActivity;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.ui.fragment.CalorieFragment;
import com.android.ignite.utils.CalorieLogic;
import java.time.LocalDate;
import java.time.Period;
import java.util.concurrent.Callable;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the calorie jobs rest on: login, the add screen's own checks, the server's checks, the BMR. */
@RunWith(RobolectricTestRunner.class)
public class CalorieRulesTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void loggedOutTabAsksToLogIn() throws Exception {
        // The fixture is built only so that it sets the clock; no one signs up, so the tab is
        // logged out.
        new CalorieFixture(server);
        FragmentMainActivity host = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        host.findViewById(R.id.calorieLayout).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        // findFirst().get() throws NoSuchElementException if the calorie fragment was not added.
        View tab = host.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CalorieFragment).findFirst().get().getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.unloginLayout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.loginLayout).getVisibility());
        // A touch tap is used rather than performClick because the image reacts to touches.
        CalorieFixture.tap(tab.findViewById(R.id.lunchImg));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptySearchEmptySubmitAndUnknownFoodAreCaughtOnTheScreen() throws Exception {
        CalorieFixture fx = new CalorieFixture(server);
        fx.user("13900001107", 1, "1990-01-01", 175, 70);
        // TYPE picks the meal and TITLE carries a string resource id for the screen's title.
        Intent intent = new Intent().putExtra("TYPE", CalorieLogic.TYPE_LUNCH).putExtra("TITLE", R.string.lunch);
        AddFoodCalorieActivity add = Robolectric.buildActivity(AddFoodCalorieActivity.class, intent).setup().get();
        AutoCompleteTextView search = add.findViewById(R.id.filter);
        // The search runs with the box still empty, which the screen catches with the hint as a
        // toast.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(add.getString(R.string.search_hint), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.tv_submit).performClick();
        assertEquals(add.getString(R.string.no_submit_data), ShadowToast.getTextOfLatestToast());
        search.setText("披萨");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search for an unknown food goes to the server, so the toast comes later and is
        // polled for.
        TestServer.until(() -> "抱歉 未找到相关结果".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("抱歉 未找到相关结果", ShadowToast.getTextOfLatestToast());
        // None of the three attempts reached the store.
        assertTrue(fx.records().isEmpty());
    }

    /**
     * Passes only when the call throws an Exception whose message contains the text. If the call
     * returns, fail throws an AssertionError, which is an Error and is not caught here. A null
     * message becomes "null" through String.valueOf, so it fails the contains check.
     */
    private static void refused(String message, Callable<?> call) {
        try {
            call.call();
            fail("accepted: " + message);
        } catch (Exception e) {
            assertTrue(e + "", String.valueOf(e.getMessage()).contains(message));
        }
    }

    @Test
    public void serverChecksEachRecord() throws Exception {
        CalorieFixture fx = new CalorieFixture(server);
        fx.user("13900001108", 1, "1990-01-01", 175, 70);
        String today = LocalDate.now().toString();
        refused("食物不存在", () -> { CalorieLogic.addDiet(1, "pizza", 1, today); return null; });
        // A quantity of 0 is refused, just as an unknown key or a future date is.
        refused("请选择数量", () -> { CalorieLogic.addDiet(1, "egg", 0, today); return null; });
        refused("不能记录未来的日期",
                () -> { CalorieLogic.addDiet(1, "egg", 1, LocalDate.now().plusDays(1).toString()); return null; });
        refused("运动不存在", () -> { CalorieLogic.addSport("flying", 600, today); return null; });
        CalorieLogic.addSport("swimming", 600, today);
        // The swimming record is the only one stored, because every earlier call was refused, so
        // index 0 is it.
        int id = fx.records().get(0).id;

        // another user can't delete it
        new CalorieFixture(server).user("13900001109", 2, "1991-01-01", 160, 50);
        refused("记录不存在", () -> { CalorieService.deleteSport(id); return null; });
        // The first user's record is still stored after the refused delete.
        assertEquals(1, fx.records().size());
    }

    @Test
    public void bmrOfAWoman() throws Exception {
        CalorieFixture fx = new CalorieFixture(server);
        fx.user("13900001110", 2, "2000-02-29", 158, 48.5);
        fx.openTab();
        // Period.getYears counts completed years; from a 29 February birthday, the year is
        // complete only on 1 March in a non-leap year.
        int age = Period.between(LocalDate.parse("2000-02-29"), LocalDate.now()).getYears();
        // For age 24: 485 + 987.5 - 120 - 161 = 1191.5, which Math.round takes up to 1192.
        assertEquals("" + Math.round(10 * 48.5 + 6.25 * 158 - 5 * age - 161), fx.text(R.id.baseDieCalorieNumTv));
        assertEquals("0", fx.text(R.id.foodInCalorieNumTv));
        // With no records that day, the empty layout shows.
        assertEquals(View.VISIBLE, fx.view(R.id.emptyLayout).getVisibility());
    }
}
