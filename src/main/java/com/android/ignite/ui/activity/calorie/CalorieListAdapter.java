/*
 * Turns the day's item list into list rows, choosing a layout and bound view class from each
 * item's IType code. The static type list fixes the order of view types: getItemViewType returns
 * an index into it and getViewTypeCount returns its size, so ListView recycles rows only between
 * items of the same kind. The last 4000 item gets its own slot, 36767, and its own layout.
 * isEnabled uses the same indexes to decide which rows take clicks.
 */
package com.android.ignite.ui.activity.calorie;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.ignite.R;
import com.android.ignite.model.bo.calorie.FoodAdd;
import com.android.ignite.model.bo.calorie.FoodCalorie;
import com.android.ignite.model.bo.calorie.FoodDetail;
import com.android.ignite.model.bo.calorie.FoodGroup;
import com.android.ignite.model.bo.calorie.Sport;
import com.android.ignite.model.bo.feed.IItem;
import com.android.ignite.model.bo.feed.IType;
import com.android.ignite.ui.view.calorie.FoodAddView;
import com.android.ignite.ui.view.calorie.FoodCalorieView;
import com.android.ignite.ui.view.calorie.FoodDetailView;
import com.android.ignite.ui.view.calorie.FoodGroupView;
import com.android.ignite.ui.view.calorie.SportDetailView;

import java.util.ArrayList;

public class CalorieListAdapter extends BaseAdapter {

	// item types in view type order; 36767 marks the last "add" item
	private static ArrayList<Integer> type;
	static {
		// Position in this list is the view type number, so 1000 is type 0 and 5000 is type 5; all
		// lookups go through indexOf.
		type = new ArrayList<Integer>();
		type.add(1000);
		type.add(2000);
		type.add(3000);
		type.add(4000);
		type.add(36767);
		type.add(5000);
	}

	private ArrayList<IItem> list = new ArrayList<IItem>();
	private Handler handler;
	private String date;
	public CalorieListAdapter(ArrayList<IItem> itemList, Handler handler,
			String date) {
		this.handler = handler;
		this.date = date;
		// Items are copied into the adapter's own list, so later changes to the caller's list do
		// not reach it.
		this.list.clear();
		this.list.addAll(itemList);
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
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		int productId = ((IType) getItem(position)).getType();
		// Example: with five items whose last is 4000, position 4 maps to 36767 and returns index
		// 4, while earlier 4000 items return index 3. A type missing from the list yields -1.
		if (productId == 4000
				&& position == getCount() - 1) {
			productId = 36767;
		}

		return type.indexOf(productId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object product = getItem(position);
		int productId = ((IType) product).getType();
		View view = convertView;
		// A recycled convertView already has this position's view type, so only binding is
		// repeated; new rows are inflated with attachToRoot false, leaving the ListView to add
		// them.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (productId == 4000) {
				// The last add row uses food_add2 and the others use food_add1, matching the 36767
				// split in getItemViewType.
				if (position == getCount() - 1) {
					view = inflater.inflate(R.layout.food_add2, parent, false);
				} else {
					view = inflater.inflate(R.layout.food_add1, parent, false);
				}
				((FoodAddView) view).set((FoodAdd) product);
			} else if (productId == 3000) {
				view = inflater.inflate(R.layout.food_item, parent, false);
				((FoodDetailView) view).set((FoodDetail) product);
			} else if (productId == 2000) {
				view = inflater.inflate(R.layout.food_group, parent, false);
				((FoodGroupView) view).set((FoodGroup) product);
			} else if (productId == 1000) {
				// Only FoodCalorieView rows receive the handler and date.
				view = inflater.inflate(R.layout.food_calorie, parent, false);
				((FoodCalorieView) view).set((FoodCalorie) product, handler,
						date);
			} else if (productId == 5000) {
				view = inflater.inflate(R.layout.sport_item, parent, false);
				((SportDetailView) view).set((Sport) product);
			}
		} else {
			if (productId == 4000) {
				((FoodAddView) view).set((FoodAdd) product);
			} else if (productId == 3000) {
				((FoodDetailView) view).set((FoodDetail) product);
			} else if (productId == 2000) {
				((FoodGroupView) view).set((FoodGroup) product);
			} else if (productId == 1000) {
				((FoodCalorieView) view).set((FoodCalorie) product, handler,
						date);
			} else if (productId == 5000) {
				((SportDetailView) view).set((Sport) product);
			}
		}
		return ((View) view);
	}

	@Override
	public int getViewTypeCount() {
		return type.size();
	}

	@Override
	public boolean isEnabled(int position) {
		int itemType = getItemViewType(position);
		// Both kinds of add rows, 3000 rows and 5000 rows accept clicks; 1000 and 2000 rows do
		// not.
		if (itemType == type.indexOf(4000)
				|| itemType == type.indexOf(36767)
				|| itemType == type.indexOf(3000)
				|| itemType == type.indexOf(5000)) {
			return true;
		}
		return false;
	}

}
