/*
 * Hosts the feedback library's FeedbackFragment for the conversation id given in the intent, and
 * refreshes that fragment when a new intent arrives.
 */
package com.android.ignite.fb;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseFragmentActivity;
import com.umeng.fb.fragment.FeedbackFragment;

public class UMFeedbackActivity extends BaseFragmentActivity {

	private FeedbackFragment mFeedbackFragment;

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_um_fb);
		// Runs only on first creation. After recreation the fragment manager restores the fragment
		// itself, so adding it again would create a duplicate.
		if (savedInstanceState == null) {
			
			String conversation_id = getIntent().getStringExtra("conversation_id");
			mFeedbackFragment = FeedbackFragment.newInstance(conversation_id);
			
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, mFeedbackFragment).commit();
			
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// After recreation the field is still null, so the restored fragment is looked up in the
		// container.
		if (mFeedbackFragment == null) {
			mFeedbackFragment = (FeedbackFragment) getSupportFragmentManager()
					.findFragmentById(R.id.container);
		}
		if (mFeedbackFragment != null) {
			mFeedbackFragment.refresh();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		// The action bar home item closes the screen; every other item goes to the base handling.
		case android.R.id.home:
			finish();

			break;

		default:
			flag = super.onOptionsItemSelected(item);
		}

		return flag;
	}
}
