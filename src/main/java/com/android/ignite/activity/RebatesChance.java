/*
 * Static screen that sets its title from a string resource; its only action is the cancel button,
 * which closes it, and that listener is registered in findViews rather than setEvents.
 */
package com.android.ignite.activity;

import android.view.View;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.base.BaseActivity;

public class RebatesChance extends BaseActivity {

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
        }
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.rebates_chance_activity);
    }

    @Override
    protected void findViews() {
        findView(R.id.cancel).setOnClickListener(this);
    }

    @Override
    protected void setEvents() {

    }

    @Override
    protected void initDatas() {
        ((TextView) findView(R.id.setting_title)).setText(R.string.youhui_chance);
    }
}
