/*
 * Shows a static discount-chance page: it sets the title from a string resource and closes when
 * cancel is tapped, with that listener attached in findViews so setEvents has nothing left to add.
 */
package com.android.ignite.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.utils.http.BaseActivity;

/**
 * @ClassName: RebatesChance
 * @Description: 优惠机会
 */
public class RebatesChance extends BaseActivity {


    @Override
    protected void findViews() {
        findView(R.id.cancel).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        ((TextView)findView(R.id.setting_title)).setText(R.string.youhui_chance);
    }

    @Override
    protected void setEvents() {

    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.rebates_chance_activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel:
                finish();
                break;
        }
    }


}
