/*
 * Fills the shared calorie list with CalorieService's daily records for the chosen day, deletes
 * entries as Sport records by id, and opens AddSportCalorieActivity from add rows.
 */
package com.android.ignite.ui.activity.calorie;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.ignite.R;
import com.android.ignite.calorie.CalorieService;
import com.android.ignite.model.bo.calorie.Sport;
import com.android.ignite.model.bo.feed.IItem;
import com.android.ignite.model.bo.feed.IType;
import com.android.ignite.ui.activity.AddSportCalorieActivity;
import com.android.ignite.utils.CalorieLogic;

import java.util.ArrayList;

public class SportCalorieListActivity extends CalorieListActivity {

	
	@Override
	protected ArrayList<IItem> getData(String date) {
		return CalorieService.loadDailyRecords(date);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The superclass runs first, so 3000 and 5000 rows still get the delete prompt; 4000 rows
		// open the add screen with the sport title, the sport type and the day being shown.
		super.onListItemClick(l, v, position, id);
		IType itype=(IType)this.getListAdapter().getItem(position);
		int type=itype.getType();
		if(type==4000) {
			Intent intent=new Intent(this,AddSportCalorieActivity.class);
			intent.putExtra(TITLE, R.string.sport);
			intent.putExtra("TYPE", CalorieLogic.TYPE_SPORT);
			intent.putExtra("DATE", this.getDate());
			startActivity(intent);
		}
	}

	@Override
	protected void delete(IType type) {
		// The cast means the item passed in must be a Sport.
		CalorieService.deleteSport(((Sport)type).getId());
	}

}
