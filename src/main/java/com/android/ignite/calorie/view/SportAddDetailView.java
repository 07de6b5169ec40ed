/*
 * Shows a sport being added: its name, the calories for the chosen minutes at the user's current
 * weight, and the minutes as a tappable label. set stores the handler and sport that the tap
 * sends, so it must run before the label is tapped, and it also writes the computed total into the
 * Sport.
 */
package com.android.ignite.calorie.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.calorie.bo.Sport;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.util.Session;

import java.text.DecimalFormat;

public class SportAddDetailView extends LinearLayout {
	private Handler handler;
	private TextView quantityView;
	private Sport sport;

	public SportAddDetailView(Context context) {
		super(context);
	}

	public SportAddDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SportAddDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		quantityView = (TextView) findViewById(R.id.quantity);
		quantityView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Message 400 carries the current Sport as its object.
				handler.obtainMessage(400, sport).sendToTarget();
			}
		});
	}

	public void set(Sport sport, Handler handler) {
		this.handler = handler;
		this.sport = sport;
		TextView nameView = (TextView) findViewById(R.id.name);
		TextView calorieView = (TextView) findViewById(R.id.calorie);

		TextViewUtil.setText(nameView, sport.getName());

		sport.getTime();
		double weight = Session.getUser().getWeight_current();
		
		DecimalFormat decimalFormat = new DecimalFormat("##0");
		// Unit calories times weight times hours: 8 times 60 times 30/60 gives 240. The 1.0 factor
		// makes the division floating-point, so an integer 30 minutes gives 0.5 rather than 0.
		double total_calory = sport.getUnitCalory() * weight
				* (1.0 * sport.getAdd_quantity() / 60);
		// The unrounded double is stored; rounding happens only in the displayed string.
		sport.setTotal_calory(total_calory);
		
		String calorie = getResources().getString(R.string.argument_calorie,decimalFormat.format(total_calory));

		TextViewUtil.setText(calorieView, calorie);
		
		String add_quantity = getResources().getString(R.string.minute_argument, sport.getAdd_quantity());
		TextViewUtil.setText(quantityView, add_quantity);
	}
}
