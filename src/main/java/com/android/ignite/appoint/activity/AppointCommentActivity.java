/*
 * Collects a one-to-five star rating and an optional text comment for an appointment, then submits
 * them in a background task. Tapping post goes through the base handler, which checks the text
 * length before starting the request. On success the screen returns RESULT_OK with the chosen
 * score; on failure it posts an error text to the base handler and stays open.
 */
package com.android.ignite.appoint.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.appoint.server.AppointServer;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.util.TextViewUtil;

import java.io.IOException;
import java.util.ArrayList;

public class AppointCommentActivity extends BaseActivity {

	public final static String APPOINT_ID = "APPOINT_ID";

	private TextView star1View;
	private TextView star2View;
	private TextView star3View;
	private TextView star4View;
	private TextView star5View;

	private ArrayList<TextView> stars = new ArrayList<TextView>();

	private int appoint_id;

	private EditText contentText;

	private static final int SUBMIT_COMMENT = 100;

	private int score;

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_appoint_comment);
		// -1 is used when the caller passes no appointment id.
		appoint_id = this.getIntent().getIntExtra(APPOINT_ID, -1);
		init();
	}

	private void init() {
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.post).setOnClickListener(this);
		star1View = (TextView) findViewById(R.id.start1);
		star2View = (TextView) findViewById(R.id.start2);
		star3View = (TextView) findViewById(R.id.start3);
		star4View = (TextView) findViewById(R.id.start4);
		star5View = (TextView) findViewById(R.id.start5);

		star1View.setOnClickListener(this);
		star2View.setOnClickListener(this);
		star3View.setOnClickListener(this);
		star4View.setOnClickListener(this);
		star5View.setOnClickListener(this);
		stars.add(star1View);
		stars.add(star2View);
		stars.add(star3View);
		stars.add(star4View);
		stars.add(star5View);
		contentText = (EditText) findViewById(R.id.content);
		// The rating starts at five stars, so score is 5 unless the user taps another star.
		initStar(star5View);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.cancel:
				this.finish();
				break;
			case R.id.start1:
			case R.id.start2:
			case R.id.start3:
			case R.id.start4:
			case R.id.start5:
				initStar(v);
				break;
			case R.id.post:
				// Posting a message instead of submitting here lets handleMessage do the
				// validation and submission.
				baseHandler.sendEmptyMessage(SUBMIT_COMMENT);

				break;
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == SUBMIT_COMMENT) {
			final String content_text = contentText.getText().toString();
			// An empty comment is allowed, but 1 to 9 characters are rejected: "ok" (length 2)
			// gets the minimum-length text, and more than 150 gets the maximum-length text.
			if (!TextUtils.isEmpty(content_text) && content_text.length() < 10) {
				String message_text = getString(R.string.appoint_comment_min_length);
				baseHandler.obtainMessage(3333, message_text).sendToTarget();
			} else if (content_text.length() > 150) {
				String message_text = getString(R.string.appoint_comment_max_length);
				baseHandler.obtainMessage(3333, message_text).sendToTarget();
			} else {
				// The dialog stays up until onPostExecute dismisses it, whatever the result.
				showDialog();
				new AsyncTask<Void, Void, com.android.ignite.register.bo.Result>() {

					@Override
					protected com.android.ignite.register.bo.Result doInBackground(Void... params) {
						com.android.ignite.register.bo.Result result = new com.android.ignite.register.bo.Result();
						try {
							String s = TextUtils.isEmpty(content_text) ? "" : content_text;
							AppointServer.submitTradeDianpingReview(score, appoint_id, s);
						} catch (Exception e) {
							// Only this catch marks the result as failed; a network error gets the
							// generic network text, and any other error has its message passed
							// through TextViewUtil.
							result.setSuccess(false);
							if (e instanceof IOException) {
								result.setResult(getString(R.string.net_exception));
							} else {
								String message_text = TextViewUtil.getString(AppointCommentActivity.this, e.getMessage());
								result.setResult(message_text);
							}
							e.printStackTrace();
						}
						return result;
					}

					protected void onPostExecute(com.android.ignite.register.bo.Result result) {
						super.onPostExecute(result);
						dismissDialog();
						if (result.isSuccess()) {
							String msg_text = getString(R.string.comment_success);
							baseHandler.obtainMessage(3333, msg_text).sendToTarget();
							// Returns the launching intent with the chosen score added, so the
							// caller can read both its original extras and "score".
							Intent intent = getIntent();
							intent.putExtra("score", score);
							setResult(RESULT_OK, intent);
							AppointCommentActivity.this.finish();
						} else {
							String msg_text = (String) result.getResult();
							baseHandler.obtainMessage(3333, msg_text).sendToTarget();
						}
					}
				}.execute();
			}
		}
	}

	/**
	 * The star's position in stars sets score to index + 1 and highlights that star and every star
	 * before it: tapping the third star gives index 2 and score 3, highlights stars 1 to 3 and
	 * resets stars 4 and 5.
	 */
	private void initStar(View v) {
		int index = stars.indexOf(v);
		score = index + 1;
		int i = 0;
		for (TextView item : stars) {
			if (i <= index)
				item.setBackgroundResource(R.drawable.ic_star_highhighted);
			else
				item.setBackgroundResource(R.drawable.ic_star_normal);
			i++;
		}
	}

}
