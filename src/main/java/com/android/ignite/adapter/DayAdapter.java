/*
 * Lists the names of DayEntity items as text rows, coloring one row orange and the rest dark gray.
 * The selected index is stored as a tag on the parent view rather than in the adapter, so a caller
 * moves the highlight by setting an Integer tag on the list view and redrawing it. When the parent
 * has no tag, the first row is highlighted.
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

public class DayAdapter extends BaseAdapter {

	/**
	 * Held by reference, so getCount and getItem follow later changes to the caller's list.
	 */
	List<DayEntity> days;
	Context context;

	public DayAdapter(Context context, List<DayEntity> days) {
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
		// Ids are just positions, so an id names a slot and not a particular day.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with the parent but without attaching gives the row the parent's layout
			// params. The root of day_item must be a TextView, because the code casts it.
			v = vi.inflate(R.layout.day_item, parent, false);
		} else {
			v = convertView;
		}
		// The parent's tag holds the selected position; without it the first item is highlighted
		Object tag = parent.getTag();
		// A tag that is not an Integer would throw ClassCastException in the cast below.
		if (tag == null) {
			if (position == 0) {
				((TextView) v).setTextColor(context.getResources().getColor(
						R.color.orange));
			} else {
				((TextView) v).setTextColor(context.getResources().getColor(
						R.color.my_appoint_font_dark_gray));
			}
		} else if (position == ((Integer) tag).intValue()) {
			((TextView) v).setTextColor(context.getResources().getColor(
					R.color.orange));
		} else {
			((TextView) v).setTextColor(context.getResources().getColor(
					R.color.my_appoint_font_dark_gray));
		}
		((TextView) v).setText(((DayEntity) getItem(position)).name);
		return v;
	}

}
