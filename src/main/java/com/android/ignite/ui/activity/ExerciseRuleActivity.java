/*
 * Shows a title and body text taken from the intent extras "TITLE" and "CONTENT", with a cancel
 * button that closes the screen.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.utils.http.BaseActivity;

public class ExerciseRuleActivity extends BaseActivity {

	TextView tv_header_title;
	TextView tv_content;

	private Intent intent;
	private String title;
	private String content;

	@Override
	protected void findViews() {
		tv_header_title = (TextView) findView(R.id.setting_title);
		tv_content = (TextView)findView(R.id.content);
	}

	@Override
	protected void initDatas() {
		intent = getIntent();
		// Both extras are required, because trim is called on each directly; a missing extra would
		// throw here.
		title = intent.getStringExtra("TITLE").trim();
		content = intent.getStringExtra("CONTENT").trim();
		tv_header_title.setText(title);
		tv_content.setText(content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		}
	}

	@Override
	protected void setEvents() {
		findView(R.id.cancel).setOnClickListener(this);
		
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.layout_exercise_rule);
	}
	

}
