/*
 * Shows the coach and expert certification explanations as two tabs, with a single text view whose
 * content switches between them. The colors loaded in setLayout and the views found in findViews
 * must exist before selectTab runs, which happens first from initDatas with the tab_index extra.
 * The activity itself is the click listener for the back button and both tab layouts.
 */
package com.android.ignite.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.utils.http.BaseActivity;

/**
 * 教练认证和达人认证的说明，两个标签页
 * <p>
 * Extra "tab_index": 0 opens the coach tab (default), 1 the expert tab.
 */
public class CoachAndExpertAuthActivity extends BaseActivity {

    TextView coachTv;
    TextView expertTv;
    View coachDivider;
    View expertDivider;
    TextView contentTv;
    int normalColor;
    /**
     * Tab text colors, resolved once from resources in setLayout.
     */
    int selectColor;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_coach_expert_auth);
        selectColor = getResourceColor(R.color.orange);
        normalColor = getResourceColor(R.color.light_gray);
    }

    @Override
    protected void findViews() {
        coachTv = findView(R.id.coachTv);
        expertTv = findView(R.id.expertTv);
        coachDivider = findView(R.id.coachDivider);
        expertDivider = findView(R.id.expertDivider);
        contentTv = findView(R.id.contentTv);
        ((TextView) findView(R.id.setting_title)).setText(R.string.auth_title);
    }

    @Override
    protected void setEvents() {
        findView(R.id.cancel).setOnClickListener(this);
        findView(R.id.coachLayout).setOnClickListener(this);
        findView(R.id.expertLayout).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        selectTab(getIntent().getIntExtra("tab_index", 0));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.coachLayout:
                selectTab(0);
                break;
            case R.id.expertLayout:
                selectTab(1);
                break;
        }
    }

    /**
     * 0 教练认证，1 达人认证
     */
    private void selectTab(int index) {
        // Any index other than 1 selects coach, so 2 or -1 also shows the coach tab.
        boolean coach = index != 1;
        coachTv.setTextColor(coach ? selectColor : normalColor);
        expertTv.setTextColor(coach ? normalColor : selectColor);
        // INVISIBLE rather than GONE keeps the hidden divider's space, so the tab row does not
        // shift when switching.
        coachDivider.setVisibility(coach ? View.VISIBLE : View.INVISIBLE);
        expertDivider.setVisibility(coach ? View.INVISIBLE : View.VISIBLE);
        contentTv.setText(coach ? R.string.coach_auth_content : R.string.expert_auth_content);
    }
}
