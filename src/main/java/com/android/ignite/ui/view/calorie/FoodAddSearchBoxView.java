/*
 * Wraps an AutoCompleteTextView whose suggestion list shows every calorie entry passed to set,
 * each with its name and a rounded calorie figure. set records the type, which getView reads for
 * every row, and installs a new adapter over the given list. The adapter's filter reports the
 * whole list for any typed text, so typing only triggers a redraw and never narrows the
 * suggestions. The row layout comes from search_item_layout, which can be changed before rows are
 * inflated.
 */
package com.android.ignite.ui.view.calorie;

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
import com.android.ignite.model.entity.ResponseFoodCalorieEntity;
import com.android.ignite.utils.CalorieLogic;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.ViewFinder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 根据条件搜索卡路里
 */
public class FoodAddSearchBoxView extends RelativeLayout {
    /**
     * An autocomplete box that suggests the calorie entries passed to set(). With TYPE_SPORT, each
     * calory value is scaled by the user's current weight.
     */
    private AutoCompleteTextView autoCompleteTextView;
    /**
     * The adapter reads this on each getView call, so a later set call changes how every row
     * computes its calories.
     */
    private int type;
    private int search_item_layout = R.layout.food_search_item;

    public FoodAddSearchBoxView(Context context) {
        super(context);
    }

    public FoodAddSearchBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FoodAddSearchBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getSearch_item_layout() {
        return search_item_layout;
    }

    /**
     * Takes effect only for rows inflated after this call, because recycled rows keep the layout
     * they were created with.
     */
    public void setSearch_item_layout(int search_item_layout) {
        this.search_item_layout = search_item_layout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.filter);
    }

    public void set(List<ResponseFoodCalorieEntity.CalorieEntity> list, int type) {
        this.type = type;
        // A threshold of 1 lets suggestions appear after the first typed character.
        autoCompleteTextView.setThreshold(1);
        // Each call builds a new adapter around the list passed in.
        Adapter adapter = new Adapter(list);
        autoCompleteTextView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    class Adapter extends BaseAdapter implements Filterable {
        List<ResponseFoodCalorieEntity.CalorieEntity> list = new ArrayList<ResponseFoodCalorieEntity.CalorieEntity>();

        public Adapter(List<ResponseFoodCalorieEntity.CalorieEntity> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Filtering runs off the main thread. Only the count is set and the constraint
                    // is never read, so every entry stays listed.
                    FilterResults filterResults = new FilterResults();
                    filterResults.count = list.size();
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Redraws the suggestions from the unchanged backing list.
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public ResponseFoodCalorieEntity.CalorieEntity getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(getSearch_item_layout(), null);
            }
            // The last row gets a different background from the others, so the list's bottom edge
            // can be drawn differently.
            if (position == getCount() - 1) {
                convertView.setBackgroundResource(R.drawable.input_box6);
            } else {
                convertView.setBackgroundResource(R.drawable.input_box7);
            }
            TextView nameView = (TextView) ViewFinder.findViewCached(convertView, R.id.food_name);
            TextView calorieView = (TextView) ViewFinder.findViewCached(convertView, R.id.food_calorie);
            ResponseFoodCalorieEntity.CalorieEntity calorieEntity = getItem(position);
            nameView.setText(calorieEntity.name);
            if (type == CalorieLogic.TYPE_SPORT) {
                // The BigDecimal is built from the double's string form and rounded half-up to a
                // whole number: a calory of 0.05 at weight 65 gives 3.25, shown as "3大卡".
                calorieView.setText(new BigDecimal("" + (calorieEntity.calory * UserSession.getUser().getWeight_current())).setScale(0, BigDecimal.ROUND_HALF_UP) + "大卡");
            } else {
                // The same rounding without the weight factor: 52.5 becomes "53大卡".
                calorieView.setText(new BigDecimal("" + calorieEntity.calory).setScale(0, BigDecimal.ROUND_HALF_UP) + "大卡");
            }
            return convertView;
        }
    }

}
