/*
 * Shows a bottom panel for picking a weight in kilograms with one wheel for whole kilograms from
 * 30 to 300, one for tenths taken from the weight_array resource, and a fixed kg unit wheel.
 * Starting positions come from the NUMBER1 and NUMBER2 extras of the launching intent. Pressing
 * done combines both wheels into one double, whole plus tenths, returns it under VALUE with
 * RESULT_OK and closes.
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
 * @desc 帖子体重选择类
 * 
 */
public class WeightWheelActivity extends BaseActivity {

    private WheelView number1;
    private WheelView number2;
    public static final int REQUESTCODE = 5000;
    /**
     * Result extra key; the value is a double.
     */
    public static final String VALUE = "VALUE";
    /**
     * Incoming extra with the whole kilograms to preselect, given in kilograms, not as a wheel
     * position.
     */
    public static final String NUMBER1 = "NUMBER1";
    /**
     * Incoming extra with the tenths wheel position to preselect.
     */
    public static final String NUMBER2 = "NUMBER2";
    /**
     * Bounds of the whole-kilogram wheel; position = kilograms - MIN_WEIGHT, giving 271 entries.
     */
    public static final int MIN_WEIGHT = 30;
    public static final int MAX_WEIGHT = 300;

    @Override
    public void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_weight_select);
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
        number1 = (WheelView) findViewById(R.id.number1);
        number1.setDrawShadows(false);
        number1.setBackgroundColor(getResources().getColor(
                android.R.color.white));
        number1.setWheelBackground(R.color.white);
        number1.setWheelForeground(R.drawable.wheel_val1);
        number1.setCenterDrawable(R.drawable.under_over_line1);
        // Position 0 shows 30 and position 270 shows 300.
        NumericWheelAdapter adapter1 = new NumericWheelAdapter(this,
                MIN_WEIGHT, MAX_WEIGHT);
        adapter1.setItemResource(R.layout.wheel_text_item1);
        adapter1.setItemTextResource(R.id.text);
        number1.setViewAdapter(adapter1);
        // Turns kilograms into a position, e.g. an extra of 65 selects position 35.
        number1.setCurrentItem(getIntent().getIntExtra(NUMBER1, 0)
                - MIN_WEIGHT);
        number2 = (WheelView) findViewById(R.id.number2);
        number2.setDrawShadows(false);
        number2.setBackgroundColor(getResources().getColor(
                android.R.color.white));
        number2.setWheelBackground(R.color.white);
        number2.setWheelForeground(R.drawable.wheel_val1);
        number2.setCenterDrawable(R.drawable.under_over_line1);
        // onClick uses only the position on this wheel, read as tenths, so position i always adds
        // i/10 kilograms whatever the label says.
        String[] number2Array = getResources().getStringArray(R.array.weight_array);
        ArrayWheelAdapter<String> adapter2 = new ArrayWheelAdapter<String>(this, number2Array);
        adapter2.setItemResource(R.layout.wheel_text_item1);
        adapter2.setItemTextResource(R.id.text);
        number2.setViewAdapter(adapter2);
        // NUMBER2 is taken directly as a position, with no offset.
        number2.setCurrentItem(getIntent().getIntExtra(NUMBER2, 0));
        WheelView unit = (WheelView) findViewById(R.id.unit);
        unit.setDrawShadows(false);
        unit.setBackgroundColor(getResources().getColor(
                android.R.color.white));
        unit.setWheelBackground(R.color.white);
        unit.setWheelForeground(R.drawable.wheel_val1);
        unit.setCenterDrawable(R.drawable.under_over_line1);
        // Single fixed kg label wheel; it is never read.
        ArrayWheelAdapter<String> adapter3 = new ArrayWheelAdapter<String>(
                this, new String[] { getResources().getString(R.string.kg) });
        adapter3.setItemResource(R.layout.wheel_text_item1);
        adapter3.setItemTextResource(R.id.text);
        unit.setViewAdapter(adapter3);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.done) {
            Intent intent = new Intent();
            // Example: whole wheel at position 35 gives 65, tenths wheel at position 4 gives 0.4,
            // so 65.4 is returned; the 1.0 factor makes the division floating point, otherwise 4 /
            // 10 would be 0.
            double n1 = MIN_WEIGHT + number1.getCurrentItem();
            double n2 = number2.getCurrentItem()*1.0 / 10;
            double sum = n1+n2;
            intent.putExtra(VALUE, sum);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
