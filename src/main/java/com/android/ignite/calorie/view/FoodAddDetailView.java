/*
 * Shows one food being added: its name with the added quantity, its unit size, and the calories
 * for that quantity, with the quantity label tappable. onFinishInflate wires the tap, and set
 * stores the handler and food detail that the tap later sends, so set must run before the label is
 * tapped. set also writes the rounded total back into the Food it is given.
 */
package com.android.ignite.calorie.view;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.calorie.bo.Food;
import com.android.ignite.calorie.bo.FoodDetail;
import com.android.ignite.framework.util.TextViewUtil;

import java.text.DecimalFormat;

public class FoodAddDetailView extends RelativeLayout {
	private Handler handler;
	private FoodDetail foodDetail;
	private TextView quantityView;

	public FoodAddDetailView(Context context) {
		super(context);
	}

	public FoodAddDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodAddDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor the lookup is skipped, so quantityView stays null there.
		if(!isInEditMode()) {
			quantityView = (TextView) findViewById(R.id.quantity);
			quantityView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends message 400 to the handler stored by set, with the current FoodDetail
					// as its object.
					handler.obtainMessage(400, foodDetail).sendToTarget();
				}
			});
		}
	}
	
	public void set(FoodDetail foodDetail, Handler handler) {
		this.handler = handler;
		this.foodDetail = foodDetail;
		TextView nameView = (TextView) findViewById(R.id.name);
		TextView unitView = (TextView) findViewById(R.id.unit);
		TextView calorieView = (TextView) findViewById(R.id.calorie);
		
		Food food = foodDetail.getFood();
		String name = food.getName();
		double addQuantity = foodDetail.getAdd_quantity();
		
		// The regex strips a trailing ".0" from the double's text, so 2.0 shows as "2" while 2.5
		// stays "2.5".
		nameView.setText(Html.fromHtml(name + " <font color='#FF5A00'>x "+ (addQuantity + "").replaceAll("\\.0+$", "") + "</font>"));
		
		double quantity = food.getUnit_quantity();
		TextViewUtil.setText(unitView, (quantity + "").replaceAll("\\.0+$","")+food.getUnit());
		
		DecimalFormat decimalFormat = new DecimalFormat("##0");
		double calorie_num = food.getUnit_calory()*foodDetail.getAdd_quantity();
		
		// The "##0" pattern yields a whole number with no grouping, so parseInt can read it back;
		// 52.5 per unit times 3 gives 157.5, which half-even rounding formats as "158".
		int total_calorie_int = Integer.parseInt(decimalFormat.format(calorie_num));
		food.setTotal_calory(total_calorie_int);
		String calorie = getResources().getString(R.string.argument_calorie, "<big>"+total_calorie_int+"</big>");
		calorieView.setText(Html.fromHtml(calorie));
		
		String add_quantity = (foodDetail.getAdd_quantity()+"").replaceAll("\\.0+$","");
		TextViewUtil.setText(quantityView, add_quantity);
	}
}
