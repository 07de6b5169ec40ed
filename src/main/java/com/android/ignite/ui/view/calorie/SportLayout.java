/*
 * Shows a titled group of sport chips. onFinishInflate caches the description view and a
 * FlowLayout from the framework widget package. set(Handler, String) stores the handler and writes
 * the title, and set(list) rebuilds the flow layout with one SportTextView per entry. Both set
 * methods use the cached views, so they require onFinishInflate to have run outside edit mode.
 * set(Object) casts an untyped item to a list of Sport without checking it.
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
import com.android.ignite.framework.widget.FlowLayout;
import com.android.ignite.model.bo.calorie.Sport;
import com.android.ignite.model.bo.feed.IItem;
import com.android.ignite.model.bo.feed.IType;

import java.util.ArrayList;

public class SportLayout extends LinearLayout
{
    private FlowLayout flowLayout;
    private TextView descView;
    private Handler handler;

	public SportLayout(Context context) {
		super(context);
	}

	public SportLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SportLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
		set((ArrayList<Sport>)item);
	}
	
	public void set(ArrayList<? extends IItem> list)
	{
		// Clearing first means each call replaces the chips. An empty list leaves the flow layout
		// empty.
		flowLayout.removeAllViews();
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		int padding = (int)getResources().getDimension(R.dimen.margin_10);
		for(IType item : list)
		{
			// Every entry must be a Sport; any other IItem throws ClassCastException here.
			Sport sport = (Sport)item;
		
				// Inflating with attachToRoot false keeps the chip unattached until addView below,
				// after its params are set.
				SportTextView sportView = (SportTextView) inflater.inflate(R.layout.sport_item4, flowLayout, false);
			
			sportView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			sportView.set((Sport)item);
			
				FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				
				// The margin_10 dimension, truncated to whole pixels, goes on the right and bottom
				// only, which spaces chips along the row and between rows.
				params.rightMargin = params.bottomMargin = padding;
				
				sportView.setLayoutParams(params);
				
				flowLayout.addView(sportView);
		}
	}
}
