/*
 * Shows a search box whose drop-down lists calorie entries with names and rounded calorie figures.
 * set hands the list to the inner adapter and records a type that getView reads to choose
 * weight-scaled or plain calories. The adapter's filter never narrows the list: it reports the
 * full size and refreshes, so any typed text shows every entry. The row layout can be swapped with
 * setSearch_item_layout.
 */
package com.android.ignite.calorie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.entity.ResponseFoodCalorieEntity.CalorieEntity;
import com.android.ignite.util.Session;
import com.android.ignite.util.ViewHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FoodAddSearchBoxView extends RelativeLayout {
	private AutoCompleteTextView autoCompleteTextView;
	private int search_item_layout = R.layout.food_search_item;
	private int type;
	public FoodAddSearchBoxView(Context context) {
		super(context);
	}

	public FoodAddSearchBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodAddSearchBoxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.filter);
	}
	
	public void set(List<CalorieEntity> calories, int type) {
		this.type = type;
		// A threshold of 1 makes the drop-down appear after the first typed character.
		autoCompleteTextView.setThreshold(1);
		Adapter adapter = new Adapter(calories);
		autoCompleteTextView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	class Adapter extends BaseAdapter implements Filterable {
		private List<CalorieEntity> list = new ArrayList<CalorieEntity>();
		
		public Adapter(List<CalorieEntity> list) {
			// Keeps the caller's list reference, replacing the empty list created at the field.
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public CalorieEntity getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				view = inflater.inflate(getSearch_item_layout(), null);
			}
			// The background is set on every call because a recycled row may have been the last
			// one before; only the final row gets input_box6.
			if(position==getCount()-1) {
				view.setBackgroundResource(R.drawable.input_box6);
			} else {
				view.setBackgroundResource(R.drawable.input_box7);
			}
			
			TextView food_name = (TextView) ViewHolder.get(view, R.id.food_name);
			TextView food_calorie = (TextView) ViewHolder.get(view, R.id.food_calorie);
			CalorieEntity calorie = getItem(position);
			food_name.setText(calorie.name);
			if(type==100) {
				// calory is scaled by the user's current weight
				food_calorie.setText(new BigDecimal(""+(calorie.calory * Session.getUser().getWeight_current())).setScale(0, BigDecimal.ROUND_HALF_UP)+"大卡");
			} else {
				// Rounds half up to a whole number, so 152.5 shows as 153, followed by the fixed
				// unit suffix.
				food_calorie.setText(new BigDecimal(""+calorie.calory).setScale(0, BigDecimal.ROUND_HALF_UP)+"大卡");
			}
			return view;
		}

		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					// Only the count is filled in, not the values, and publishResults just
					// refreshes the same list.
					results.count = list.size();
					return results;
				}
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					notifyDataSetChanged();
				}
			};
		}
		
	}

	public int getSearch_item_layout() {
		return search_item_layout;
	}

	/**
	 * Takes effect only for rows inflated afterwards, since a recycled view keeps the layout it
	 * was built with.
	 */
	public void setSearch_item_layout(int search_layout) {
		this.search_item_layout = search_layout;
	}

}
