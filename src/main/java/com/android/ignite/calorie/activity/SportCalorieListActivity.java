/*
 * The sport version of the calorie list: it loads a day's exercise entries from CalorieServer,
 * deletes an entry by its Sport id, and opens AddSportCalorieActivity from the add row.
 */
package com.android.ignite.calorie.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.ignite.R;
import com.android.ignite.activity.AddSportCalorieActivity;
import com.android.ignite.calorie.bo.Sport;
import com.android.ignite.calorie.server.CalorieServer;
import com.android.ignite.feed.bo.IItem;
import com.android.ignite.feed.bo.IType;

import java.util.ArrayList;

/**
 * 运动热量记录
 * 
 */
public class SportCalorieListActivity extends CalorieListActivity {

	@Override
	protected ArrayList<IItem> getData(String date) {
		return CalorieServer.getExerciseDaily(date);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// super.onListItemClick runs first and starts the delete prompt for sport rows (5000), so
		// this method only handles add rows (4000).
		int type = ((IType) getListAdapter().getItem(position)).getType();

		// add row opens the sport entry screen
		if (type == 4000) {
			Intent intent = new Intent(this, AddSportCalorieActivity.class);
			intent.putExtra(CalorieListActivity.TITLE, R.string.sport);
			intent.putExtra("TYPE", 100);
			// DATE carries the day being shown; when the entry screen closes, doResume reloads
			// that day.
			intent.putExtra("DATE", getDate());
			startActivity(intent);
		}
	}

	@Override
	protected void delete(IType data) throws Exception {
		// Entries reach this method through the DELETE message, which starts only for rows of type
		// 3000 or 5000, and the cast takes the server id from the Sport.
		int id = ((Sport) data).getId();
		CalorieServer.exerciseDelete(id);
	}

}
