/*
 * Renders the right column of a condition picker, where each row shows an element's text above a
 * divider. The row at selectedPosition colors both its text and its divider with the orange loaded
 * in the constructor, while other rows use fixed colors. setSelectedPosition only stores the
 * index, so the caller has to redraw the list for the change to show.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.utils.ViewFinder;

import java.util.ArrayList;

public class CourseConditionRightAdapter extends BaseListAdapter {

	/**
	 * -1 matches no index, so nothing is highlighted until a position is set.
	 */
	private int selectedPosition = -1;
	private int highlightColor;

	public CourseConditionRightAdapter(Context context, ArrayList<?> list) {
		super(context, list);
		highlightColor = context.getResources().getColor(R.color.orange);
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate( R.layout.adapter_course_condition_right, null);
		}
		TextView nameTv = (TextView) ViewFinder.findViewCached(convertView, R.id.nameTv);
		View divider =ViewFinder.findViewCached(convertView, R.id.divider);
		nameTv.setText(list.get(position).toString());

		// Both text and divider are set in every branch, so recycled rows lose an old highlight.
		if (position == selectedPosition ) {
			nameTv.setTextColor(highlightColor);
			divider.setBackgroundColor(highlightColor);
		} else {
			nameTv.setTextColor(Color.parseColor("#424342"));
			divider.setBackgroundColor(Color.parseColor("#E0DED9"));
		}
		return convertView;
	}

}
