/*
 * Fills a search-result row for one sport. set(Sport) looks up the name and calorie views on every
 * call and writes the name plus a calorie figure based on the current user's weight. set(Object)
 * casts an untyped item to Sport.
 */
package com.android.ignite.ui.view.calorie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.calorie.Sport;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.utils.UserSession;

import java.text.DecimalFormat;

public class SportSearchItemlView extends LinearLayout {

	public SportSearchItemlView(Context context) {
		super(context);
	}

	public SportSearchItemlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SportSearchItemlView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void set(Sport sport)
	{
		TextView nameView = (TextView) findViewById(R.id.name);
		TextView calorieView = (TextView) findViewById(R.id.calorie);
		
		TextViewUtil.setText(nameView, sport.getName());
		
		// The figure is weight × unit calories with no duration factor. Weight 70 and unit 6 give
		// 420.
		double calory = UserSession.getUser().getWeight_current() * sport.getUnitCalory();
		
		// "##0" drops the fraction using half-even rounding, so 420.4 shows as 420.
		DecimalFormat format=new DecimalFormat("##0");
		String calorie = format.format(calory);
		
		TextViewUtil.setText(calorieView,  getResources().getString(R.string.argument_calorie, calorie));
	}
	
	public void set(Object item)
	{
		set((Sport) item);
	}


}
