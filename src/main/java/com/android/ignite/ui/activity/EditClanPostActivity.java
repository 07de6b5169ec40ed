package com.android.ignite.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.utils.http.BaseActivity;

/**
 * 修改部落帖子：标题和正文的编辑框
 * <p>
 * Opened from the post's more-menu ({@link SharePostActivity}) with no extras, sliding in from the
 * bottom; cancel slides it out the same way.
 */
public class EditClanPostActivity extends BaseActivity {

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_edit_clan_post);
    }

    @Override
    protected void findViews() {
        ((TextView) findView(R.id.setting_title)).setText(R.string.edit_clan_post);
    }

    @Override
    protected void setEvents() {
        findView(R.id.cancel).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }
}
