/*
 * Stores one snack and one yoga session for today, then deletes both from the tab's list with the
 * long-press menu. After each delete it waits for the store and then the tab's figures to catch
 * up. Deleting the food leaves only the exercise, and deleting the exercise leaves the day empty.
 */
package com.android.ignite.calorie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import com.android.ignite.R;
import com.android.ignite.testing.Screens;
import com.android.ignite.testing.TestServer;
import com.android.ignite.utils.CalorieLogic;
import java.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Delete a food and an exercise record from the day's list (long press, "删除该记录"). */
@RunWith(RobolectricTestRunner.class)
public class DeleteRecordTest {

    @Rule
    public TestServer server = new TestServer();

    private static void longPressAndDelete(CalorieFixture fx, int row) {
        ListView list = (ListView) fx.view(R.id.listView);
        // The long-click listener is called directly with a null view, and row serves as both
        // position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 0 of the dialog is the delete entry.
        shadowOf(dialog).clickOnItem(0);
    }

    @Test
    public void foodAndExerciseRecordsAreDeleted() throws Exception {
        CalorieFixture fx = new CalorieFixture(server);
        fx.user("13900001106", 1, "1990-01-01", 175, 60);
        String today = LocalDate.now().toString();
        CalorieLogic.addDiet(CalorieLogic.TYPE_SNACKS, "apple", 1, today);
        CalorieLogic.addSport("yoga", 3600, today);
        fx.openTab();
        TestServer.until(() -> Screens.texts(fx.view(R.id.listView)).contains("瑜伽 60分钟"));

        // The food row comes first; once it is deleted, the yoga row moves up to row 0, so the
        // second delete uses 0 as well.
        longPressAndDelete(fx, 0); // the apple: diet/delete
        TestServer.until(() -> fx.records().size() == 1);
        assertTrue(fx.records().get(0).exercise);
        TestServer.until(() -> "0".equals(fx.text(R.id.foodInCalorieNumTv)));
        // An hour of yoga at 60 kg is 150 kcal, which is 2.5 per kg per hour.
        assertEquals("150", fx.text(R.id.sportDieCalorieNumTv));

        longPressAndDelete(fx, 0); // the yoga: exercise/delete
        TestServer.until(() -> fx.records().isEmpty());
        // Both are polled together because the empty layout and the burn figure update only after
        // the reload.
        TestServer.until(() -> fx.view(R.id.emptyLayout).getVisibility() == View.VISIBLE
                && "0".equals(fx.text(R.id.sportDieCalorieNumTv)));
        assertEquals(View.VISIBLE, fx.view(R.id.emptyLayout).getVisibility());
        assertEquals("0", fx.text(R.id.sportDieCalorieNumTv));
    }
}
