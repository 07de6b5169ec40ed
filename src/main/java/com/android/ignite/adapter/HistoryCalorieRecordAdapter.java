/*
 * Lists calorie entries by name, one per row, and draws a divider under every row except the last.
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

public class HistoryCalorieRecordAdapter extends ArrayAdapter<ResponseFoodCalorieEntity.CalorieEntity> {
    LayoutInflater inflater;
    int type;
    public HistoryCalorieRecordAdapter(Context context, int type) {
        // Resource id 0 is passed because getView inflates its own layout and does not use the
        // ArrayAdapter default.
        super(context, 0);
        inflater=LayoutInflater.from(context);
        this.type=type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=inflater.inflate(R.layout.adapter_history_calorie_record_item,null);
        }
        TextView tv_name= (TextView) ViewFinder.findViewCached(convertView,R.id.tv_name);
        View line=ViewFinder.findViewCached(convertView,R.id.line);

        ResponseFoodCalorieEntity.CalorieEntity item=getItem(position);

        tv_name.setText(item.name);

        // With four items, only position 3 hides the line; the else branch restores the line when
        // that view is recycled for an earlier position.
        if(position==getCount()-1){
            line.setVisibility(View.GONE);
        }else {
            line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
