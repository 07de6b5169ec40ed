/*
 * Stores records for today and one for the day before through the app's API, then opens the tab
 * and checks the day's figures. Intake, burn, BMR and the remaining figure are compared with sums
 * worked out in the test, and the list texts are checked. The record from the day before must stay
 * out of both the sums and the list.
 */
package com.android.ignite.calorie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.ignite.R;
import com.android.ignite.calorie.CalorieService;
import com.android.ignite.testing.Screens;
import com.android.ignite.testing.TestServer;
import com.android.ignite.utils.CalorieLogic;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calorie tab's daily summary (intake, burn, BMR, the records of the day). */
@RunWith(RobolectricTestRunner.class)
public class DailySummaryTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void calorieTabSumsTheDayAndShowsTheBmr() throws Exception {
        CalorieFixture fx = new CalorieFixture(server);
        fx.user("13900001101", 1, "1990-05-20", 175, 70);
        String today = LocalDate.now().toString();
        CalorieLogic.addDiet(CalorieLogic.TYPE_BREAKFAST, "egg", 2, today);   // 2 x 72
        CalorieLogic.addDiet(CalorieLogic.TYPE_LUNCH, "rice", 1.5, today);    // 1.5 x 116
        CalorieLogic.addSport("running", 1800, today);                        // 7 x 70 kg x 0.5 h
        CalorieService.addDefaultRecord(3, today);                            // 3 cups of water, 0 kcal
        CalorieLogic.addDiet(CalorieLogic.TYPE_DINNER, "braised_pork", 1, LocalDate.now().minusDays(1).toString());

        fx.openTab();
        // Intake is 2 × 72 + 1.5 × 116 = 144 + 174 = 318; the water adds 0 and the pork is on
        // another day.
        TestServer.until(() -> "318".equals(fx.text(R.id.foodInCalorieNumTv)));
        assertEquals("318", fx.text(R.id.foodInCalorieNumTv));
        // Burn is 7 × 70 × 0.5 = 245, for 1800 seconds of running.
        assertEquals("245", fx.text(R.id.sportDieCalorieNumTv));
        int age = Period.between(LocalDate.parse("1990-05-20"), LocalDate.now()).getYears();
        // For a man the constant is +5; at age 34: 700 + 1093.75 - 170 + 5 = 1628.75, rounded to
        // 1629.
        long bmr = Math.round(10 * 70 + 6.25 * 175 - 5 * age + 5);
        assertEquals("" + bmr, fx.text(R.id.baseDieCalorieNumTv));
        // still to eat: BMR + burnt - eaten
        String left = "" + (bmr + 245 - 318);
        TestServer.until(() -> left.equals(fx.text(R.id.needDieNumTv)));
        assertEquals(left, fx.text(R.id.needDieNumTv));
        List<String> shown = Screens.texts(fx.view(R.id.listView));
        assertTrue(shown.toString(), shown.contains("鸡蛋x2") && shown.contains("米饭x1.5")
                && shown.contains("跑步 30分钟") && shown.contains("水x3") && shown.contains("-245大卡"));
        // The record from the day before is not listed for today.
        assertFalse(shown.toString(), shown.contains("红烧肉x1"));
    }
}
