/*
 * Shows a food's name with its unit quantity and the calories for that quantity. The rounded total
 * is written back into the Food.
 */
package com.android.ignite.ui.view.calorie;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.calorie.Food;
import com.android.ignite.model.bo.calorie.FoodDetail;
import com.android.ignite.utils.TextViewUtil;

import java.text.DecimalFormat;

public class FoodDetailView extends LinearLayout {
    public FoodDetailView(Context context) {
        super(context);
    }

    public FoodDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FoodDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void set(FoodDetail foodDetail) {
        TextView foodView = (TextView) findViewById(R.id.food_name);
        TextView caloryView = (TextView) findViewById(R.id.food_calorie);
        Food food = foodDetail.getFood();
        String name = food.getName();
        double quantity1 = food.getUnit_quantity();
        // Uses the food's unit quantity rather than an added quantity, so 1.0 shows "x 1".
        foodView.setText(Html.fromHtml(name + " x " + ("" + quantity1).replaceAll("\\.0+$", "")));
        // Example: a quantity of 1.5 at 101 calories per unit gives 151.5, which half-even
        // DecimalFormat rounds to 152.
        double cal = quantity1 * food.getUnit_calory();
        DecimalFormat decimalFormat = new DecimalFormat("##0");
        cal = Integer.parseInt(decimalFormat.format(cal));
        food.setTotal_calory((int) cal);
        TextViewUtil.setText(caloryView, getResources().getString(R.string.argument_calorie, "" + (int) cal));
    }

    /**
     * The argument is cast, so anything other than a FoodDetail throws ClassCastException.
     */
    public void set(Object o) {
        set((FoodDetail) o);
    }
}
