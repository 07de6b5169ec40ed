package com.android.ignite.ui.view.calorie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.calorie.FoodAdd;
import com.android.ignite.utils.TextViewUtil;

public class FoodAddView extends LinearLayout {

    public FoodAddView(Context context) {
        super(context);
    }

    public FoodAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FoodAddView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The child view is looked up on every call. The name is applied through
     * TextViewUtil.setText rather than setText.
     */
    public void set(FoodAdd foodAdd) {
        TextView addView = (TextView) findViewById(R.id.add);
        TextViewUtil.setText(addView,foodAdd.getName());
    }
}
