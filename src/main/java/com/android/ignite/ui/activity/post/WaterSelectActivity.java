/*
 * Shows a panel pinned to the bottom of the screen for picking a number of cups from 1 to 9. One
 * wheel holds the numbers and a second, fixed wheel shows the single cup unit label. Pressing done
 * returns the number wheel's current position under NAME with RESULT_OK and closes.
 */
package com.android.ignite.ui.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.ui.customView.kankan.wheel.widget.WheelView;
import com.android.ignite.ui.customView.kankan.wheel.widget.adapters.ArrayWheelAdapter;
import com.android.ignite.ui.customView.kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * @desc 选择饮用杯数
 * 
 */
public class WaterSelectActivity extends BaseActivity {
    /**
     * Kept as a field because onClick reads its position.
     */
    private WheelView number;
    public static final int REQUESTCODE = 1000;
    /**
     * Extra key for the int result.
     */
    public static final String NAME = "NUMBER";

    @Override
    public void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_water_select);
        findViewById(R.id.done).setOnClickListener(this);
        // Copies the current window attributes, then widens to full width with content height and
        // pins the window to the bottom edge.
        LayoutParams lp = new LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);
        number = (WheelView) findViewById(R.id.number);
        number.setDrawShadows(false);
        number.setBackgroundColor(getResources().getColor(
                android.R.color.white));
        number.setWheelBackground(R.color.white);
        number.setWheelForeground(R.drawable.wheel_val1);
        number.setCenterDrawable(R.drawable.under_over_line1);
        // Nine entries: position 0 shows 1 and position 8 shows 9.
        NumericWheelAdapter adapter = new NumericWheelAdapter(this, 1, 9);
        adapter.setItemResource(R.layout.wheel_text_item1);
        adapter.setItemTextResource(R.id.text);
        number.setViewAdapter(adapter);
        // The unit wheel is local because its one entry is only shown and never read.
        WheelView unit = (WheelView) findViewById(R.id.unit);
        unit.setDrawShadows(false);
        unit.setBackgroundColor(getResources()
                .getColor(android.R.color.white));
        unit.setWheelBackground(R.color.white);
        unit.setWheelForeground(R.drawable.wheel_val1);
        unit.setCenterDrawable(R.drawable.under_over_line1);
        ArrayWheelAdapter<String> adapter1 = new ArrayWheelAdapter<String>(
                this, new String[] { getResources().getString(R.string.cup) });
        adapter1.setItemResource(R.layout.wheel_text_item2);
        adapter1.setItemTextResource(R.id.text);
        unit.setViewAdapter(adapter1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.done) {
            Intent intent = new Intent();
            // The extra holds the wheel's zero-based position rather than the shown number: with 3
            // shown, 2 is returned.
            intent.putExtra(NAME, number.getCurrentItem());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
