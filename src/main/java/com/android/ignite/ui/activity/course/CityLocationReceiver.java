/*
 * Listens for the LOCATION_CITY local broadcast for a CityListActivity. When the city-name extra
 * is non-empty, it shows that name, marks GPS available and restores the label's click listener.
 */
package com.android.ignite.ui.activity.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class CityLocationReceiver extends BroadcastReceiver {
	final CityListActivity activity;

	CityLocationReceiver(CityListActivity paramCityListActivity) {
		activity = paramCityListActivity;
	}

	public void onReceive(Context paramContext, Intent paramIntent) {
		String str = paramIntent.getStringExtra("LOCATION_CITY");
		if (!TextUtils.isEmpty(str)) {
			activity.isGPSAvailable = true;
			activity.gpsCityView.setText(str);
			activity.gpsCityView.setOnClickListener(activity);
		}
	}
}
