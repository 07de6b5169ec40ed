/*
 * Shows a titled group of food chips. onFinishInflate caches the description view and the flow
 * layout from the inflated XML. set(Handler, String) stores the handler and writes the title, and
 * set(list) rebuilds the flow layout with one FoodTextView per entry. Both set methods use the
 * cached views, so onFinishInflate must have run outside edit mode before either is called.
 * set(Object) casts an untyped item to a list of FoodDetail without checking it.
 */
package com.android.ignite.ui.view.calorie;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.calorie.FoodDetail;
import com.android.ignite.model.bo.feed.IItem;
import com.android.ignite.model.bo.feed.IType;
import com.android.ignite.ui.customView.FlowLayout;

import java.util.ArrayList;

public class FoodLayout extends LinearLayout
{
    private FlowLayout flowLayout;
    private TextView descView;
    private Handler handler;

	public FoodLayout(Context context) {
		super(context);
	}

	public FoodLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// In the layout editor preview both lookups are skipped and the fields stay null.
		if(!isInEditMode())
		{
            descView = (TextView) findViewById(R.id.desc);
    		
            flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
           
		}
	}
	
	public void set(Handler handler, String title)
	{
		this.handler = handler;
		descView.setText(title);
	}

	public void set(Object item)
	{
		set((ArrayList<FoodDetail>)item);
	}
	
	public void set(ArrayList<? extends IItem> list)
	{
		// Clearing first makes each call replace the chips instead of appending to them. An empty
		// list leaves the flow layout empty.
		flowLayout.removeAllViews();
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		int padding = (int)getResources().getDimension(R.dimen.margin_10);
		
		for(IType item : list)
		{
			// Every entry must be a FoodDetail; any other IItem throws ClassCastException here.
			FoodDetail foodDetail = (FoodDetail)item;
			// Passing false leaves the chip unattached so it can be added below with its own
			// layout params.
			FoodTextView foodView = (FoodTextView) inflater.inflate(R.layout.food_item6, flowLayout, false);
			foodView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			foodView.set((FoodDetail)item);
			
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			
			// The margin_10 dimension, truncated to whole pixels, goes only on the right and
			// bottom, which spaces each chip from its neighbour in the row and from the row below.
			params.rightMargin = params.bottomMargin = padding;
			
			foodView.setLayoutParams(params);
			
			flowLayout.addView(foodView);
		}
		
	}
}
