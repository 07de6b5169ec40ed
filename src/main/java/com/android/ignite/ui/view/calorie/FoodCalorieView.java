/*
 * Header for one day's calorie intake, with a date label between left and right arrows and the
 * day's total calories. onFinishInflate wires the arrows to send message codes to the Handler that
 * set stores, so set must be called before either arrow is tapped. When the date is the current
 * date, set shows "today" and hides the right arrow.
 */
package com.android.ignite.ui.view.calorie;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.calorie.FoodCalorie;
import com.android.ignite.utils.DateUtil;

public class FoodCalorieView extends RelativeLayout {
    private View leftView;
    private View rightView;
    private TextView timeView;
    Handler handler;

    public FoodCalorieView(Context context) {
        super(context);
    }

    public FoodCalorieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FoodCalorieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeView = (TextView) findViewById(R.id.time);
        leftView = findViewById(R.id.left);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left arrow sends what 301; the right arrow below sends 401.
                handler.sendEmptyMessage(301);
            }
        });
        rightView = findViewById(R.id.right);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(401);
            }
        });

    }

    /**
     * @param date        当前日期
     */
    public void set(FoodCalorie foodCalorie, Handler callback, String date) {
        this.handler = callback;
        View rightView = findViewById(R.id.right);
        // For the equality to match, date must be in the same string form that DateUtil.curDateStr
        // returns. INVISIBLE keeps the arrow's space, so the label does not shift.
        if (DateUtil.curDateStr().equals(date)) {
            rightView.setVisibility(INVISIBLE);
            timeView.setText(R.string.today);
        } else {
            rightView.setVisibility(VISIBLE);
            // The date must have at least three dash-separated parts; the second and third fill
            // the month and day arguments.
            String[] split = date.split("-");
            String text = getResources().getString(R.string.month_day_argument, split[1], split[2]);
            timeView.setText(text);
        }
        //设置卡路里总摄入
        String calorieStr = foodCalorie.getCalorie();
        // The calorie string goes into the argument_calorie format as given, with no rounding
        // here.
        String argument = getResources().getString(R.string.argument_calorie, calorieStr);
        ((TextView) findViewById(R.id.calorie)).setText(argument);

    }
}
