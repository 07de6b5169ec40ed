/*
 * Chip that shows only a sport's name. SportLayout inflates it from sport_item4 and calls
 * set(Sport) for each entry, and set(Object) casts an untyped item to Sport.
 */
package com.android.ignite.ui.view.calorie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.ignite.model.bo.calorie.Sport;

public class SportTextView extends TextView
{

	public SportTextView(Context context) {
		super(context);
	}

	public SportTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SportTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void set(Sport sport)
	{
		this.setText(sport.getName());
	}

	public void set(Object item)
	{
		set((Sport)item);
	}

}
