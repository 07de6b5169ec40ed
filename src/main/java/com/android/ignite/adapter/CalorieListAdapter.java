/*
 * Renders one calorie record per row with a tag icon, a description and a calorie figure. Type 0
 * records are water when model is "food_sku" and exercise otherwise; types 1 to 4 are meals with a
 * breakfast, lunch, supper or snack tag.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.CalorieResponseEntity;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.ViewFinder;

import java.util.ArrayList;

public class CalorieListAdapter extends BaseListAdapter {

    public CalorieListAdapter(Context context, ArrayList<?> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated only for a new row; a recycled row keeps its children, which ViewFinder looks
        // up.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_calorie_item, null);
        }
        TextView contentTv = (TextView) ViewFinder.findViewCached(convertView, R.id.contentTv);
        TextView kaTv = (TextView) ViewFinder.findViewCached(convertView, R.id.kaTv);
        ImageView tagImg = (ImageView) ViewFinder.findViewCached(convertView, R.id.tagImg);
        CalorieResponseEntity.RecordEntity entity = (CalorieResponseEntity.RecordEntity) list.get(position);
        if (entity.type == 0) {
            if (entity.model.equals("food_sku")) {
                tagImg.setBackgroundResource(R.drawable.tag_water);
                kaTv.setText("0大卡");
                // Whole quantities show without a decimal: 2.0 gives "水x2", while 1.5 gives
                // "水x1.5".
                int a = (int) entity.quantity;
                double b = entity.quantity - a;
                if (b == 0) {
                    contentTv.setText("水x" + a);
                } else {
                    contentTv.setText("水x" + entity.quantity);
                }
            } else {
                tagImg.setBackgroundResource(R.drawable.tag_sport);
                // Exercise burns calories, so the rounded figure is shown with a minus sign.
                kaTv.setText("-" + AppUtils.roundHalfUp(entity.calory) + "大卡");
                // Integer division by 60 drops the remainder, so 150 gives 2 minutes.
                int a = entity.time / 60;
                contentTv.setText(entity.exercise.name + " " + a + "分钟");
            }
        } else {
            switch (entity.type) {
                case 1:
                    tagImg.setBackgroundResource(R.drawable.tag_breakfast);
                    break;
                case 2:
                    tagImg.setBackgroundResource(R.drawable.tag_lunch);
                    break;
                case 3:
                    tagImg.setBackgroundResource(R.drawable.tag_supper);
                    break;
                case 4:
                    tagImg.setBackgroundResource(R.drawable.tag_snack);
                    break;
            }
            // Same whole-number check as the water case with the names swapped: b is the whole
            // part and a the fraction, so 0.5 shows as "x0.5".
            int b = (int) entity.quantity;
            double a = entity.quantity - b;
            if (a == 0) {
                contentTv.setText(entity.food_sku.name + "x" + b);
            } else {
                contentTv.setText(entity.food_sku.name + "x" + entity.quantity);
            }
            // Meal calories are shown positive, rounded half up by AppUtils.
            kaTv.setText(AppUtils.roundHalfUp(entity.calory) + "大卡");
        }
        return convertView;
    }
}
