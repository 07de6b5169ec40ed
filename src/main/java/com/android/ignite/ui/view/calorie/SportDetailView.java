/*
 * Row summarizing a logged sport. set(Sport) writes the sport's name, a time description that
 * DateUtil.getDiff builds from the sport's time, and its stored total calories. set(Object) casts
 * an untyped item to Sport.
 */
package com.android.ignite.ui.view.calorie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.calorie.Sport;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.TextViewUtil;

import java.text.DecimalFormat;

public class SportDetailView extends LinearLayout {

	public SportDetailView(Context context) {
		super(context);
	}
	public SportDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SportDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void set(Sport sport)
	{
		DecimalFormat format=new DecimalFormat("##0");
		 
		TextView nameView = (TextView) findViewById(R.id.name);
		TextView descView = (TextView) findViewById(R.id.desc);
		TextView calorieView = (TextView) findViewById(R.id.calorie);
		
		TextViewUtil.setText(nameView, sport.getName());
		TextViewUtil.setText(descView, DateUtil.getDiff(sport.getTime(), getResources()));
		// Shows the total already stored on the sport, such as one set through setTotal_calory,
		// rather than recomputing it. "##0" rounds to a whole number, so 12.6 shows as 13.
		TextViewUtil.setText(calorieView, getResources().getString(R.string.argument_calorie, format.format(sport.getTotal_calory())));
		
	}
	
	public void set(Object item)
	{
		set((Sport)item);
	}


}
