/*
 * Row for a recently added sport. It shows the sport's name and a calorie figure computed on each
 * set call, formatted with no decimals.
 */
package com.android.ignite.ui.view.calorie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.calorie.Sport;
import com.android.ignite.utils.TextViewUtil;

import java.text.DecimalFormat;

public class SportLatestAddedDetailView extends RelativeLayout {

	public SportLatestAddedDetailView(Context context) {
		super(context);
	}
	public SportLatestAddedDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SportLatestAddedDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void set(Sport sport)
	{
		TextView nameView = (TextView) findViewById(R.id.name);
		TextView calorieView = (TextView) findViewById(R.id.calorie);
		
		nameView.setText(sport.getName());
		DecimalFormat format=new DecimalFormat("##0");
		 
		// The figure is the plain product of unit calories and added quantity, with no weight
		// factor. Unit 8 and quantity 30 give 240.
		double calory = sport.getUnitCalory()*sport.getAdd_quantity();
		TextViewUtil.setText(calorieView, getResources().getString(R.string.argument_calorie, format.format(calory)));
	}
	
}
