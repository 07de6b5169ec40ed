/*
 * Shows the about screen with the app name and version, and closes when the cancel view is tapped.
 */
package com.android.ignite.activity;

import android.view.View;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.base.BaseActivity;

public class AboutActivity extends BaseActivity{
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.cancel){
			this.finish();
		}
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void findViews() {
		// Both lookups need the layout from setLayout to be set first, or they return null and the
		// setText calls below throw.
		TextView version = (TextView) findViewById(R.id.version);
		TextView title = (TextView) findView(R.id.setting_title);
		// The label is the app name, then " V", then the version name, with no other separator.
		version.setText(getStr(R.string.app_name)+" V"+IgniteApplication.getVersionName());
		title.setText(getString(R.string.about));
	}

	@Override
	protected void setEvents() {
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
	}
}
