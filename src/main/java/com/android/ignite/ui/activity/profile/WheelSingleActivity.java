/*
 * An activity shown as a full-width window at the bottom of the screen holding one wheel picker,
 * configured entirely by intent extras: layout, title, adapter type with bounds or a string array,
 * and starting index. doCreate builds the adapter named by ADAPTER_TYPE and binds it to the wheel.
 * Pressing done returns RESULT_OK with the selected index under VALUE and the caller's "position"
 * extra echoed back. Callers start it for a result and map the index back to a value themselves.
 */
package com.android.ignite.ui.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.ui.customView.kankan.wheel.widget.WheelView;
import com.android.ignite.ui.customView.kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import com.android.ignite.ui.customView.kankan.wheel.widget.adapters.ArrayWheelAdapter;
import com.android.ignite.ui.customView.kankan.wheel.widget.adapters.DoubleNumericWheelAdapter;
import com.android.ignite.ui.customView.kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * 只有一个选择器的Activity,包含，混合选择器...
 */
public class WheelSingleActivity extends BaseActivity {



    /**
     * 标签
     */
    public static final String TITLE = "TITLE";
    /**
     * 布局样式
     */
    public static final String LAYOUT = "LAYOUT";
    /**
     * 最小值
     */
    public static final String MIN_VALUE = "MIN_VALUE";
    /**
     * 最大值
     */
    public static final String MAX_VALUE = "MAXVALUE";

    /**
     * Request codes for callers starting this activity for a result; this class does not read them
     * itself.
     */
    public static final int GENDER_REQUESTCODE = 1000;

    public static final int STATURE_REQUESTCODE = 2000;


    /**
     * 选择器类型
     */
    public static final String ADAPTER_TYPE = "ADAPTER_TYPE";

    /**
     * 数据源
     */
    public static final String ADAPTER_VALUE = "ADAPTER_VALUE";
    /**
     * 当前位置
     */
    public static final String CURRENT_ITEM_INDEX = "CURRENT_ITEM_INDEX";

    /**
     * 小数
     */
    public static final String ADAPTER_TYPE_DOUBLE_NUMERIC = "ADAPTER_TYPE_DOUBLE_NUMERIC";
    /**
     * 整数
     */
    public static final String ADAPTER_TYPE_INT_NUMERIC = "ADAPTER_TYPE_INT_NUMERIC";
    /**
     * 字符串数组
     */
    public static final String ADAPTER_TYPE_ARRAY = "ARRAY_WHEEL_ADAPTER";
    /**
     * 当前选择值
     */
    public static final String VALUE = "VALUE";

    /**
     * The default layout; a layout passed through LAYOUT must still contain views with the ids
     * done, title and number.
     */
    private int layout = R.layout.activity_wheel_single;

    private WheelView number;


    @Override
    public void doCreate(Bundle savedInstanceState) {
        layout = getIntent().getIntExtra(LAYOUT,R.layout.activity_wheel_single);
        setContentView(layout);
        findViewById(R.id.done).setOnClickListener(this);
        // TITLE carries a string resource id, falling back to the gender label.
        int title = getIntent().getIntExtra(TITLE,R.string.gender);
        ((TextView) findViewById(R.id.title)).setText(title);

        // Copying the current attributes first means only width and height change; together with
        // bottom gravity the window spans the screen's lower edge.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);

        number = (WheelView) findViewById(R.id.number);
        number.setDrawShadows(false);
        number.setBackgroundColor(getResources().getColor(android.R.color.white));
        number.setWheelBackground(R.color.white);
        number.setWheelForeground(R.drawable.wheel_val1);
        number.setCenterDrawable(R.drawable.under_over_line1);

        AbstractWheelTextAdapter adapter = null;

        // The adapter kind depends only on this string: double bounds, int bounds, or a string
        // array.
        String adapter_type = getIntent().getStringExtra(ADAPTER_TYPE);
        if(ADAPTER_TYPE_DOUBLE_NUMERIC.equals(adapter_type)){
            // Missing bounds fall back to 0. The MAX_VALUE key string is spelled differently from
            // MIN_VALUE, so callers must use the constants, not literals.
            double min_value = getIntent().getDoubleExtra(MIN_VALUE, 0);
            double max_value = getIntent().getDoubleExtra(MAX_VALUE, 0);

            adapter = new DoubleNumericWheelAdapter(this,min_value,max_value);
        }else if(ADAPTER_TYPE_INT_NUMERIC.equals(adapter_type)){
            int min_value = getIntent().getIntExtra(MIN_VALUE, 0);
            int max_value = getIntent().getIntExtra(MAX_VALUE, 0);
            adapter = new NumericWheelAdapter(this,min_value,max_value);
        }else if(ADAPTER_TYPE_ARRAY.equals(adapter_type)){
            // The returned index points into this array.
            String[] array = getIntent().getStringArrayExtra(ADAPTER_VALUE);
            adapter = new ArrayWheelAdapter<String>(this,array);
        }

        // Each wheel item is inflated from wheel_text_item3, with its text placed in the view with
        // id text.
        adapter.setItemResource(R.layout.wheel_text_item3);
        adapter.setItemTextResource(R.id.text);
        number.setViewAdapter(adapter);

        // A missing CURRENT_ITEM_INDEX gives -1; how that is handled is up to WheelView.
        int current_item = getIntent().getIntExtra(CURRENT_ITEM_INDEX, -1);
        number.setCurrentItem(current_item);
    }

    @Override
    public void onClick(View view) {
        // The base class sees every click first; only done produces a result.
        super.onClick(view);
        if(view.getId()==R.id.done){
            Intent intent = new Intent();
            // VALUE holds the wheel index, not the shown text; the caller converts it with the
            // same bounds or array it sent.
            intent.putExtra(VALUE,number.getCurrentItem());
            // The position extra is echoed back, defaulting to 0, so a caller editing several rows
            // knows which row the result belongs to.
            intent.putExtra("position",getIntent().getIntExtra("position",0));
            setResult(RESULT_OK,intent);
            this.finish();

        }
    }
}
