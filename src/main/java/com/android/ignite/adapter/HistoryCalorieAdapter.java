/*
 * Lists history calorie entries by name only, with a divider under every row except the last.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.ResponseFoodCalorieEntity;
import com.android.ignite.utils.ViewFinder;

public class HistoryCalorieAdapter extends ArrayAdapter<ResponseFoodCalorieEntity.CalorieEntity> {

    LayoutInflater inflater;
    /**
     * Stored from the constructor; getView does not read it.
     */
    int mode;

    public HistoryCalorieAdapter(Context context, int mode) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            // The row is inflated once, then reused whenever the list passes back a convertView.
            convertView = inflater.inflate(R.layout.adapter_history_calorie_record_item, null);
        }

        TextView tv_name = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_name);
        View line = ViewFinder.findViewCached(convertView, R.id.line);

        ResponseFoodCalorieEntity.CalorieEntity feed = getItem(position);
        tv_name.setText(feed.name);

        // The last row hides its divider; with 5 entries, position 4 gets GONE and positions 0 to
        // 3 get VISIBLE.
        if (position == getCount() - 1) {
            line.setVisibility(View.GONE);
        } else {
            // VISIBLE must be set explicitly, because a recycled view may still hold GONE from
            // when it was the last row.
            line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
