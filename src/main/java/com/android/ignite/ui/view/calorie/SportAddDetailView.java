/*
 * Row for adding a sport: it shows the sport's name, a calorie estimate and the duration in
 * minutes, and sends taps on the duration to a handler. onFinishInflate wires the quantity view's
 * click listener, which reads the handler and sport fields stored by set(Sport, Handler). set must
 * therefore run before the user can tap. set also writes the computed calories back into the sport
 * through setTotal_calory.
 */
package com.android.ignite.ui.view.calorie;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.calorie.Sport;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.utils.UserSession;

import java.text.DecimalFormat;

public class SportAddDetailView extends LinearLayout {
	private TextView quantityView;
	Sport sport;
	Handler handler;

	public SportAddDetailView(Context context) {
		super(context);
	}

	public SportAddDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SportAddDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		quantityView = (TextView) findViewById(R.id.quantity);
		
		quantityView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 400: choose the sport's duration
				handler.obtainMessage(400, sport).sendToTarget();

			}
		});
	}
	
	public void set(Sport sport, Handler handler)
	{
		this.handler = handler;
		this.sport = sport;
		
		
		TextView nameView = (TextView) findViewById(R.id.name);
		TextView calorieView = (TextView) findViewById(R.id.calorie);
		
		TextViewUtil.setText(nameView, sport.getName());
		
		
		
		if(sport.getTime()<=0){
		}
		
		double weight = UserSession.getUser().getWeight_current();
		// The "##0" pattern prints at least one integer digit and no fraction. DecimalFormat
		// rounds half-even by default, so 239.5 shows as 240.
		DecimalFormat format=new DecimalFormat("##0");
		// Calories are current weight × unit calories × add_quantity/60. For example, weight 60,
		// unit 8 and 30 give 60 × 8 × 0.5 = 240. The 1.0 factor makes the division floating-point,
		// so 30/60 is not truncated to 0.
		double calory = weight * sport.getUnitCalory() * ( sport.getAdd_quantity() * 1.0 /60 );
		// The estimate is stored on the sport object itself, so the sport carries the same figure
		// this row displays.
		sport.setTotal_calory(calory);
		
		TextViewUtil.setText(calorieView, getResources().getString(R.string.argument_calorie, format.format(calory)));
		
		String text;
		
		
			text = getResources().getString(R.string.minute_argument, sport.getAdd_quantity());
		
		
		TextViewUtil.setText(quantityView, text);
		
	}
}
