/*
 * Goes from the breakfast button to the add screen and picks egg from the common grid and a second
 * food from a one-character search. It submits both and checks the toast and the stored records.
 * It then checks the tab's intake after back, and that a new add screen for the same meal lists
 * both foods as history.
 */
package com.android.ignite.calorie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;
import com.android.ignite.R;
import com.android.ignite.testing.Screens;
import com.android.ignite.testing.TestServer;
import com.android.ignite.ui.activity.AddFoodCalorieActivity;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubserver.Store;

/** Record a meal from the calorie tab: common foods, search, submit; the last foods are kept. */
@RunWith(RobolectricTestRunner.class)
public class RecordFoodTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void breakfastIsRecordedAndRemembered() throws Exception {
        CalorieFixture fx = new CalorieFixture(server);
        fx.user("13900001102", 2, "1995-03-01", 162, 52);
        fx.openTab();
        CalorieFixture.tap(fx.view(R.id.breakfastImg));
        Intent started = shadowOf(fx.host).getNextStartedActivity();
        assertEquals(AddFoodCalorieActivity.class.getName(), started.getComponent().getClassName());

        AddFoodCalorieActivity add = Robolectric.buildActivity(AddFoodCalorieActivity.class, started).setup().get();
        GridView hot = add.findViewById(R.id.gridView);
        TestServer.until(() -> hot.getAdapter() != null);
        List<String> common = Screens.texts(hot);
        // The grid holds egg but not rice, so the common foods depend on the meal.
        assertTrue(common.toString(), common.contains("鸡蛋") && !common.contains("米饭"));
        int egg = common.indexOf("鸡蛋");
        hot.performItemClick(null, egg, egg);

        // search for a food that is not among the common ones and pick it
        AutoCompleteTextView search = add.findViewById(R.id.filter);
        search.setText("酸");
        // Searching one character must match exactly one food, the one picked next.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.until(() -> search.getAdapter() != null);
        ListAdapter found = search.getAdapter();
        assertEquals(1, found.getCount());
        // The first suggestion is picked by calling the click listener directly.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);

        List<String> chosen = Screens.texts(add.findViewById(R.id.addListView));
        assertTrue(chosen.toString(), chosen.contains("鸡蛋") && chosen.contains("酸奶"));
        add.findViewById(R.id.tv_submit).performClick();
        TestServer.until(add::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        List<Store.CalorieRecord> records = fx.records();
        // Both foods are stored, egg first, one record per food.
        assertEquals(2, records.size());
        assertEquals("egg", records.get(0).key);
        assertEquals(1, records.get(0).type);
        // A single grid click adds one egg, so its record is 72 kcal.
        assertEquals(72, records.get(0).calory, 0.001);

        // back on the tab: the meal is in the day
        fx.back();
        // 144 is the egg's 72 plus the second food's calories, which this expects to be 72 as
        // well.
        TestServer.until(() -> "144".equals(fx.text(R.id.foodInCalorieNumTv)));
        assertEquals("144", fx.text(R.id.foodInCalorieNumTv));

        // the next breakfast offers the foods chosen last
        AddFoodCalorieActivity again = Robolectric.buildActivity(AddFoodCalorieActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_history_record).getVisibility());
        List<String> history = Screens.texts(again.findViewById(R.id.historyListView));
        assertTrue(history.toString(), history.contains("鸡蛋") && history.contains("酸奶"));
    }
}
