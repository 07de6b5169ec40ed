/*
 * Shows a bottom-docked, full-width picker with a number wheel showing 1 to 9 and a one-item unit
 * wheel. Pressing done returns the number wheel's current index under the NAME extra with
 * RESULT_OK and finishes. The unit wheel is display-only and is never read.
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

public class WaterSelectActivity extends BaseActivity {

	/**
	 * Result extra key; its value is the wheel index, not the displayed number.
	 */
	public static final String NAME = "NUMBER";
	public static final int REQUESTCODE = 1000;

	private WheelView number;

	@Override
	public void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_water_select);
		this.findViewById(R.id.done).setOnClickListener(this);

		// 为了让底部的dialog充满宽度
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = getWindow();
		// copyFrom keeps the window's other attributes, so only width and height change.
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		getWindow().setGravity(Gravity.BOTTOM);

		this.number = (WheelView) this.findViewById(R.id.number);
		this.number.setDrawShadows(false);
		this.number.setBackgroundColor(getResources().getColor(android.R.color.white));
		this.number.setWheelBackground(R.color.white);
		this.number.setWheelForeground(R.drawable.wheel_val1);
		this.number.setCenterDrawable(R.drawable.under_over_line1);
		// Shows the values 1 through 9, so index 0 shows 1.
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 1, 9);
		hourAdapter.setItemResource(R.layout.wheel_text_item1);
		hourAdapter.setItemTextResource(R.id.text);
		this.number.setViewAdapter(hourAdapter);

		WheelView unit = (WheelView) this.findViewById(R.id.unit);
		unit.setDrawShadows(false);
		unit.setBackgroundColor(getResources().getColor(android.R.color.white));
		unit.setWheelBackground(R.color.white);
		unit.setWheelForeground(R.drawable.wheel_val1);
		unit.setCenterDrawable(R.drawable.under_over_line1);
		// One fixed unit item, so it cannot be scrolled to another value.
		ArrayWheelAdapter<String> ampmAdapter = new ArrayWheelAdapter<String>(this,
				new String[] { getResources().getString(R.string.cup) });
		ampmAdapter.setItemResource(R.layout.wheel_text_item2);
		ampmAdapter.setItemTextResource(R.id.text);
		unit.setViewAdapter(ampmAdapter);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.done) {
			Intent intent = new Intent();
			// Returns the zero-based index, so picking the displayed 4 returns 3.
			intent.putExtra(NAME, this.number.getCurrentItem());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
