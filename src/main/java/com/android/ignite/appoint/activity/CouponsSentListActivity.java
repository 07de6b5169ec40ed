/*
 * Lists coupon records fetched from CouponServer. It reloads them each time the activity resumes
 * and on a pull-up gesture. Work moves through baseHandler messages: LOAD runs a background fetch
 * and wraps the outcome in a Result, then fills the shared list on the UI thread and refreshes the
 * adapter. UP_REFRESH_COMPLETE ends the pull gesture. Tapping an enabled row posts SHARE_COUPON,
 * which opens CouponShareActivity with that coupon. The inner adapter reads the same list, and
 * rows with no remains get their own layout and cannot be clicked.
 */
package com.android.ignite.appoint.activity;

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
import com.android.ignite.appoint.bo.CouponSent;
import com.android.ignite.appoint.server.CouponServer;
import com.android.ignite.appoint.view.CouponSentView;
import com.android.ignite.framework.base.BaseListActivity;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.framework.widget.listview.PullToUpdateListView;
import com.android.ignite.framework.widget.listview.RefreshListener;
import com.android.ignite.register.bo.Result;

import java.io.IOException;
import java.util.ArrayList;

public class CouponsSentListActivity extends BaseListActivity {

	/**
	 * Message codes for handleMessage; they share baseHandler with the 1111, 2223 and 3333 codes
	 * sent below, so they must stay distinct from them.
	 */
	public static final int LOAD = 880;
	public static final int SHARE_COUPON = 100;
	public static final int UP_REFRESH_COMPLETE = 95;
	private PullToUpdateListView listView;
	/**
	 * Backing store for the adapter; it is changed only in onPostExecute, on the UI thread.
	 */
	private ArrayList<CouponSent> list = new ArrayList<CouponSent>();
	private View emptyView;
	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_coupon_sent);
		// The adapter starts over an empty list, so no rows show until the first LOAD finishes.
		setListAdapter(new CouponsSentAdapter());
		init();
	}
	@Override
	protected void doResume() {
		super.doResume();
		// Reloading on every resume means coming back from the share screen refetches the remains
		// counts.
		baseHandler.sendEmptyMessage(LOAD);
	}
	protected void init() {
		View cancelView=findViewById(R.id.cancel);
		cancelView.setOnClickListener(this);
		emptyView=findViewById(R.id.empty);
		listView=(PullToUpdateListView) getListView();
		// Pull-up runs the same LOAD path as a resume; pull-down is left empty, so it does
		// nothing.
		listView.setOnRefreshListener(new RefreshListener() {
			
			@Override
			public void onRefreshUp() {
				baseHandler.sendEmptyMessage(LOAD);				
			}
			
			@Override
			public void onRefeshDown() {
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.cancel){
			finish();
		}
	}
	@Override
	protected void handleMessage(Message msg) {
		// The base class sees every message first, including the loading and error codes sent
		// below.
		super.handleMessage(msg);
		int what = msg.what;
		if(what==SHARE_COUPON){
			CouponSent coupon=(CouponSent)msg.obj;		
			double amount=coupon.getAmount();
			String link=coupon.getSharelink();
			Intent intent=new Intent(getBaseContext(),CouponShareActivity.class);
			intent.putExtra("AMOUNT", amount);
			intent.putExtra("LINK", link);
			// EXTRA holds the JSON text from CouponSent.toString, whose keys match those read by
			// the CouponSent(JSONObject) constructor.
			intent.putExtra("EXTRA",coupon.toString());
			startActivity(intent);
		}else if(what==UP_REFRESH_COMPLETE){
			listView.onRefreshUpComplete();
		} else if(what==LOAD){
			new AsyncTask<String, Void, Result>() {
				@Override
				protected void onPreExecute() {
					// start of loading
					baseHandler.sendEmptyMessage(1111);
				}
				@Override
				protected Result doInBackground(String... params) {
					Result result=new Result();
					try {
						// On failure the result holds a message string instead of the list, so
						// onPostExecute must check isSuccess before casting.
						result.setResult(CouponServer.getTradeEnvelopeShared());
					} catch (Exception e) {
						result.setSuccess(false);
						// Network failures get a fixed message; other errors are turned into text
						// from the exception message by TextViewUtil.
						if(e instanceof IOException){
							String message_text=getString(R.string.net_exception);
							result.setResult(message_text);
						}else{
							String message_text=TextViewUtil.getString(CouponsSentListActivity.this, e.getMessage());
							result.setResult(message_text);
						}
						e.printStackTrace();
					}					
					return result;
				}
				@SuppressWarnings("unchecked")
				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					
					// end of loading
					baseHandler.sendEmptyMessage(2223);
					// Sent for both success and failure, so the pull indicator always stops.
					baseHandler.sendEmptyMessage(UP_REFRESH_COMPLETE);
					if(result.isSuccess()){
						ArrayList<CouponSent> coupons=(ArrayList<CouponSent>)result.getResult();
						// A null or empty answer leaves the old rows in place and only shows the
						// empty view. For example, 3 earlier coupons followed by an empty answer
						// keeps the 3 rows visible under the empty view.
						if(coupons!=null && coupons.size()>0){
							list.clear();
							list.addAll(coupons);
							emptyView.setVisibility(View.GONE);
						}else{
							emptyView.setVisibility(View.VISIBLE);
						}
						
						((BaseAdapter)getListAdapter()).notifyDataSetChanged();
					}else{
						String msg_text=(String) result.getResult();
						// show the error message
						baseHandler.obtainMessage(3333, msg_text).sendToTarget();
					}				
				}
			}.execute();	
		}
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The process flag blocks a second tap while one share is pending; it is set before the
		// message is posted.
		if(!isProcess()){
			setProcess(true);
			// Rows are CouponSentView instances (see getView), so the bound coupon can be read
			// straight from the view.
			CouponSent couponSent=((CouponSentView)v).get();
			baseHandler.obtainMessage(SHARE_COUPON, couponSent).sendToTarget();			
		}
	}
	
	class CouponsSentAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public int getItemViewType(int position) {
			// Type 0 for remains <= 0, else 1. For example, remains 0 gives type 0, so the row is
			// disabled and uses coupon_sent1.
			CouponSent couponSent=(CouponSent) getItem(position);
			int remains=couponSent.getRemains();
			if(remains<=0){				
				return 0;
			}
			return 1;
		}
		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position)==1;
		}
		@Override
		public int getViewTypeCount() {
			// Two types let ListView recycle views per type, so a reused convertView already has
			// the right layout.
			return 2;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				int layout=R.layout.coupon_sent1;
				if(getItemViewType(position)==1)
					layout=R.layout.coupon_sent2;
				convertView = mInflater.inflate(layout, parent, false);
			}
			
			// The background is reset on every call, so a recycled view that was once the last row
			// gets its normal background back.
			if (position == (getCount() - 1 ))
				convertView.setBackgroundResource(R.drawable.selector17);
			else
				convertView.setBackgroundResource(R.drawable.selector15);
			
			((CouponSentView) convertView).set((CouponSent)getItem(position));
			
			return convertView;
		}
	
	}
}
