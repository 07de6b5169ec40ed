/*
 * Shows DayEntity names as a list of TextViews, coloring one row orange and the rest dark gray.
 * The highlighted index is read from the parent view's tag, which the caller sets as an Integer;
 * when no tag is set, the first row is highlighted.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.DayEntity;

import java.util.List;

public class DayMenuAdapter extends BaseAdapter {

	Context context;
	List<DayEntity> days;

	public DayMenuAdapter(Context context, List<DayEntity> days) {
		super();
		this.context = context;
		this.days = days;
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Object getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated with the parent but not attached to it, so the layout params apply; the layout
		// root must be a TextView.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent
					.getContext());
			convertView = inflater
					.inflate(R.layout.day_item, parent, false);
		}

		// When set, the tag must be an Integer, or the cast below throws.
		Object select_postion = parent.getTag();
		
		if(select_postion==null){
			if(position==0){
				((TextView) convertView).setTextColor(context.getResources().getColor(R.color.orange));
			}else{
				((TextView) convertView).setTextColor(context.getResources()
						.getColor(R.color.my_appoint_font_dark_gray));
			}
		}else{
			// For example, a tag of 2 colors the third row orange; both branches set a color
			// because recycled rows keep the color they had.
			if (position == (Integer) select_postion) {
				((TextView) convertView).setTextColor(context.getResources().getColor(R.color.orange));
			} else {
				((TextView) convertView).setTextColor(context.getResources()
						.getColor(R.color.my_appoint_font_dark_gray));
			}
		}
		
		((TextView) convertView).setText(((DayEntity) getItem(position)).name);

		return convertView;
	}

}
