/*
 * Displays the name of a FoodAdd item in the child text view with id add.
 */
package com.android.ignite.calorie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.calorie.bo.FoodAdd;
import com.android.ignite.framework.util.TextViewUtil;

public class FoodAddView extends LinearLayout {

	public FoodAddView(Context context) {
		super(context);
	}

	public FoodAddView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodAddView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void set(FoodAdd add) {
		// The child is looked up on every call, so the layout must already be inflated when set
		// runs.
		TextViewUtil.setText((TextView) findViewById(R.id.add), add.getName());
	}
}
