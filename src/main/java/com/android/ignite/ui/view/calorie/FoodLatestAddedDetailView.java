/*
 * Shows a recently added food entry: its description, unit size and calories for the added
 * quantity. Unlike FoodDetailView and FoodAddDetailView, it only displays the rounded total and
 * does not write it back into the Food.
 */
package com.android.ignite.ui.view.calorie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.calorie.FoodDetail;
import com.android.ignite.utils.TextViewUtil;

import java.text.DecimalFormat;

public class FoodLatestAddedDetailView extends RelativeLayout {
   public FoodLatestAddedDetailView(Context context) {
        super(context);
    }

    public FoodLatestAddedDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FoodLatestAddedDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void set(FoodDetail foodDetail) {
        TextView foodView = (TextView) findViewById(R.id.name);
        TextView unitView = (TextView)findViewById(R.id.unit);
        TextView caloryView = (TextView) findViewById(R.id.calorie);
        String desc = foodDetail.getDesc();
        TextViewUtil.setText(foodView, desc);
        // The unit quantity loses any trailing ".0" before the unit text is appended: 100.0 with
        // unit g gives "100g".
        TextViewUtil.setText(unitView,(foodDetail.getFood().getUnit_quantity()+"").replaceAll("\\.0+$","")+foodDetail.getFood().getUnit());
        double cal = foodDetail.getFood().getUnit_calory()*foodDetail.getAdd_quantity();
        DecimalFormat decimalFormat = new DecimalFormat("##0");
        // Rounding is half-even, so 52.5 × 1 shows as "52".
        TextViewUtil.setText(caloryView, getResources().getString(R.string.argument_calorie,decimalFormat.format(cal)));
    }
}
