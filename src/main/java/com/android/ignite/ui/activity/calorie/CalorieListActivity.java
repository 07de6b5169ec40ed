/*
 * Shows one day's list of calorie items and lets the user step between days, delete entries and
 * add records, while subclasses supply how a day's items are fetched and how one is deleted. Each
 * user action becomes a message code sent to baseHandler, and handleMessage dispatches on msg.what
 * to run an AsyncTask. That task's background step calls getData, delete or CalorieService, and
 * its result is reported back on the UI thread. The shared date field holds the day being shown as
 * a yyyy-MM-dd string, and every reload and added record uses whichever day it holds. Successful
 * deletes and additions end by sending LOAD again, which rebuilds the adapter.
 */
package com.android.ignite.ui.activity.calorie;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.calorie.CalorieService;
import com.android.ignite.framework.base.BaseListActivity;
import com.android.ignite.model.bo.feed.IItem;
import com.android.ignite.model.bo.feed.IType;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.TextViewUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public abstract class CalorieListActivity extends BaseListActivity {
	protected String hint;
	/**
	 * Starts at today's date string and is changed only through setDate, which LOAD calls with its
	 * message payload.
	 */
	String date=DateUtil.curDateStr();
	/**
	 * Must match the pattern of the strings stored in date, or LEFT and RIGHT fail to parse and
	 * leave the day unchanged.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	public static final String TITLE="TITLE";
	public static final String HINT="HINT";
	/**
	 * Runs on the AsyncTask worker thread, so it may block; an IOException is shown as the
	 * net_exception text and any other exception as its own message.
	 */
	protected abstract ArrayList<IItem> getData(String date);
	protected abstract void delete(IType type);
	private static final int LOAD=101;
	private static final int ADD_WATER=201;
	/**
	 * LEFT and RIGHT are public, unlike the other codes, so code outside this class can post them
	 * to step the day.
	 */
	public static final int LEFT=301;
							   private static final int DELETE=303;
	public static final int RIGHT=401;
	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_food_calorie);
		// The title resource id comes from the launching intent and defaults to R.string.diet when
		// no TITLE extra is given.
		int title=getIntent().getIntExtra(TITLE, R.string.diet);
		hint=getIntent().getStringExtra(HINT);
		
		((TextView)findViewById(R.id.title)).setText(title);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.back_today).setOnClickListener(this);
	}
	@Override
	protected void doResume() {
		super.doResume();
		// Reloads on every resume, so returning from an add screen shows the new entry for the
		// same day.
		this.baseHandler.obtainMessage(LOAD, this.getDate()).sendToTarget();
	}
	protected String getDate() {
		return date;
	}
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Codes are tested in turn and each branch returns, so at most one branch runs per
		// message; other codes are left to the superclass call above.
		if(msg.what==DELETE) {
			final IItem item=(IItem)msg.obj;
			AsyncTask<IItem, Void, Result> task=new  AsyncTask<IItem, Void, Result>(){

				@Override
				protected Result doInBackground(IItem ... params) {
					// Only the catch block calls setSuccess(false); a delete that does not throw
					// counts as success.
					Result result=new Result();
					try {
						delete(params[0]);
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
				    	}else {
				    		result.setResult(TextViewUtil.getString(getBaseContext(), e.getMessage()));
				    	}
						e.printStackTrace();
					}
					
					return result;
				}
				
				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					// hide the loading indicator
					baseHandler.sendEmptyMessage(DIALOG_DISMISS);
					if(result.isSuccess()) {
						baseHandler.obtainMessage(LOAD,getDate()).sendToTarget();
					}else {
						String info=(String)result.getResult();
						// show the error message
						baseHandler.obtainMessage(TOAST,info).sendToTarget();
					}
				}
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// show the loading indicator
					baseHandler.sendEmptyMessage(DIALOG_SHOW);
				}
				
			};
			task.execute(new IItem[]{item});
			return;
		}
		if(msg.what==LEFT) {
			try {
				// Steps one calendar day back; Calendar rolls over months and years, so the first
				// of a month becomes the last day of the previous month. A parse failure is only
				// logged and no reload is sent.
				Date date=sdf.parse(this.getDate());
				Calendar c=Calendar.getInstance();
				c.setTime(date);
				c.add(Calendar.DATE, -1);
				this.setDate(sdf.format(c.getTime()));
				baseHandler.obtainMessage(LOAD, getDate()).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		if(msg.what==RIGHT) {
			try {
				Date date=sdf.parse(this.getDate());
				Calendar c=Calendar.getInstance();
				c.setTime(date);
				// Same as LEFT but one day forward; there is no upper bound, so days after today
				// can be shown.
				c.add(Calendar.DATE, 1);
				this.setDate(sdf.format(c.getTime()));
				baseHandler.obtainMessage(LOAD, getDate()).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		
		if(msg.what==LOAD) {
			// Stores the requested day first, so the task below and its callbacks all read the
			// same date through getDate.
			this.setDate((String)msg.obj);
			AsyncTask<String, Void, Result> task=new  AsyncTask<String, Void, Result>(){

				@Override
				protected Result doInBackground(String ... params) {
					Result result=new Result();
					try {
						result.setResult(getData(params[0]));
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							result.setResult(getString(R.string.net_exception));
				    	}else {
				    		result.setResult(TextViewUtil.getString(getBaseContext(), e.getMessage()));
				    	}
						e.printStackTrace();
					}
					
					return result;
				}
				
				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					baseHandler.sendEmptyMessage(DIALOG_DISMISS);
					if(result.isSuccess()) {
						// baseHandler and the day are passed to the adapter, which hands them to
						// FoodCalorieView rows.
						setListAdapter(new CalorieListAdapter((ArrayList<IItem>)result.getResult(),baseHandler,getDate()));
					}else {
						String info=(String)result.getResult();
						baseHandler.obtainMessage(TOAST,info).sendToTarget();
					}
				}
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					baseHandler.sendEmptyMessage(DIALOG_SHOW);
					View back=CalorieListActivity.this.findViewById(R.id.back_today);
					// back_today is hidden while today is shown and visible otherwise; clicking it
					// posts LOAD with today's date.
					if(DateUtil.curDateStr().equals(CalorieListActivity.this.getDate())){
						back.setVisibility(View.INVISIBLE);
					}else {
						back.setVisibility(View.VISIBLE);
					}
				}
				
			};
			task.execute(new String[]{this.getDate()});
			return;
		}
		
		if(msg.what==ADD_WATER) {
			// Expects an Integer payload; onActivityResult sends the NUMBER extra plus one.
			final int number=(Integer)msg.obj;
			 new AsyncTask<Integer, Void, Result>(){

				@Override
				protected Result doInBackground(Integer ... params) {
					Result result=new Result();
					try {
						// Reads the date field when the background step runs, so the record goes
						// to the day on screen, and the reload below uses the same field.
						CalorieService.addDefaultRecord(params[0],CalorieListActivity.this.date);
					} catch (Exception e) {
						result.setSuccess(false);
						if (e instanceof IOException) {
							// Failures of this task appear as a Toast rather than through message
							// TOAST, and this task never shows the loading indicator.
							result.setResult(getString(R.string.operate_fail,getString(R.string.net_exception)));
				    	}else {
				    		result.setResult(TextViewUtil.getString(getBaseContext(), e.getMessage()));
				    	}
						e.printStackTrace();
					}
					
					return result;
				}
				
				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					if(result.isSuccess()) {
						baseHandler.obtainMessage(LOAD, date).sendToTarget();
					}else {
						String info=(String)result.getResult();
						Toast.makeText(getBaseContext(), info, Toast.LENGTH_LONG).show();
						
					}
				}
				
			}.execute(new Integer[]{number});
			return;
		}
		
	}
	protected void setDate(String date) {
		this.date=date;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled result adds nothing; any other result code is handled by request code.
		if(resultCode==Activity.RESULT_CANCELED) {
			return;
		}
		if(requestCode==1000) {
			// An extra of 2 sends 3, and a missing extra sends 1.
			int number=data.getIntExtra("NUMBER", 0)+1;
			this.baseHandler.obtainMessage(ADD_WATER,number).sendToTarget();
			return;
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id=v.getId();
		switch (id) {
			case R.id.cancel:
				finish();
				break;
			case R.id.back_today:
				this.baseHandler.obtainMessage(LOAD, DateUtil.curDateStr()).sendToTarget();
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		IType itype=(IType)this.getListAdapter().getItem(position);
		int type=itype.getType();
		// food detail and sport items can be deleted
		if(type==3000||type==5000) {
			// The ALERT_DIALOG message carries DELETE in arg1 and, as its object, an array of the
			// prompt text, the clicked item and null.
			String confirm=this.getString(R.string.confirm_delete);
			// ask for confirmation before deleting
			this.baseHandler.obtainMessage(ALERT_DIALOG, DELETE, -1, new Object[]{confirm,this.getListAdapter().getItem(position),null}).sendToTarget();
		}
	}
	
}
