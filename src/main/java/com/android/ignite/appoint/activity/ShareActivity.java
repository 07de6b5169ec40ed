/*
 * Shows a bottom-aligned, full-size sheet with two share targets. A tap posts SHARE_SNS, whose
 * arg1 picks the target. A background task then reads title, content, link and image from the
 * launching intent's extras, builds a ShareContentLink and passes it to WechatShareManager.
 * Failures are reported back through baseHandler as code 3333. The activity finishes itself
 * whenever it is paused.
 */
package com.android.ignite.appoint.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.register.bo.Result;
import com.android.ignite.wechat.ShareContentLink;
import com.android.ignite.wechat.WechatShareManager;

import java.io.IOException;

public class ShareActivity extends BaseActivity {

	/**
	 * Extra keys the caller must set: the TIMELINE pair is used for type 1, the SESSTION pair for
	 * type 0, and LINK and IMAGE_URL for both.
	 */
	public static final String IMAGE_URL = "IMAGE_URL";
	public static final String LINK = "LINK";
	public static final String TIMELINE_CONTENT = "TIMELINE_CONTENT";
	public static final String TIMELINE_TITLE = "TIMELINE_TITLE";
	public static final String SESSTION_CONTENT = "SESSTION_CONTENT";
	public static final String SESSTION_TITLE = "SESSTION_TITLE";
	
	private static final int SHARE_SNS = 10;
	private static final int SHARE_WECHAT = 20;

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_share);

		// Copies the current window attributes, widens them to fill the screen, then anchors the
		// content to the bottom.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		
		init();

	}

	private void init() {
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.sns_layout).setOnClickListener(this);
		findViewById(R.id.wechat_layout).setOnClickListener(this);
		findViewById(R.id.dismiss).setOnClickListener(this);
	}

	@Override
	protected void doPause() {
		super.doPause();
		// Any pause, including the switch to the share app, closes the sheet with the same
		// slide-out animation used by cancel.
		finish();
		overridePendingTransition(0, R.anim.push_bottom_out);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == SHARE_SNS) {
			// 0 shares to a chat session, 1 to the timeline
			final int type = msg.arg1;
			new AsyncTask<Void, Void, Result>() {
				@Override
				protected Result doInBackground(Void... params) {
					Result result = new Result();
					try {
						// The timeline extras are the default and are replaced when type is 0. For
						// example, a wechat_layout tap sends 0, so the session title and content
						// are used.
						String title = getIntent().getStringExtra(
								TIMELINE_TITLE);						
						String content = getIntent().getStringExtra(
								TIMELINE_CONTENT);
						if(type==0){
							title = getIntent().getStringExtra(
									SESSTION_TITLE);							
							content = getIntent().getStringExtra(
									SESSTION_CONTENT);
						}						
						String link = getIntent().getStringExtra(LINK);
						String image_url = getIntent().getStringExtra(IMAGE_URL);

						ShareContentLink share = new ShareContentLink(title,
								content, link, image_url);
						WechatShareManager.getInstance(getBaseContext())
								.shareByWeixin(share, type);
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							String message_text = getString(R.string.net_exception);
							result.setResult(message_text);
						} else {
							String message_text = TextViewUtil.getString(
									ShareActivity.this, e.getMessage());
							result.setResult(message_text);
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					// Only failures are reported; a successful share shows nothing here.
					if (!result.isSuccess()) {
						String msg_text = (String) result.getResult();
						// show the error message
						baseHandler.obtainMessage(3333, msg_text)
								.sendToTarget();
					}
				}
			}.execute();
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		if (id == R.id.cancel || id == R.id.dismiss) {
			finish();
			overridePendingTransition(0, R.anim.push_bottom_out);
		} else if (id == R.id.sns_layout) {
			// sns_layout sends type 1 and wechat_layout sends type 0; the process flag keeps a
			// double tap from starting two shares.
			if (!isProcess()) {
				setProcess(true);
				baseHandler.obtainMessage(SHARE_SNS,
						1, 0).sendToTarget();
			}
		} else if (id == R.id.wechat_layout) {
			if (!isProcess()) {
				setProcess(true);
				baseHandler.obtainMessage(SHARE_SNS,
						0, 0).sendToTarget();
			}
		}
	}

}
