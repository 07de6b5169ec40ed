/*
 * Shows a list of FoodDetail rows with one label row above them, and adds the label only when
 * there is at least one detail. Each row's kind comes from IType.getType(). That kind maps to a
 * view-type index through the static type list. Label rows inflate a fixed layout. Detail rows
 * inflate a FoodDetailView and bind the matching FoodDetail to it.
 */
package com.android.ignite.calorie.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.ignite.R;
import com.android.ignite.calorie.bo.FoodDetail;
import com.android.ignite.calorie.view.FoodDetailView;
import com.android.ignite.feed.bo.IItem;
import com.android.ignite.feed.bo.IType;

import java.util.ArrayList;

public class CalorieAddAdapter extends BaseAdapter {
    public static final int TYPE_LABEL = 100;
    public static final int TYPE_DETAIL = 3000;

    /**
     * The order here sets the view-type indices: TYPE_LABEL is 0 and TYPE_DETAIL is 1.
     * getViewTypeCount reports the size of this list, which is 2.
     */
    private static ArrayList<Integer> type = new ArrayList<>();

    static {
        type.add(TYPE_LABEL);
        type.add(TYPE_DETAIL);
    }

    private ArrayList<IItem> list = new ArrayList<>();

    public CalorieAddAdapter(ArrayList<FoodDetail> data) {
        list.addAll(data);
        init();
    }

    /**
     * The label goes in at index 0, so every detail moves down one row. For example, 3 details
     * give getCount() 4, with the label at 0 and the details at 1 to 3. An empty list gets no
     * label and has 0 rows.
     */
    private void init() {
        //只有在data不为空的情况下才添加label
        if (!list.isEmpty()) {
            IItem label = new IItem() {
                @Override
                public int getType() {
                    return TYPE_LABEL;
                }
            };
            list.add(0, label);
        }
    }

    @Override
    public int getViewTypeCount() {
        return type.size();
    }

    @Override
    public int getItemViewType(int position) {
        int _type = ((IType) getItem(position)).getType();
        // The result is the position of the row's kind in the static list. For example, a detail
        // row (3000) gives 1.
        return type.indexOf(_type);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        int _type = ((IType) getItem(position)).getType();

        View ret = null;
        // Only a fresh view needs a layout chosen. The label layout has no data, so a recycled
        // label is returned unchanged.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (_type == TYPE_LABEL) {
                ret = inflater.inflate(R.layout.food_add_comment, parent, false);
            } else if (_type == TYPE_DETAIL) {
                ret = inflater.inflate(R.layout.food_add_item, parent, false);
                ((FoodDetailView) ret).set((FoodDetail) getItem(position));
            }
        } else {
            ret = convertView;
            // A recycled view is reused as it is, which relies on getItemViewType matching it to a
            // row of the same kind. Only detail rows are rebound to their data.
            if (_type == TYPE_DETAIL) {
                ((FoodDetailView) ret).set((FoodDetail) getItem(position));
            }
        }
        return ret;
    }

}
