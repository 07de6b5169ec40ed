/*
 * Shows the coupons the user has received in a list whose rows cannot be tapped. doCreate sets the
 * adapter, wires the title, empty view and cancel button, then posts LOAD to baseHandler. The LOAD
 * case runs an AsyncTask that fetches coupons off the main thread and wraps either the list or an
 * error string in a Result. On the main thread, onPostExecute then either refills the shared list
 * and refreshes the adapter, or posts a TOAST message with the error text. The adapter reads that
 * same list field, and only onPostExecute changes its contents, on the UI thread.
 */
package com.android.ignite.ui.activity.appoint;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.api.CouponApi;
import com.android.ignite.framework.base.BaseListActivity;
import com.android.ignite.model.bo.appoint.Coupon;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.ui.view.appoint.CouponReceiveView;
import com.android.ignite.utils.TextViewUtil;

import java.io.IOException;
import java.util.ArrayList;

public class CouponsReceiveListActivity extends BaseListActivity {

	/**
	 * Assigned in init; made visible when a successful fetch returns null or no items, and hidden
	 * when it returns at least one.
	 */
	View empty;
	public static final int LOAD = 880;

	/**
	 * The adapter's backing store. It is refilled in place rather than reassigned, so the adapter
	 * keeps reading the same object.
	 */
	ArrayList<Coupon> list = new ArrayList<Coupon>();

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_coupon_receive);
		setListAdapter(new CouponsReceiveAdapter());
		// init must run before any LOAD result arrives, because onPostExecute dereferences empty,
		// which only init assigns.
		init();

		// The fetch runs once per creation of the activity; nothing else in this class posts LOAD
		// again.
		baseHandler.sendEmptyMessage(LOAD);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case LOAD:
			new AsyncTask<String, Void, Result>() {
				@Override
				protected void onPreExecute() {
					// show progress
					baseHandler.sendEmptyMessage(DIALOG_SHOW);
				}

				@Override
				protected Result doInBackground(String... params) {
					Result response = new Result();
					try {
						// Only the failure path calls setSuccess, so a successful fetch depends on
						// the state a new Result starts in.
						response.setResult(CouponApi.getCoupons());
					} catch (Exception e) {
						response.setSuccess(false);
						// An IOException gets the generic network text. Any other exception's
						// message goes through TextViewUtil for a localized string.
						if (e instanceof IOException) {
							response.setResult(getString(R.string.net_exception));
						} else {
							response.setResult(TextViewUtil
									.getString(
											CouponsReceiveListActivity.this,
											e.getMessage()));
						}
						e.printStackTrace();
					}
					return response;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					// hide progress
					baseHandler.sendEmptyMessage(DIALOG_DISMISS);
					if (result.isSuccess()) {
						@SuppressWarnings("unchecked")
						ArrayList<Coupon> list2 = (ArrayList<Coupon>) result
								.getResult();
						// A successful but null or empty result does not clear the list. If an
						// earlier load showed 3 coupons and this one returns 0, those 3 rows stay
						// bound while the empty view is shown.
						if (list2 != null && list2.size() > 0) {
							list.clear();
							list.addAll(list2);
							empty.setVisibility(View.GONE);
						} else {
							empty.setVisibility(View.VISIBLE);
						}
						((BaseAdapter) getListAdapter()).notifyDataSetChanged();
					} else {
						// On failure, doInBackground stored a String in the result, so this cast
						// matches that path.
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

	protected void init() {
		((TextView) findViewById(R.id.title)).setText(R.string.recevie_packet);
		empty = findViewById(R.id.empty);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		}
	}

	class CouponsReceiveAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Returning false for every position keeps rows from being clicked or selected.
			return false;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// There is only one view type, so any recycled convertView was inflated from
			// coupon_receive and can be rebound directly.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.coupon_receive, parent, false);
			}
			// This cast assumes the root of coupon_receive is a CouponReceiveView.
			CouponReceiveView couponReceiveView = (CouponReceiveView) view;
			couponReceiveView.set((Coupon) getItem(position));
			return view;
		}

	}
}
