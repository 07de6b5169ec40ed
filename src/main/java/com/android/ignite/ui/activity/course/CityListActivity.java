/*
 * Shows the active cities fetched from the server in a window placed 48dp below the top of the
 * screen, and lets the user pick one from the list or from the located-city label above it.
 * doCreate sets the layout. init then wires the label and a local receiver for LOCATION_CITY, and
 * downloadCity fills the shared list that CityAdapter renders. Picking a city stores it in
 * UserSession, returns RESULT_OK and closes the screen. The receiver is unregistered in onDestroy.
 */
package com.android.ignite.ui.activity.course;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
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
import com.android.ignite.framework.base.BaseListActivity;
import com.android.ignite.model.bo.baidu.GPSInfo;
import com.android.ignite.model.bo.course.City;
import com.android.ignite.model.bo.course.CityEntity;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.PrefUtils;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.log.ErrorLogger;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import java.util.ArrayList;

public class CityListActivity extends BaseListActivity {
	TextView gpsCityView;
	boolean isGPSAvailable;
	private static final int GPS_SETTING = 1370;
	/**
	 * Shared by downloadCity, CityAdapter and onListItemClick, and list positions index straight
	 * into it.
	 */
	ArrayList<City> list = new ArrayList<City>();
	public final static int REQUEST_CODE = 1523;

	/**
	 * Registered in init and unregistered in onDestroy.
	 */
	private BroadcastReceiver mMessageReceiver = new CityLocationReceiver(this);

	private void doFinish() {
		finish();
	}

	/**
	 * Both callbacks dismiss the progress dialog. Results are appended rather than replacing the
	 * list, so it holds a single copy only because this runs once, from doCreate. A parse error is
	 * only logged.
	 */
	private void downloadCity() {
		showDialog();
		SignedHttpClient.requestGet("trade/area/active_city", new JsonResponseHandler() {
			public void onFailure(int paramInt) {
				super.onFailure(paramInt);
				dismissDialog();
			}

			public void onSuccess(String jsonString) {
				try {
					dismissDialog();

					CityEntity entity = IgniteApplication.getGson().fromJson(jsonString, CityEntity.class);
					
					list.addAll(entity.data);
					((BaseAdapter) getListAdapter()).notifyDataSetChanged();
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
		});
	}

	private void gpsSettingAlert() {
		// arg1 carries GPS_SETTING, which handleMessage matches to open the system location
		// settings.
		baseHandler.obtainMessage(ALERT_DIALOG, GPS_SETTING, 0, new Object[] { getString(R.string.enable_gps_content), null, null,
				getString(R.string.enable_gps_yes), getString(R.string.enable_gps_no), getString(R.string.enable_gps_title) }).sendToTarget();
	}

	/**
	 * The receiver is registered here, before onClick can send START_GPS, so the reply has a
	 * listener.
	 */
	private void init() {
		findViewById(R.id.gps_city).setOnClickListener(this);
		gpsCityView = (TextView) findViewById(R.id.gps_city);
		isGPSAvailable = isGPSAvailable();
		City city = UserSession.getLocatedCity();
		if (city != null) {
			gpsCityView.setText(city.getName());
		}
		setListAdapter(new CityAdapter());

		IntentFilter filter = new IntentFilter("LOCATION_CITY");
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Any exception from the location service yields false.
	 */
	private boolean isGPSAvailable() {
		boolean flag = false;
		try {
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			flag = locationManager.isProviderEnabled("gps");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;
	}

	protected void doCreate(Bundle paramBundle) {
		setContentView(R.layout.activity_city);
		init();
		downloadCity();

		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();

		// drop down below the 48dp title bar
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		int top = DensityUtils.dpToPx(this, 48.0F);
		// The height comes from the caller's HEIGHT extra, and is 0 if that extra is absent.
		lp.height = getIntent().getIntExtra("HEIGHT", 0);
		lp.gravity=Gravity.LEFT|Gravity.TOP;
		lp.y = top;
		win.setAttributes(lp);
		win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * Every close passes through here, so the dialog_exit animation always plays, with -1 as the
	 * enter animation.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(-1, R.anim.dialog_exit);
	}

	protected void handleMessage(Message paramMessage) {
		super.handleMessage(paramMessage);
		switch (paramMessage.what) {
		case GPS_SETTING:
			startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
		}
	}

	/**
	 * For the located-city label: if a city is already located, it is selected at once. Otherwise,
	 * if GPS is on, the label shows a capturing message and stops taking clicks so only one
	 * request goes out, and a START_GPS broadcast asks for a reply with action LOCATION_CITY. With
	 * GPS off, the settings alert is shown instead.
	 */
	public void onClick(View paramView) {
		super.onClick(paramView);
		int id = paramView.getId();
		if (id == R.id.discard) {
			doFinish();
		}
		else if (id == R.id.gps_city) {
			City city = UserSession.getLocatedCity();
			if (city == null) {
				if (isGPSAvailable()) {
					gpsCityView.setText(R.string.capture_gps);
					gpsCityView.setOnClickListener(null);
					Intent locationService = new Intent("START_GPS");
					locationService.putExtra("ACTION", "LOCATION_CITY");
					LocalBroadcastManager.getInstance(this).sendBroadcast(locationService);
				} else {
					gpsSettingAlert();
				}
			} else {
				selectCity(city);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Key code 4 is the back key. It closes through doFinish and returns false instead of passing
	 * the event on.
	 */
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		if (paramInt == 4){
			doFinish();
			return false;
		}
		else
			return super.onKeyDown(paramInt, paramKeyEvent);
	}

	protected void onListItemClick(ListView paramListView, View paramView, int paramInt, long paramLong) {
		super.onListItemClick(paramListView, paramView, paramInt, paramLong);
		City city = list.get(paramInt);
		selectCity(city);
	}

	/**
	 * Marks the city active and makes it the current city. When the session has GPS info, its
	 * string form is saved under GPS_INFO. It then returns RESULT_OK to the caller and closes.
	 */
	private void selectCity(City city) {
		city.is_active = true;
		UserSession.setCurrentCity(city);
		GPSInfo gpsInfo = UserSession.getGpsInfo();
		if (gpsInfo != null) {
			PrefUtils.saveToPrefs(getApplicationContext(), "GPS_INFO", gpsInfo.toString());
		}
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Renders list by position, reusing convertView when one is given and inflating city_item
	 * otherwise. Each row shows only the city name.
	 */
	class CityAdapter extends BaseAdapter {
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			City city = (City) getItem(position);
			View view = convertView;
			if (view == null) {
				view = (( LayoutInflater) parent.getContext().getSystemService( 
			 Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.city_item, parent, false);
			}
			TextView cityTv = (TextView) view.findViewById(R.id.city);
			cityTv.setText(city.getName());
			return view;
		}
	}
}
