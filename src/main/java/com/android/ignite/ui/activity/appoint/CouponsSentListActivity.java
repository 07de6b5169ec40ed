/*
 * Lists the coupons the user has sent and lets them open a share screen for coupons that still
 * have remains left. The list reloads on every resume and on a pull-up refresh. The LOAD case runs
 * an AsyncTask that calls CouponApi.getSentCoupons. Afterwards it ends the refresh indicator and
 * either updates the list and empty view or posts the error as a TOAST. Tapping an enabled row,
 * guarded by the isProcess flag, posts SHARE_COUPON, which starts CouponShareActivity with the
 * coupon's amount, link and toString text as extras. The adapter picks one of two layouts by
 * whether remains is positive, and only those rows are enabled.
 */
package com.android.ignite.ui.activity.appoint;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.ignite.R;
import com.android.ignite.api.CouponApi;
import com.android.ignite.framework.base.BaseListActivity;
import com.android.ignite.framework.widget.listview.RefreshListener;
import com.android.ignite.framework.widget.listview.PullToUpdateListView;
import com.android.ignite.model.bo.appoint.CouponSent;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.ui.view.appoint.CouponSentView;
import com.android.ignite.utils.TextViewUtil;

import java.io.IOException;
import java.util.ArrayList;

public class CouponsSentListActivity extends BaseListActivity {

	public static final int LOAD = 880;
	public static final int SHARE_COUPON = 100;
	public static final int UP_REFRESH_COMPLETE = 95;

	ArrayList<CouponSent> list = new ArrayList<CouponSent>();
	View emptyView;

	private PullToUpdateListView listView;

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_coupon_sent);
		setListAdapter(new CouponsSentAdapter());
		init();
	}

	@Override
	protected void doResume() {
		super.doResume();
		// Posting LOAD here rather than in doCreate refetches the list each time the activity
		// returns to the foreground, for example after CouponShareActivity closes.
		baseHandler.sendEmptyMessage(LOAD);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case UP_REFRESH_COMPLETE:
			// Stops the pull-to-refresh indicator. onPostExecute posts this after every load,
			// including loads started from doResume and failed ones.
			listView.completeRefresh();
			break;
		case SHARE_COUPON:
			CouponSent couponSent = (CouponSent) msg.obj;
			double amount = couponSent.getAmount();
			String link = couponSent.getSharelink();
			Intent intent = new Intent(getBaseContext(),
					CouponShareActivity.class);
			// CouponShareActivity must read these extras under the same keys: "AMOUNT" as a
			// double, and "LINK" and "EXTRA" as strings.
			intent.putExtra("AMOUNT", amount);
			intent.putExtra("LINK", link);
			intent.putExtra("EXTRA", couponSent.toString());
			startActivity(intent);
			break;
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
						response.setResult(CouponApi.getSentCoupons());
					} catch (Exception e) {
						response.setSuccess(false);
						if (e instanceof IOException) {
							response.setResult(getString(R.string.net_exception));
						} else {
							response.setResult(TextViewUtil
									.getString(
											CouponsSentListActivity.this,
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
					baseHandler.sendEmptyMessage(UP_REFRESH_COMPLETE);
					if (result.isSuccess()) {
						@SuppressWarnings("unchecked")
						ArrayList<CouponSent> list2 = (ArrayList<CouponSent>) result
								.getResult();
						// As with any successful load, a null or empty result keeps the previous
						// rows and only shows emptyView.
						if (list2 != null && list2.size() > 0) {
							list.clear();
							list.addAll(list2);
							emptyView.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.VISIBLE);
						}
						((BaseAdapter) getListAdapter()).notifyDataSetChanged();
					} else {
						// On failure, doInBackground stored the error text as a String, so this
						// cast matches that path.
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
		findViewById(R.id.cancel).setOnClickListener(this);
		emptyView = findViewById(R.id.empty);

		listView = (PullToUpdateListView) getListView();
		listView.setOnRefreshListener(new RefreshListener() {
			// Pulling down does nothing. Only a pull-up triggers a reload.
			@Override
			public void onRefeshDown() {
			}

			@Override
			public void onRefreshUp() {
				baseHandler.sendEmptyMessage(LOAD);
			}
		});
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

	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		super.onListItemClick(list, view, position, id);

		// When the process flag is already set, the tap is ignored, so repeated taps cannot start
		// several share screens.
		if (!isProcess()) {
			setProcess(true);
			// The row view is a CouponSentView that carries the CouponSent bound to it in getView.
			CouponSent bo = ((CouponSentView) view).get();
			baseHandler.obtainMessage(SHARE_COUPON, bo).sendToTarget();
		}
	}

	class CouponsSentAdapter extends BaseAdapter {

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
			// Rows are enabled exactly when remains is above zero, so only those rows reach
			// onListItemClick.
			return getItemViewType(position) == 1;
		}

		@Override
		public int getItemViewType(int position) {
			CouponSent bo = (CouponSent) getItem(position);
			// For example, remains of 0 or -2 gives type 0 (coupon_sent1, disabled), and remains
			// of 3 gives type 1 (coupon_sent2, enabled).
			return bo.getRemains() <= 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			// Declaring two types makes the ListView hand back only a convertView of the same
			// type, so a recycled view always matches the layout chosen below.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				int res = R.layout.coupon_sent1;
				if (getItemViewType(position) == 1) {
					res = R.layout.coupon_sent2;
				}
				view = inflater.inflate(res, parent, false);
			}
			// The background is set on every bind because a recycled view may come from another
			// position. The last row gets selector17 and every other row gets selector15.
			if (position == getCount() - 1) {
				view.setBackgroundResource(R.drawable.selector17);
			} else {
				view.setBackgroundResource(R.drawable.selector15);
			}
			CouponSentView couponSentView = (CouponSentView) view;
			couponSentView.set((CouponSent) getItem(position));
			return view;
		}
	}
}
