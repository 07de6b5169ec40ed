/*
 * Text chip for one food entry. set(FoodDetail) shows the food's tag name, or the food name when
 * there is no tag, and set(Object) casts an untyped item to FoodDetail.
 */
package com.android.ignite.ui.view.calorie;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.ignite.model.bo.calorie.FoodDetail;

public class FoodTextView extends TextView
{

	public FoodTextView(Context context) {
		super(context);
	}

	public FoodTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void set(FoodDetail foodDetail)
	{
		String tag = foodDetail.getFood().getTag_name();
		
		// TextUtils.isEmpty treats both null and "" as empty, so a food whose tag is null or blank
		// shows its name.
		this.setText((TextUtils.isEmpty(tag))?foodDetail.getFood().getName():tag);
	}

	public void set(Object item)
	{
		set((FoodDetail)item);
	}

}
