/*
 * Shows one food group's name and calorie text in two labels.
 */
package com.android.ignite.ui.view.calorie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.calorie.FoodGroup;
import com.android.ignite.utils.TextViewUtil;

public class FoodGroupView extends LinearLayout {
    public FoodGroupView(Context context) {
        super(context);
    }

    public FoodGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FoodGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both texts go through TextViewUtil.setText, and the views are looked up on
     * every call.
     */
    public void set(FoodGroup foodGroup) {
        TextView foodView = (TextView) findViewById(R.id.food);
        TextViewUtil.setText(foodView, foodGroup.getName());
        TextView caloryView = (TextView) findViewById(R.id.calorie);
        // The calorie value is shown exactly as the group returns it, without the argument_calorie
        // format that the other calorie rows apply.
        TextViewUtil.setText(caloryView, foodGroup.getCalorie());
    }
}
