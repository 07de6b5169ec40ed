/*
 * Feeds the calorie list from its own copy of the items and picks each row's layout from the
 * item's type code. Six view types are kept in a static list, and an item's index in it is the
 * view type reported to the ListView. An add row (4000) in the last position gets its own slot, so
 * its separate layout is only recycled into another last add row. getView inflates the layout when
 * no view is recycled and then passes the item to that view's set method; only calorie rows
 * receive the handler and the date.
 */
package com.android.ignite.calorie.activity;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.ignite.R;
import com.android.ignite.calorie.bo.FoodAdd;
import com.android.ignite.calorie.bo.FoodCalorie;
import com.android.ignite.calorie.bo.FoodDetail;
import com.android.ignite.calorie.bo.FoodGroup;
import com.android.ignite.calorie.bo.Sport;
import com.android.ignite.calorie.view.FoodAddView;
import com.android.ignite.calorie.view.FoodCalorieView;
import com.android.ignite.calorie.view.FoodDetailView;
import com.android.ignite.calorie.view.FoodGroupView;
import com.android.ignite.calorie.view.SportDetailView;
import com.android.ignite.feed.bo.IItem;
import com.android.ignite.feed.bo.IType;

import java.util.ArrayList;

public class CalorieListAdapter extends BaseAdapter {
	/**
	 * The constructor copies the caller's items into this list, so later changes to the caller's
	 * list do not reach the adapter.
	 */
	private ArrayList<IItem> list = new ArrayList<IItem>();
	/**
	 * Static and shared by every adapter; the order of the codes fixes each view type index, so
	 * 36767 is view type 4 and 5000 is view type 5.
	 */
	private static ArrayList<Integer> type = new ArrayList<Integer>();
	private Handler handler;
	private String date;

	// item types: calorie, group, detail, add, add (last row), sport detail
	static {
		type.add(1000);
		type.add(2000);
		type.add(3000);
		type.add(4000);
		type.add(36767);
		type.add(5000);
	}

	public CalorieListAdapter(ArrayList<IItem> data, Handler handler, String date) {
		this.handler = handler;
		this.date = date;
		list.clear();
		list.addAll(data);
	}

	@Override
	public int getItemViewType(int position) {
		// Example: in a three-row list whose last row has type 4000, position 2 maps to 36767 and
		// returns 4, while a 4000 row at position 0 returns 3.
		int item_type = ((IType) getItem(position)).getType();
		// an add row at the end of the list uses its own layout
		if (item_type == 4000 && position == (getCount() - 1)) {
			item_type = 36767;
		}
		return type.indexOf(item_type);
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every index getItemViewType can return, here 6.
		return type.size();
	}

	@Override
	public boolean isEnabled(int position) {
		// Only add rows and food or sport detail rows are clickable, so calorie (1000) and group
		// (2000) rows ignore taps and never reach onListItemClick.
		int view_type = getItemViewType(position);
		return view_type == type.indexOf(4000)
				|| view_type == type.indexOf(36767)
				|| view_type == type.indexOf(3000)
				|| view_type == type.indexOf(5000);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when the list is reloaded.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		int type = ((IType) item).getType();

		// A recycled convertView already has the layout of this position's view type, so only set
		// is needed; the casts rely on getItemViewType matching these inflate branches.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (type == 4000) {
				// The last add row uses food_add2 and any other add row uses food_add1, matching
				// the separate view types 36767 and 4000.
				if (position == (getCount() - 1)) {
					convertView = mInflater.inflate(R.layout.food_add2, parent,
							false);
				} else {
					convertView = mInflater.inflate(R.layout.food_add1, parent,
							false);
				}
				((FoodAddView) convertView).set((FoodAdd) item);
			} else if (type == 3000) {
				convertView = mInflater.inflate(R.layout.food_item, parent,
						false);
				((FoodDetailView) convertView).set((FoodDetail) item);
			} else if (type == 2000) {
				convertView = mInflater.inflate(R.layout.food_group, parent,
						false);
				((FoodGroupView) convertView).set((FoodGroup) item);
			} else if (type == 1000) {
				convertView = mInflater.inflate(R.layout.food_calorie, parent,
						false);
				((FoodCalorieView) convertView).set((FoodCalorie) item, handler,
						date);
			} else if (type == 5000) {
				convertView = mInflater.inflate(R.layout.sport_item, parent,
						false);
				((SportDetailView) convertView).set((Sport) item);
			}
		} else {
			if (type == 4000) {
				((FoodAddView) convertView).set((FoodAdd) item);
			} else if (type == 3000) {
				((FoodDetailView) convertView).set((FoodDetail) item);
			} else if (type == 2000) {
				((FoodGroupView) convertView).set((FoodGroup) item);
			} else if (type == 1000) {
				((FoodCalorieView) convertView).set((FoodCalorie) item, handler,
						date);
			} else if (type == 5000) {
				((SportDetailView) convertView).set((Sport) item);
			}
		}

		return convertView;
	}
}
