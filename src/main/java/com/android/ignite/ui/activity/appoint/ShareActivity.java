/*
 * A share sheet anchored to the bottom of the screen that posts a webpage card through WeixinShare
 * to either a chat session or the timeline. Title, text, link and image URL are read from intent
 * extras under the public key constants. The target decides which title and text pair is used. The
 * two option views post SHARE_SNS with arg1 set to 1 or 0, guarded by the isProcess flag. The
 * handler runs the share in an AsyncTask and posts a TOAST only on failure. Cancel, dismiss and
 * any pause close the sheet with the same slide-out animation.
 */
package com.android.ignite.ui.activity.appoint;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.share.WebpageShareContent;
import com.android.ignite.share.WeixinShare;
import com.android.ignite.utils.TextViewUtil;

import java.io.IOException;

public class ShareActivity extends BaseActivity {

	private static final int SHARE_SNS = 10;

	private static final int SHARE_WECHAT = 20;
	public static final String TIMELINE_TITLE = "TIMELINE_TITLE";
	public static final String TIMELINE_CONTENT = "TIMELINE_CONTENT";
	/**
	 * Callers must use these constants as spelled, since the extras are looked up by exactly these
	 * strings.
	 */
	public static final String SESSTION_TITLE = "SESSTION_TITLE";
	public static final String SESSTION_CONTENT = "SESSTION_CONTENT";
	public static final String LINK = "LINK";
	public static final String IMAGE_URL = "IMAGE_URL";

	private void init() {
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.sns_layout).setOnClickListener(this);
		findViewById(R.id.wechat_layout).setOnClickListener(this);
		findViewById(R.id.dismiss).setOnClickListener(this);
	}

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_share);

		// The current window attributes are copied first so that only width and height change.
		// Both are set to fill the screen, and the gravity anchors the content at the bottom.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window win = getWindow();
		lp.copyFrom(win.getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		win.setAttributes(lp);
		getWindow().setGravity(Gravity.BOTTOM);

		init();
	}

	@Override
	protected void doPause() {
		super.doPause();
		// Finishing on pause means the sheet closes whenever another activity comes to the front,
		// so it is not still showing when the user returns.
		finish();
		overridePendingTransition(0, R.anim.push_bottom_out);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case SHARE_SNS:
			// 0 shares to a chat session, otherwise to the timeline
			final int platform = msg.arg1;
			new AsyncTask<Void, Void, Result>() {
				@Override
				protected Result doInBackground(Void... params) {
					Result response = new Result();
					try {
						String title = getIntent().getStringExtra(
								TIMELINE_TITLE);
						String text = getIntent().getStringExtra(
								TIMELINE_CONTENT);
						// For example, arg1 0 reads SESSTION_TITLE and SESSTION_CONTENT, while
						// arg1 1 keeps TIMELINE_TITLE and TIMELINE_CONTENT.
						if (platform == 0) {
							title = getIntent()
									.getStringExtra(SESSTION_TITLE);
							text = getIntent().getStringExtra(SESSTION_CONTENT);
						}
						// The link and image URL are the same for both targets.
						String link = getIntent().getStringExtra(LINK);
						String imageUrl = getIntent().getStringExtra(IMAGE_URL);
						WebpageShareContent webpageShareContent = new WebpageShareContent(
								title, text, link, imageUrl);
						WeixinShare.getInstance(getBaseContext()).share(
								webpageShareContent, platform);
					} catch (Exception e) {
						response.setSuccess(false);
						if (e instanceof IOException) {
							response.setResult(getString(R.string.net_exception));
						} else {
							response.setResult(TextViewUtil
									.getString(ShareActivity.this,
											e.getMessage()));
						}
						e.printStackTrace();
					}
					return response;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					// A successful share shows nothing here. Only a failure posts its error text.
					if (!result.isSuccess()) {
						String errorMsg = (String) result.getResult();
						// show error message
						baseHandler.obtainMessage(TOAST, errorMsg)
								.sendToTarget();
					}
				}
			}.execute();
			break;
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cancel:
		// Both buttons close the sheet the same way doPause does, sliding it out toward the
		// bottom.
		case R.id.dismiss:
			finish();
			overridePendingTransition(0, R.anim.push_bottom_out);
			break;
		case R.id.sns_layout:
			if (!isProcess()) {
				setProcess(true);
				// arg1 1 selects the timeline title and text.
				baseHandler.obtainMessage(SHARE_SNS, 1, 0).sendToTarget();
			}
			break;
		case R.id.wechat_layout:
			if (!isProcess()) {
				setProcess(true);
				// arg1 0 selects the chat-session title and text.
				baseHandler.obtainMessage(SHARE_SNS, 0, 0).sendToTarget();
			}
			break;
		}
	}
}
