/*
 * Shows the account's balance and cash card log as a paged list built on BaseRefreshListActivity.
 * getData fetches one page with a signed request and, on the first page only, puts the balance
 * before the log entries. The inner Adapter renders position 0 as the balance row and every later
 * position as a log row.
 */
package com.android.ignite.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseRefreshListActivity;
import com.android.ignite.framework.http.ApiClient;
import com.android.ignite.model.entity.RechargeListEntity;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.ViewFinder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AccountDetailActivity extends BaseRefreshListActivity {

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_user_list);
		((TextView) findView(R.id.title)).setText(R.string.account_detail);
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
	public BaseAdapter getAdapter() {
		return new AccountDetailActivity.Adapter();
	}

	@Override
	public ArrayList getData(PageParams pageParams) {
		int size = page_size;
		// The page index serves as the cursor; zero leaves out the cursor parameter and marks the
		// first page.
		int since_id = pageParams.pageIndex;
		String url = ApiUrls.getCashcardLogsUrl();
		HashMap params = new HashMap();
		if (since_id > 0) params.put("cursor", "" + since_id);
		if (size > 0) params.put("count", "" + size);
		JSONObject result = (JSONObject) ApiClient.getSigned(url, params).getResult();
		RechargeListEntity response = gson.fromJson(result.toString(), RechargeListEntity.class);
		ArrayList logs = new ArrayList();
		// the first page starts with the account balance
		if (since_id == 0) logs.add(response.data.spare_money);
		logs.addAll(response.data.logs.data);
		return logs;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.cancel) {
			finish();
		}
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types keep recycled rows apart, so a reused view passed in always has the
			// layout of its position's type.
			return position == 0 ? 0 : 1;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}


		@Override
		public boolean isEnabled(int position) {
			// No row is clickable.
			return false;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			Object item = getItem(position);
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) AccountDetailActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (getItemViewType(position) == 0) {
					view = inflater.inflate(R.layout.adapter_account_total, viewGroup, false);
				} else {
					view = inflater.inflate(R.layout.adapter_account_log, viewGroup, false);
				}
			}
			if (getItemViewType(position) == 0) {
				TextView total_view = (TextView) ViewFinder.findViewCached(view, R.id.total);
				// Formats with grouping and two decimals, then strips an all-zero fraction:
				// "1234.5" gives "1,234.50", while "1234" gives "1,234.00" and then "1,234".
				String total = String.format("%,.2f", Float.parseFloat(item.toString())).replaceAll("\\.0+$", "");
				total_view.setText(total);
			} else {
				TextView rechargeDesc = (TextView) ViewFinder.findViewCached(view, R.id.recharge_desc);
				TextView rechargeDate = (TextView) ViewFinder.findViewCached(view, R.id.recharge_date);
				TextView rechargeView = (TextView) ViewFinder.findViewCached(view, R.id.recharge);
				rechargeDesc.setText(((RechargeListEntity.Log) item).type_txt);
				// Keeps only the text before the first space of the created time.
				rechargeDate.setText(((RechargeListEntity.Log) item).created_time.replaceAll(" .+$", ""));

				// The amount's all-zero fraction is dropped, so "50.00" shows as 50 inside the rmb
				// string.
				rechargeView.setText(getString(R.string.rmb_argument, ((RechargeListEntity.Log) item).amount.replaceAll("\\.0+$", "")));

				// The last row gets a different underline drawable from the rest.
				if (position == getCount() - 1) {
					view.setBackgroundResource(R.drawable.underline_message_item);
				} else {
					view.setBackgroundResource(R.drawable.under_line5);
				}
			}

			return view;
		}
	}
}
