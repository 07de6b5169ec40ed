/*
 * Shows a bottom-anchored meal picker. Tapping one of the four meal buttons opens the calorie
 * entry screen for that meal on today's date and then finishes the picker, so going back from the
 * entry screen does not return here.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.ignite.R;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.http.BaseActivity;

public class SelectFoodActivity extends BaseActivity {

    @Override
    protected void findViews() {

    }

    @Override
    protected void initDatas() {
    }

    @Override
    public void onClick(View view) {
        // Meal types are numbered breakfast 1, lunch 2, dinner 3 and snacks 4, and each is passed
        // with its title resource under TYPE and TITLE.
        int mealType = 0;
        int titleRes = 0;
        switch (view.getId()) {
            case R.id.breakfast:
                mealType = 1;
                titleRes = R.string.breakfast;
                break;
            case R.id.lunch:
                mealType = 2;
                titleRes = R.string.lunch;
                break;
            case R.id.dinner:
                mealType = 3;
                titleRes = R.string.dinner;
                break;
            case R.id.snacks:
                mealType = 4;
                titleRes = R.string.snacks;
                break;
            default:
                break;
        }
        Intent intent = new Intent(this, AddFoodCalorieActivity.class);
        intent.putExtra("TITLE", titleRes);
        intent.putExtra("TYPE", mealType);
        // DATE is the current day string, so this picker only adds food to today.
        intent.putExtra("DATE", DateUtil.curDateStr());
        startActivity(intent);
        finish();
    }

    @Override
    protected void setEvents() {
        findView(R.id.breakfast).setOnClickListener(this);
        findView(R.id.lunch).setOnClickListener(this);
        findView(R.id.dinner).setOnClickListener(this);
        findView(R.id.snacks).setOnClickListener(this);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_food_select);
        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        Window window = getWindow();
        wl.copyFrom(window.getAttributes());
        // Copies the current window attributes, then sets the width to match the parent (-1) and
        // the height to wrap content (-2) before gravity pins the window to the bottom of the
        // screen.
        wl.width = -1;
        wl.height = -2;
        window.setAttributes(wl);
        getWindow().setGravity(Gravity.BOTTOM);
    }

}
