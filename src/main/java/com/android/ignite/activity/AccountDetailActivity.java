/*
 * Shows the cash card account history as a paged list. getData fetches one page of logs, using the
 * list position as the cursor, and puts the account balance in front of the first page. The inner
 * Adapter reads the shared list that the base class fills from getData. It draws row 0 as the
 * balance and every later row as a RechargeListEntity.Log.
 */
package com.android.ignite.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.entity.RechargeListEntity;
import com.android.ignite.framework.base.PullListActivity;
import com.android.ignite.framework.net.HttpClientUtil;
import com.android.ignite.goebl.david.Response;
import com.android.ignite.util.URLConfig;
import com.android.ignite.util.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AccountDetailActivity extends PullListActivity{

	
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.cancel) {
			finish();
		}
	}

	@Override
	protected void setLayout() {
		// The title is set right after the content view, because the lookup needs the inflated
		// layout.
		setContentView(R.layout.activity_user_list);
		((TextView)findView(R.id.title)).setText(R.string.account_detail);
	}

	@Override
	protected void findViews() {

	}

	
	@Override
	protected void setEvents() {
		findView(R.id.cancel).setOnClickListener(this);
	}
	@Override
	protected void initDatas() {

	}
	

	@Override
	public ArrayList getData(Item item) throws Exception {
		int count = page_size;
		int cursor = item.position;
		
		String url = URLConfig.getCashcardLogs();

		HashMap<String, Object> param = new HashMap<String, Object>();
		// A zero cursor, which means the first page, is left out of the request. The same zero
		// case adds the balance row below.
		if (cursor > 0) {
			param.put("cursor", "" + cursor);
		}

		if (count > 0) {
			param.put("count", "" + count);
		}

		Response<JSONObject> response = HttpClientUtil.get(url, param);
		JSONObject dataJsonObject = response.getBody();
		// Uses the gson instance from the base class. A null body or a missing data or logs field
		// throws here, and the error passes to the caller through the throws clause.
		RechargeListEntity result = gson.fromJson(dataJsonObject.toString(),
				RechargeListEntity.class);
		// A raw list, because it holds the balance value and Log objects side by side.
		ArrayList logs = new ArrayList();
		// the first page starts with the account balance, shown as the header row
		if(cursor==0){
			logs.add(result.data.spare_money);
		}
		logs.addAll(result.data.logs.data);
		return logs;

	}
	@Override
	public BaseAdapter getAdapter() {
		return new Adapter();
	}
	
	class Adapter extends BaseAdapter{
		@Override
		public int getViewTypeCount() {
			// Two view types keep recycled rows apart, so a balance layout is never reused for a
			// log row or the other way round.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// This works only while the balance stays at position 0 of the list, which happens
			// when the first page is loaded first.
			return position==0?0:1;
		}
		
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
			// Every row is disabled, so none can be clicked or selected.
			return false;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			RechargeListEntity.Log log = null;
			Object obj = getItem(position);
			String total = null;
			
			// A new view is inflated only when nothing is recycled. Thanks to the view types, a
			// recycled view already has the matching layout.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if(getItemViewType(position)==0){
					convertView = mInflater.inflate(R.layout.adapter_account_total, parent,false);
				}else{
					convertView = mInflater.inflate(R.layout.adapter_account_log,parent,false);
				}
			}
			
			if(getItemViewType(position)==0){
				TextView totalView = ViewHolder.get(convertView, R.id.total);
				// Formats with grouping and two decimals, then drops an all-zero fraction. 1200.0
				// becomes "1,200.00" and then "1,200", while 1234.5 stays "1,234.50".
				total = String.format("%,.2f",Float.parseFloat(obj.toString())).replaceAll("\\.0+$", "");
				totalView.setText(total);
			}else{
				TextView descView = ViewHolder.get(convertView, R.id.recharge_desc);
				TextView dateView = ViewHolder.get(convertView, R.id.recharge_date);
				TextView ammountView = ViewHolder.get(convertView, R.id.recharge);
				
				log = (RechargeListEntity.Log) obj;
				descView.setText(log.type_txt);
				// Everything from the first space on is dropped, so a value holding a date and a
				// time keeps only the date part.
				dateView.setText(log.created_time.replaceAll(" .+$",""));
				
				// Same zero trim as the balance: "50.00" becomes "50", while "50.50" is left as it
				// is.
				String amount = getString(R.string.rmb_argument,log.amount.replaceAll("\\.0+$", ""));
				ammountView.setText(amount);
				
				// The last row gets its own background, and every other log row gets the regular
				// underline.
				if(position==getCount()-1){
					convertView.setBackgroundResource(R.drawable.underline_message_item);
				}else{
					convertView.setBackgroundResource(R.drawable.under_line5);
				}
			}
			
			return convertView;
		}
		
	}
}
