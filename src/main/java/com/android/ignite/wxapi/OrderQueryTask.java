/*
 * Background task started by WXPayEntryActivity after a failed or cancelled payment. It parses the
 * activity's extData as JSON and passes order_id to AppointApi.cancelAppoint; optInt gives 0 when
 * the key is absent. Any exception, including null or unparseable extData, marks the Result
 * unsuccessful. Nothing in this class reads the result afterwards.
 */
package com.android.ignite.wxapi;

import android.os.AsyncTask;

import com.android.ignite.api.AppointApi;
import com.android.ignite.model.bo.register.Result;

import org.json.JSONObject;

class OrderQueryTask extends AsyncTask<Void, Void, Result>{

	final WXPayEntryActivity activity;
	
	OrderQueryTask(WXPayEntryActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Result doInBackground(Void... params) {
		return queryOrder(params);
	}
	
	protected Result queryOrder(Void ...params){
		Result result = new Result();
		try {
			JSONObject json = new JSONObject(activity.extData);
			int orderId = json.optInt("order_id");
			AppointApi.cancelAppoint(orderId);
		} catch (Exception e) {
			result.setSuccess(false);
		}
		return result;	
	}
}
