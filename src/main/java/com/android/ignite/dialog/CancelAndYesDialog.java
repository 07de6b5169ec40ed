/*
 * Shows a two-button confirmation dialog with an optional title and message, and reports which
 * button was pressed through a Callback before cancelling itself. Each constructor inflates and
 * sizes the window through findViews, binds the four text views, registers the dialog as their
 * click listener, then fills the title and message. The three constructors differ only in how the
 * message becomes text. The button setters can be called after construction to relabel or hide
 * either button.
 */
package com.android.ignite.dialog;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.util.DisplayUtil;

public class CancelAndYesDialog extends BaseDialog {
	protected TextView titleTv;
	protected TextView contentTv;
	protected TextView leftBtnTv;
	protected TextView rightBtnTv;

	/**
	 * May be null; onClick then only cancels the dialog.
	 */
	protected Callback excCallback;

	/**
	 * An empty or null label hides the left button; a later non-empty label sets the text but
	 * leaves the visibility as it is. The right-button setter below works the same way.
	 */
	public void setLeftBtString(String leftStr) {
		if (TextUtils.isEmpty(leftStr)) {
			leftBtnTv.setVisibility(View.GONE);
		}
		leftBtnTv.setText(leftStr);
	}

	public void setRightBtString(String rightStr) {
		if (TextUtils.isEmpty(rightStr)) {
			rightBtnTv.setVisibility(View.GONE);
		}
		rightBtnTv.setText(rightStr);
	}

	public interface Callback {
		public void excLeft();

		public void excRight();
	}

	/**
	 * String messages are parsed as HTML, and an empty message hides the content view. A title is
	 * shown only when non-empty; otherwise titleTv keeps the visibility set in the layout. A bare
	 * null msg does not compile, because all three constructors accept it.
	 */
	public CancelAndYesDialog(Context context, Callback excCallback,
			String msg, String title) {
		super(context);
		this.excCallback = excCallback;
		// Must run before the findViewById calls, since it sets the content view those ids are
		// looked up in.
		findViews();
		contentTv = (TextView) findViewById(R.id.contentTv);
		titleTv = (TextView) findViewById(R.id.titleTv);
		leftBtnTv = (TextView) findViewById(R.id.leftBtnTv);
		rightBtnTv = (TextView) findViewById(R.id.rightBtnTv);
		leftBtnTv.setOnClickListener(this);
		rightBtnTv.setOnClickListener(this);
		if (TextUtils.isEmpty(msg)) {
			contentTv.setVisibility(View.GONE);
		} else {
			contentTv.setText(Html.fromHtml(msg));
			contentTv.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(title)) {
			titleTv.setText(title);
			titleTv.setVisibility(View.VISIBLE);
		}
	}

	public CancelAndYesDialog(Context context, Callback excCallback,
			Spanned msg, String title) {
		super(context);
		this.excCallback = excCallback;
		findViews();
		contentTv = (TextView) findViewById(R.id.contentTv);
		titleTv = (TextView) findViewById(R.id.titleTv);
		leftBtnTv = (TextView) findViewById(R.id.leftBtnTv);
		rightBtnTv = (TextView) findViewById(R.id.rightBtnTv);
		leftBtnTv.setOnClickListener(this);
		rightBtnTv.setOnClickListener(this);
		if (TextUtils.isEmpty(msg)) {
			contentTv.setVisibility(View.GONE);
		} else {
			contentTv.setText(msg);
			contentTv.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(title)) {
			titleTv.setText(title);
			titleTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same as the Spanned constructor; a SpannableString argument picks this overload as the most
	 * specific match.
	 */
	public CancelAndYesDialog(Context context, Callback excCallback,
			SpannableString msg, String title) {
		super(context);
		this.excCallback = excCallback;
		findViews();
		contentTv = (TextView) findViewById(R.id.contentTv);
		titleTv = (TextView) findViewById(R.id.titleTv);
		leftBtnTv = (TextView) findViewById(R.id.leftBtnTv);
		rightBtnTv = (TextView) findViewById(R.id.rightBtnTv);
		leftBtnTv.setOnClickListener(this);
		rightBtnTv.setOnClickListener(this);
		if (TextUtils.isEmpty(msg)) {
			contentTv.setVisibility(View.GONE);
		} else {
			contentTv.setText(msg);
			contentTv.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(title)) {
			titleTv.setText(title);
			titleTv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void findViews() {
		setContentView(R.layout.layout_base_dialog);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Width is the screen width less 20 dp: for example, a 1080 px screen where dip2px gives
		// 60 yields 1020 px.
		params.width = DisplayUtil.getScreenWidth(context)
				- DisplayUtil.dip2px(context, 20.0F);
		getWindow().setAttributes(params);
		// Back press and outside touch dismiss the dialog without calling either Callback method.
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	@Override
	protected void setEvents() {
	}

	@Override
	protected void initDatas() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtnTv:
			// The callback runs before cancel(), so it sees the dialog still showing.
			if (null != excCallback) {
				excCallback.excLeft();
			}
			cancel();
			break;

		case R.id.rightBtnTv:
			if (null != excCallback) {
				excCallback.excRight();
			}
			cancel();
			break;

		default:
			break;
		}
	}
}
