/*
 * Shows a help menu: setEvents makes this activity the click listener for each row, and onClick
 * dispatches on view id. Rows open a contact web page, a feedback conversation, a store rating
 * page, the agreement, the about screen or the phone dialer; the discard row closes the screen.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.ignite.R;
import com.android.ignite.utils.base.BaseActivity;
import com.android.ignite.ui.activity.profile.UMConversationActivity;
import com.android.ignite.ui.activity.profile.WebViewActivity;

public class HelpActivity extends BaseActivity {

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_help);
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setEvents() {
		findView(R.id.discard).setOnClickListener(this);
		findView(R.id.contact_us_layout).setOnClickListener(this);
		findView(R.id.feedback_layout).setOnClickListener(this);
		findView(R.id.grade_layout).setOnClickListener(this);
		findView(R.id.agreement).setOnClickListener(this);
		findView(R.id.about).setOnClickListener(this);
		findView(R.id.call_center_layout).setOnClickListener(this);
	}

	@Override
	protected void initDatas() {

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Uri uri;
		switch (v.getId()) {
		case R.id.discard:
			finish();
			break;
		case R.id.contact_us_layout:
			// WebViewActivity receives both a TITLE and a URL extra here.
			intent = new Intent(baseAct, WebViewActivity.class);
			String title = getString(R.string.contact_us);
			intent.putExtra("TITLE", title);
			String url = "http://m.fitapp.example/wap/views/contact/index.html";
			intent.putExtra("URL", url);
			startActivity(intent);
			break;
		case R.id.feedback_layout:
			intent = new Intent();
			intent.setClass(baseAct, UMConversationActivity.class);
			startActivity(intent);
			break;
		case R.id.grade_layout:
			// Tries the market: scheme first. If no app handles it, startActivity throws and the
			// catch opens a web store page instead.
			try {
				uri = Uri.parse("market://details?id=com.android.ignite");
				intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				String url2 = "http://android.myapp.com/myapp/detail.htm?apkName=com.android.ignite#CommentList";
				uri = Uri.parse(url2);
				intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		case R.id.agreement:
			// Only a TITLE extra is passed here, unlike the contact row, which also passes URL.
			intent = new Intent(baseAct, WebViewActivity.class);
			String agreeMsg = getString(R.string.agreement);
			intent.putExtra("TITLE", agreeMsg);
			startActivity(intent);
			break;
		case R.id.about:
			intent = new Intent(baseAct, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.call_center_layout:
			// ACTION_DIAL opens the dialer with the number filled in but places no call; failures
			// to start are ignored.
			try {
				String call_center = getString(R.string.call_center_phone);
				Uri number = Uri.parse("tel:" + call_center);
				Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
				startActivity(callIntent);
			} catch (Exception e) {

			}
			break;
		}
	}

}
