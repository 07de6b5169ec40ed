/*
 * Goes from the tab's exercise button to the add screen, picks running from the common grid and
 * submits. The started intent is only recorded, so the test builds the activity from it itself.
 * The stored record and the tab after back both show the burn, which follows 7 kcal per kg per
 * hour for the minutes chosen.
 */
package com.android.ignite.calorie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import com.android.ignite.R;
import com.android.ignite.testing.Screens;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.AddSportCalorieActivity;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubserver.Store;

/** Record exercise from the calorie tab; its burn follows the minutes and the body weight. */
@RunWith(RobolectricTestRunner.class)
public class RecordExerciseTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void anHourOfRunningIsBurnt() throws Exception {
        CalorieFixture fx = new CalorieFixture(server);
        fx.user("13900001103", 1, "1988-07-07", 180, 80);
        fx.openTab();
        CalorieFixture.tap(fx.view(R.id.sportImg));
        // The tap only records the intent; the activity is built from it on the next line.
        Intent started = shadowOf(fx.host).getNextStartedActivity();
        assertEquals(AddSportCalorieActivity.class.getName(), started.getComponent().getClassName());

        AddSportCalorieActivity add = Robolectric.buildActivity(AddSportCalorieActivity.class, started).setup().get();
        GridView hot = add.findViewById(R.id.gridView);
        TestServer.until(() -> hot.getAdapter() != null);
        List<String> common = Screens.texts(hot);
        int running = common.indexOf("跑步");
        assertTrue(common.toString(), running >= 0);
        // Position and id are both the index of running in the grid's texts.
        hot.performItemClick(null, running, running);
        // an exercise is added for 60 minutes: 7 kcal/kg/h x 80 kg
        List<String> chosen = Screens.texts(add.findViewById(R.id.addListView));
        // The pick defaults to 60 minutes, giving 7 × 80 × 1 = 560 kcal.
        assertTrue(chosen.toString(), chosen.contains("60分钟") && chosen.contains("560"));
        add.findViewById(R.id.tv_submit).performClick();
        // The screen finishes only after the submit is done, so this waits for the store to hold
        // the record.
        TestServer.until(add::isFinishing);

        List<Store.CalorieRecord> records = fx.records();
        assertEquals(1, records.size());
        assertTrue(records.get(0).exercise);
        // Time is stored in seconds: 60 minutes is 3600.
        assertEquals(3600, records.get(0).time);
        assertEquals(560, records.get(0).calory, 0.001);
        // The tab shows the new record only after the host resumes and reloads the day.
        fx.back();
        TestServer.until(() -> "560".equals(fx.text(R.id.sportDieCalorieNumTv)));
        assertEquals("560", fx.text(R.id.sportDieCalorieNumTv));
        assertTrue(Screens.texts(fx.view(R.id.listView)).contains("跑步 60分钟"));
    }
}
