/*
 * Lays out a description and a wrapping flow of food tags. set(Handler, String) stores the handler
 * and sets the description; set(ArrayList) rebuilds the flow with one FoodTextView per item. Both
 * rely on the views found in onFinishInflate, which skips the lookup in the layout editor.
 */
package com.android.ignite.calorie.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.calorie.bo.FoodDetail;
import com.android.ignite.feed.bo.IItem;
import com.android.ignite.feed.bo.IType;
import com.android.ignite.framework.widget.FlowLayout;
import com.android.ignite.framework.widget.IView;

import java.util.ArrayList;

public class FoodLayout extends LinearLayout implements IView<ArrayList<? extends IItem>> {
	private TextView descView;
	private Handler handler;
	private FlowLayout flowLayout;

	public FoodLayout(Context context) {
		super(context);
	}

	public FoodLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			descView = (TextView) findViewById(R.id.desc);
			flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
		}
	}
	
	public void set(Handler handler, String desc) {
		this.handler = handler;
		descView.setText(desc);
	}

	@Override
	public void set(ArrayList<? extends IItem> t) {
		// Clearing first keeps repeated calls from stacking duplicate tags.
		flowLayout.removeAllViews();
		
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for(IType item : t) {
			// Every item must be a FoodDetail; any other IItem makes this cast throw
			// ClassCastException.
			FoodDetail detail = (FoodDetail) item;
			// Inflating with attachToRoot false lets the item get its own FlowLayout parameters
			// before it is added below.
			FoodTextView flowItem = (FoodTextView) inflater.inflate(R.layout.food_item6, flowLayout, false);
			flowItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			flowItem.set((FoodDetail) item);
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			// Right and bottom margins from one dimension resource space tags apart within a row
			// and between wrapped rows.
			int margin_10 = (int) getResources().getDimension(R.dimen.margin_10);
			params.rightMargin = margin_10;
			params.bottomMargin = margin_10;
			
			flowItem.setLayoutParams(params);
			flowLayout.addView(flowItem);
		}
	}
	
	
}
