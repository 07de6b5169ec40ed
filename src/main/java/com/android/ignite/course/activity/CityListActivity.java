/*
 * A city picker shown as a window pinned near the top of the screen: it downloads the active-city
 * list into `list` and shows it through CityAdapter, and it offers a GPS row for the located city.
 * Choosing a city from the list or from the GPS row goes through selectCity, which stores it in
 * Session, sets RESULT_OK and finishes. Location is requested over LocalBroadcastManager: onClick
 * sends "START_GPS" with ACTION "LOCATION_CITY", and the receiver registered in init listens for
 * "LOCATION_CITY" replies to fill the GPS row. onDestroy unregisters that receiver. When the GPS
 * provider is off, a message goes to the base class handler, and handleMessage opens the system
 * location settings when a message whose what equals GPS_SETTING arrives.
 */
package com.android.ignite.course.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.baidu.bo.GPSInfo;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.course.bo.City;
import com.android.ignite.course.bo.CityEntity;
import com.android.ignite.framework.base.BaseListActivity;
import com.android.ignite.framework.util.PrefUtils;
import com.android.ignite.util.DisplayUtil;
import com.android.ignite.util.Session;
import com.android.ignite.util.log.LogManager;
import com.google.gson.Gson;

import java.util.ArrayList;

public class CityListActivity extends BaseListActivity {
	public static final int REQUEST_CODE = 1523;
	/**
	 * Filled only by downloadCity; read by CityAdapter and, by position, by onListItemClick.
	 */
	private ArrayList<City> list = new ArrayList<City>();
	/**
	 * Set from the provider check in init, and set to true when a location broadcast carries a
	 * non-empty city name.
	 */
	private boolean isGPSAvailable;
	private TextView gpsCityView;

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_city);
		init();
		downloadCity();
		Window w = getWindow();
		WindowManager.LayoutParams wmlp = w.getAttributes();
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Example: 48dp at a density of 3 gives 144 px, so the window's top edge sits 144 px below
		// the screen's top.
		int height = DisplayUtil.dip2px(this, 48);
		// The caller supplies the window height; without the HEIGHT extra it is 0.
		wmlp.height = getIntent().getIntExtra("HEIGHT", 0);
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		wmlp.y = height;
		w.setAttributes(wmlp);
		// Clearing the dim flag leaves the screen behind this window undimmed.
		w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	private void init() {
		findViewById(R.id.gps_city).setOnClickListener(this);
		gpsCityView = (TextView) findViewById(R.id.gps_city);
		isGPSAvailable = isGPSAvailable();
		// If Session already holds a located city, it is shown right away; otherwise the row keeps
		// its layout text until a broadcast fills it.
		City city = (City) Session.getCurrentLocationCity();
		if (city != null) {
			gpsCityView.setText(city.getName());
		}
		setListAdapter(new CityAdapter());
		// This registration is paired with the unregister call in onDestroy.
		IntentFilter intentFilter = new IntentFilter("LOCATION_CITY");
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String city = intent.getStringExtra("LOCATION_CITY");
			if (TextUtils.isEmpty(city) == false) {
				isGPSAvailable = true;
				gpsCityView.setText(city);
				gpsCityView.setOnClickListener(CityListActivity.this);
			}		
	  }
	};
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	private void gpsSettingAlert() {
		// Sends message code 4443 with GPS_SETTING as arg1 and six strings (content, two nulls,
		// yes, no, title) for the base class to handle.
		baseHandler.obtainMessage(
				4443, GPS_SETTING, 0, new Object[] {
						getString(R.string.enable_gps_content), null,
						null, getString(R.string.enable_gps_yes),getString(R.string.enable_gps_no),getString(R.string.enable_gps_title) }).sendToTarget();
	}
	
	/**
	 * Any exception while querying the location service, such as a missing manager, is reported as
	 * GPS being off.
	 */
	private boolean isGPSAvailable() {
		boolean status = false;
		try {			
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			status = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
			status = false;
		}
		return status;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.discard:
			doFinish();
			break;
		// With no located city and GPS on, a location request is broadcast. With GPS off, the
		// settings alert is shown. With a known city, it is selected directly.
		case R.id.gps_city:
			City city = (City) Session.getCurrentLocationCity();
			if (city == null) {
				if (isGPSAvailable()) {
					gpsCityView.setText(R.string.capture_gps);
					// Removing the listener stops repeat requests while locating; the receiver
					// attaches it again only when a city name arrives.
					gpsCityView.setOnClickListener(null);
					Intent intent = new Intent("START_GPS");
		            intent.putExtra("ACTION", "LOCATION_CITY");
		            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		            broadcastManager.sendBroadcast(intent);
				} else {
					gpsSettingAlert();
				}
			} else {
				selectCity(city);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes through doFinish and consumes nothing further; no result is set, so the
		// caller gets Android's default canceled result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doFinish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void doFinish() {
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every finish, including the ones from selectCity and the back key, plays dialog_exit as
		// the exit animation.
		overridePendingTransition(-1, R.anim.dialog_exit);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		City city = list.get(position);
		selectCity(city);
	}

	private void selectCity(City city) {
		// The chosen city is marked active before it goes into Session, so later readers of the
		// session see it as active.
		city.is_active = true;
		Session.setCurrentSelectCity(city);
		// 选择城市后，将Session中的GPS信息存储到本地
		GPSInfo gpsInfo = Session.getGpsInfo();
		if (gpsInfo != null) {
			// GPS info is saved under "GPS_INFO" only when Session has some; a null value leaves
			// the saved preference unchanged.
			PrefUtils.saveToPrefs(getApplicationContext(), "GPS_INFO", gpsInfo.toString());
		}
		// RESULT_OK is set only on this path, so the caller can tell a real choice from a back or
		// discard.
		setResult(Activity.RESULT_OK);
		finish();
	}

	class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the live list, so cities appended by downloadCity appear once
			// notifyDataSetChanged is called.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			City city = (City) getItem(position);
			// Inflates a row only when there is no recycled view to reuse.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.city_item, parent, false);
			}
			TextView cityView = (TextView) convertView.findViewById(R.id.city);
			cityView.setText(city.getName());
			return convertView;
		}

	}

	private void downloadCity() {
		// The progress dialog is dismissed on both success and failure.
		showDialog();
		MyAsyncHttpClient.get("trade/area/active_city", new BaseAHRHandler() {

			@Override
			public void onSuccess(String content) {
				try {
					// Dismissing first keeps the dialog from staying open when the parsing below
					// throws.
					dismissDialog();
					Gson gson = IgniteApplication.getGson();
					CityEntity bean = gson.fromJson(content, CityEntity.class);
					// Appends rather than replaces, so calling this again would repeat cities; it
					// is only called from doCreate.
					list.addAll(bean.data);
					((BaseAdapter) getListAdapter()).notifyDataSetChanged();
				} catch (Exception e) {
					LogManager.LogShow(e);
				}
			}


			@Override
			public void onFailure(int statusCode) {
				super.onFailure(statusCode);
				dismissDialog();
			}

		});
	}
	
	private static final int GPS_SETTING = 1370;
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == GPS_SETTING) {
			String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
			Intent intent = new Intent(action);
			startActivity(intent);
		}
	}

}
