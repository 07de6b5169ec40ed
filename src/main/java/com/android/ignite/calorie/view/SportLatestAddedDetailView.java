/*
 * Shows a recently added sport's name and a calorie figure for it.
 */
package com.android.ignite.calorie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.calorie.bo.Sport;
import com.android.ignite.framework.util.TextViewUtil;

import java.text.DecimalFormat;

public class SportLatestAddedDetailView extends RelativeLayout {
	public SportLatestAddedDetailView(Context context) {
		super(context);
	}

	public SportLatestAddedDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SportLatestAddedDetailView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void set(Sport sport) {
		TextView nameView = (TextView) findViewById(R.id.name);
		TextView calorieView = (TextView) findViewById(R.id.calorie);

		nameView.setText(sport.getName());
		DecimalFormat decimalFormat = new DecimalFormat("##0");
		// The figure is per-unit calories times added quantity only; unlike SportAddDetailView,
		// neither the user's weight nor a minutes-to-hours division enters, and nothing is written
		// back to the Sport.
		double calorie_num = sport.getUnitCalory()*sport.getAdd_quantity();
		String calorie = getResources().getString(R.string.argument_calorie,decimalFormat.format(calorie_num));
		TextViewUtil.setText(calorieView, calorie);
	}
}
