/*
 * Shows a bottom-docked, full-width weight picker with a whole-kilogram wheel, a wheel filled from
 * weight_array and a one-item unit wheel. Both value wheels start at positions from the launching
 * intent. Pressing done combines them into one double returned as the VALUE extra with RESULT_OK.
 * Only number1 and number2 are kept as fields, because onClick reads them.
 */
package com.android.ignite.post.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.kankan.wheel.widget.WheelView;
import com.android.ignite.kankan.wheel.widget.adapters.ArrayWheelAdapter;
import com.android.ignite.kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WeightWheelActivity extends BaseActivity {

	/**
	 * Incoming extra: the starting whole weight in kilograms.
	 */
	public static final String NUMBER1 = "NUMBER1";
	/**
	 * Incoming extra: the starting index into weight_array.
	 */
	public static final String NUMBER2 = "NUMBER2";
	/**
	 * Result extra key holding the combined weight as a double.
	 */
	public static final String VALUE = "VALUE";
	public static final int REQUESTCODE = 5000;
	
	/**
	 * Offset between the first wheel's index and kilograms; index 0 shows 30.
	 */
	public static final int MIN_WEIGHT = 30;
	public static final int MAX_WEIGHT = 300;
	
	private WheelView number1;
	private WheelView number2;
	
	@Override
	public void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_weight_select);
		this.findViewById(R.id.done).setOnClickListener(this);

		// 为了让底部的dialog充满宽度
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		getWindow().setGravity(Gravity.BOTTOM);
		
		this.number1 = (WheelView) this.findViewById(R.id.number1);
		this.number1.setDrawShadows(false);
		this.number1.setBackgroundColor(getResources().getColor(android.R.color.white));
		this.number1.setWheelBackground(R.color.white);
		this.number1.setWheelForeground(R.drawable.wheel_val1);
		this.number1.setCenterDrawable(R.drawable.under_over_line1);
		// Covers 30 to 300 inclusive, 271 items; the lower bound 30 must equal MIN_WEIGHT or the
		// index arithmetic shifts.
		NumericWheelAdapter number1Adapter = new NumericWheelAdapter(this, 30, MAX_WEIGHT);
		number1Adapter.setItemResource(R.layout.wheel_text_item1);
		number1Adapter.setItemTextResource(R.id.text);
		this.number1.setViewAdapter(number1Adapter);
		// Example: NUMBER1 = 65 selects index 35. Without the extra, 0 - 30 = -30 is passed.
		this.number1.setCurrentItem(this.getIntent().getIntExtra(NUMBER1, 0) - MIN_WEIGHT);
		
		this.number2 = (WheelView) this.findViewById(R.id.number2);
		this.number2.setDrawShadows(false);
		this.number2.setBackgroundColor(getResources().getColor(android.R.color.white));
		this.number2.setWheelBackground(R.color.white);
		this.number2.setWheelForeground(R.drawable.wheel_val1);
		this.number2.setCenterDrawable(R.drawable.under_over_line1);
		ArrayWheelAdapter<String> number2Adapter = new ArrayWheelAdapter<String>(this, getResources().getStringArray(R.array.weight_array));
		number2Adapter.setItemResource(R.layout.wheel_text_item1);
		number2Adapter.setItemTextResource(R.id.text);
		this.number2.setViewAdapter(number2Adapter);
		// The extra is used directly as an index, with no offset.
		this.number2.setCurrentItem(this.getIntent().getIntExtra(NUMBER2, 0));
		
		WheelView unit = (WheelView) this.findViewById(R.id.unit);
		unit.setDrawShadows(false);
		unit.setBackgroundColor(getResources().getColor(android.R.color.white));
		unit.setWheelBackground(R.color.white);
		unit.setWheelForeground(R.drawable.wheel_val1);
		unit.setCenterDrawable(R.drawable.under_over_line1);
		ArrayWheelAdapter<String> ampmAdapter = new ArrayWheelAdapter<String>(this, new String[]{ getResources().getString(R.string.kg) });
		ampmAdapter.setItemResource(R.layout.wheel_text_item1);
		ampmAdapter.setItemTextResource(R.id.text);
		unit.setViewAdapter(ampmAdapter);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if(view.getId() == R.id.done) {
			Intent intent = new Intent();
			// Example: first wheel at index 35 and second at index 5 give 65 + 0.5 = 65.5.
			int unmber1 = this.number1.getCurrentItem() + MIN_WEIGHT;
			// Dividing by 10.0 keeps the fraction; integer division would give 0 for indexes below
			// 10.
			double unmber2 = this.number2.getCurrentItem() / 10.0;
			intent.putExtra(VALUE, unmber1 + unmber2);
			setResult(RESULT_OK, intent);
			finish();
		} 
	}
}
