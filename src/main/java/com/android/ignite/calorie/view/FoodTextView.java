/*
 * A text view that labels a FoodDetail with its food's tag name, falling back to the food's name.
 */
package com.android.ignite.calorie.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.ignite.calorie.bo.FoodDetail;
import com.android.ignite.framework.widget.IView;

public class FoodTextView extends TextView implements IView<FoodDetail>{

	public FoodTextView(Context context) {
		super(context);
	}

	public FoodTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void set(FoodDetail t) {
		
		String tag_name = t.getFood().getTag_name();
		// TextUtils.isEmpty treats null and an empty string alike, so either case uses the name.
		if(TextUtils.isEmpty(tag_name)) {
			tag_name = t.getFood().getName();
		}
		
		setText(tag_name);
	}
}
