/*
 * Records water and body weight through the pickers started from the calorie tab. Each picker
 * activity is built from the intent the tab started, and pick presses done and hands the picker's
 * result back to the host. The water test checks the stored record for three cups, and the weight
 * test checks the stored weight and the BMR the tab then shows.
 */
package com.android.ignite.calorie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.android.ignite.R;
import com.android.ignite.testing.Screens;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.post.WaterSelectActivity;
import com.android.ignite.ui.activity.post.WeightWheelActivity;
import com.android.ignite.ui.customView.kankan.wheel.widget.WheelView;
import java.time.LocalDate;
import java.time.Period;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import stubserver.Store;

/** Record water cups and the body weight from the calorie tab. */
@RunWith(RobolectricTestRunner.class)
public class WaterAndWeightTest {

    @Rule
    public TestServer server = new TestServer();

    /** Runs the picker the tab started and hands its result back to the tab. */
    private static void pick(CalorieFixture fx, Activity picker, Intent started) {
        // Done sets the picker's result code and intent, which are read back through its shadow.
        picker.findViewById(R.id.done).performClick();
        ShadowActivity shadow = shadowOf(picker);
        // Results are not passed back on their own here; passing the started intent lets the host
        // match the result to its request.
        shadowOf(fx.host).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void threeCupsOfWater() throws Exception {
        CalorieFixture fx = new CalorieFixture(server);
        fx.user("13900001104", 2, "1992-11-11", 165, 55);
        fx.openTab();
        CalorieFixture.tap(fx.view(R.id.waterImg));
        Intent started = shadowOf(fx.host).getNextStartedActivity();
        assertEquals(WaterSelectActivity.class.getName(), started.getComponent().getClassName());
        WaterSelectActivity water = Robolectric.buildActivity(WaterSelectActivity.class, started).setup().get();
        ((WheelView) water.findViewById(R.id.number)).setCurrentItem(2); // the third row: 3 cups
        // The host takes the result and records the water.
        pick(fx, water, started);

        TestServer.until(() -> Screens.texts(fx.view(R.id.listView)).contains("水x3"));
        assertTrue(Screens.texts(fx.view(R.id.listView)).contains("水x3"));
        Store.CalorieRecord r = fx.records().get(0);
        // Water is stored as type 0 with a quantity of 3 and no calories.
        assertEquals(0, r.type);
        assertEquals(3, r.quantity, 0.001);
        assertEquals(0, r.calory, 0.001);
    }

    @Test
    public void newWeightChangesTheBmr() throws Exception {
        CalorieFixture fx = new CalorieFixture(server);
        fx.user("13900001105", 1, "1985-01-15", 170, 70);
        fx.openTab();
        CalorieFixture.tap(fx.view(R.id.weightImg));
        Intent started = shadowOf(fx.host).getNextStartedActivity();
        assertEquals(WeightWheelActivity.class.getName(), started.getComponent().getClassName());
        WeightWheelActivity wheel = Robolectric.buildActivity(WeightWheelActivity.class, started).setup().get();
        WheelView kg = wheel.findViewById(R.id.number1);
        // A wheel item's index is the kilograms minus MIN_WEIGHT, so the wheel starts at the
        // current 70 kg.
        assertEquals(70 - WeightWheelActivity.MIN_WEIGHT, kg.getCurrentItem()); // starts at the weight now
        kg.setCurrentItem(68 - WeightWheelActivity.MIN_WEIGHT);
        ((WheelView) wheel.findViewById(R.id.number2)).setCurrentItem(5);
        pick(fx, wheel, started);

        // == is safe for 68.5 because the value is exact in binary floating point.
        TestServer.until(() -> server.server().store.user(fx.uid).weightCurrent == 68.5);
        assertEquals(68.5, server.server().store.user(fx.uid).weightCurrent, 0.001);
        int age = Period.between(LocalDate.parse("1985-01-15"), LocalDate.now()).getYears();
        // At age 40: 685 + 1062.5 - 200 + 5 = 1552.5, rounded to 1553.
        String bmr = "" + Math.round(10 * 68.5 + 6.25 * 170 - 5 * age + 5);
        TestServer.until(() -> bmr.equals(fx.text(R.id.baseDieCalorieNumTv)));
        assertEquals(bmr, fx.text(R.id.baseDieCalorieNumTv));
    }
}
