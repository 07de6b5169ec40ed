/*
 * Meal-type picker shown as a full-width panel at the bottom of the screen. Each of the four meal
 * views maps to a title string and a type from 1 to 4; the click opens AddFoodCalorieActivity for
 * the current date and closes the picker.
 */
package com.android.ignite.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.ignite.R;
import com.android.ignite.base.BaseActivity;
import com.android.ignite.framework.util.DateUtil;

/**
 * 选择食物
 */
public class SelectFoodActivity extends BaseActivity {
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // An id that matches no branch leaves title and type at 0, but only the four meal views
        // registered in setEvents use this listener.
        int title = 0;
        int type = 0;

        if (id == R.id.breakfast) {
            title = R.string.breakfast;
            type = 1;
        } else if (id == R.id.lunch) {
            title = R.string.lunch;
            type = 2;
        } else if (id == R.id.dinner) {
            title = R.string.dinner;
            type = 3;
        } else if (id == R.id.snacks) {
            title = R.string.snacks;
            type = 4;
        }

        Intent intent = new Intent(this, AddFoodCalorieActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("TYPE", type);
        // The date always comes from the current day; the picker offers no way to choose another
        // date.
        intent.putExtra("DATE", DateUtil.curDateStr());
        startActivity(intent);
        // Finishing right away means going back from the food screen skips this picker.
        finish();
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_food_select);

        // Copies the current window attributes and changes only the size, so the panel spans the
        // full width and its height fits the content; the gravity below places it at the bottom.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setEvents() {
        View breakfastView = findView(R.id.breakfast);
        breakfastView.setOnClickListener(this);

        View lunch = findView(R.id.lunch);
        lunch.setOnClickListener(this);

        View dinner = findView(R.id.dinner);
        dinner.setOnClickListener(this);

        View snacks = findView(R.id.snacks);
        snacks.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {

    }
}
