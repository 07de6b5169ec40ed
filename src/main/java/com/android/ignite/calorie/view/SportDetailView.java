/*
 * Shows a logged sport with its name, a text from DateUtil.getDiff describing its time, and its
 * stored total calories as a whole number. It does not recompute calories; it displays whatever
 * total the Sport carries, such as the one SportAddDetailView.set stores.
 */
package com.android.ignite.calorie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.calorie.bo.Sport;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.framework.widget.IView;

import java.text.DecimalFormat;

public class SportDetailView extends LinearLayout implements IView<Sport> {
	public SportDetailView(Context context) {
		super(context);
	}

	public SportDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SportDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void set(Sport sport) {
		DecimalFormat decimalFormat = new DecimalFormat("##0"); 
		TextView nameView = (TextView) findViewById(R.id.name);
		TextView descView = (TextView) findViewById(R.id.desc);
		TextView calorieView = (TextView) findViewById(R.id.calorie);
		TextViewUtil.setText(nameView, sport.getName());
		String desc = DateUtil.getDiff(sport.getTime(),getResources());
		TextViewUtil.setText(descView, desc);
		// "##0" rounds half-even, so a total of 240.5 shows as 240 and 241.5 as 242.
		TextViewUtil.setText(calorieView, getResources().getString(R.string.argument_calorie, decimalFormat.format(sport.getTotal_calory())));
	}
}
