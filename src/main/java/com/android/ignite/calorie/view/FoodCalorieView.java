/*
 * Shows a day's calorie total under a date label, with left and right controls whose taps send
 * messages 301 and 401 to the handler. onFinishInflate binds the controls, and their clicks read
 * the handler field, so set must supply it before any tap. set labels the current date as today
 * and hides the right control then.
 */
package com.android.ignite.calorie.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.calorie.bo.FoodCalorie;
import com.android.ignite.framework.util.DateUtil;

public class FoodCalorieView extends RelativeLayout {
	private Handler handler;
	private TextView timeView;
	private View leftView, rightView;
	
	public FoodCalorieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FoodCalorieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodCalorieView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		timeView = (TextView) findViewById(R.id.time);
		leftView = (View) findViewById(R.id.left);
		leftView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(301);
			}
		});
		rightView = (View) findViewById(R.id.right);
		rightView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(401);
			}
		});
	}
	
	public void set(FoodCalorie foodCalorie, Handler handler, String date) {
		this.handler = handler;
		View right = (View) findViewById(R.id.right);
		// Only an exact string match with the current date counts as today; otherwise the right
		// control is made visible again, undoing a hide from an earlier call on the same view.
		if(DateUtil.curDateStr().equals(date)) {
			right.setVisibility(View.INVISIBLE);
			timeView.setText(R.string.today);
		} else {
			right.setVisibility(View.VISIBLE);
			// Expects a year-month-day string split by dashes; parts 1 and 2 fill the month-day
			// resource, and fewer than three parts throw ArrayIndexOutOfBoundsException.
			String[] dateArray = date.split("-");
			String text = getResources().getString(R.string.month_day_argument,dateArray[1],dateArray[2]);
			timeView.setText(text);
		}
		
		String calorie = foodCalorie.getCalorie();
		// The calorie string goes into the format resource as given, with no rounding here.
		String text = getResources().getString(R.string.argument_calorie,calorie);
		
		TextView calorieView = (TextView) findViewById(R.id.calorie);
		calorieView.setText(text);
	}
}
