/*
 * Shows a food being added, with its added quantity, unit size and total calories, and reports
 * taps on the quantity to a caller-supplied Handler. set stores that handler and the FoodDetail,
 * which the click listener registered in onFinishInflate reads later, so set must be called before
 * the quantity can be tapped. set also writes the computed total back into the Food.
 */
package com.android.ignite.ui.view.calorie;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.calorie.Food;
import com.android.ignite.model.bo.calorie.FoodDetail;
import com.android.ignite.utils.TextViewUtil;

import java.text.DecimalFormat;

/**
 * 查看添加卡路里的详情，增加卡路里摄入
 */
public class FoodAddDetailView extends RelativeLayout {
    private TextView quantityView;
    FoodDetail foodDetail;
    Handler handler;

    public FoodAddDetailView(Context context) {
        super(context);
    }

    public FoodAddDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FoodAddDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            quantityView = (TextView) findViewById(R.id.quantity);
            quantityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends message what 400 with the FoodDetail stored by set as obj; what
                    // happens next is up to the handler.
                    handler.obtainMessage(400, foodDetail).sendToTarget();
                }
            });
        }
    }

    public void set(FoodDetail foodDetail, Handler callback) {
        this.handler = callback;
        this.foodDetail = foodDetail;
        TextView foodView = (TextView) findViewById(R.id.name);
        TextView unitView = (TextView) findViewById(R.id.unit);
        TextView caloryView = (TextView) findViewById(R.id.calorie);
        Food food = foodDetail.getFood();
        // The added quantity follows the name inside a colored font tag, with any trailing ".0"
        // removed: 2.0 shows "x 2" and 1.5 shows "x 1.5".
        foodView.setText(Html.fromHtml(food.getName() + " <font color='#FF5A00'>x "
                + ("" + foodDetail.getAdd_quantity()).replaceAll("\\.0+$", "") + "</font>"));
        double quantity = food.getUnit_quantity();
        String quantityStr = "" + quantity;

        quantityStr = quantityStr.replaceAll("\\.0+$", "");

        TextViewUtil.setText(unitView, quantityStr + food.getUnit());
        // Total calories are the per-unit value times the added quantity, for example 52.5 × 2 =
        // 105.
        double cal = food.getUnit_calory() * foodDetail.getAdd_quantity();
        DecimalFormat decimalFormat = new DecimalFormat("##0");
        // DecimalFormat rounds half-even to a whole number, so 104.5 becomes "104" and 105.5
        // becomes "106". The result is parsed back to an int, stored on the food, and shown inside
        // a big tag.
        cal = Integer.parseInt(decimalFormat.format(cal));
        food.setTotal_calory((int) cal);
        caloryView.setText(Html.fromHtml(getResources().getString(R.string.argument_calorie, "<big>" + (int) cal + "</big>")));

        quantityStr = "" + foodDetail.getAdd_quantity();
        quantityStr = quantityStr.replaceAll("\\.0+$", "");
        TextViewUtil.setText(quantityView, quantityStr);
    }
}
