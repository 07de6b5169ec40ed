/*
 * Shows the about screen: a title, a line with the app name and version, and a cancel button that
 * closes the activity.
 */
package com.android.ignite.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.utils.http.BaseActivity;

public class AboutActivity extends BaseActivity {
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void findViews() {
		TextView version = (TextView) this.findViewById(R.id.version);
		TextView markTitle = (TextView) findView(R.id.setting_title);

		// Joins the app name, " V" and the version name from IgniteApplication.
		version.setText(getStr(R.string.app_name) + " V" + IgniteApplication.getVersionName());
		markTitle.setText(getString(R.string.about));
	}

	@Override
	protected void setEvents() {
		// The activity itself is the listener; onClick closes it only for the cancel id.
		this.findViewById(R.id.cancel).setOnClickListener(this);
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
}
