/*
 * Shows eight notification toggles and keeps each setting in the notification SharedPreferences
 * file, in the string fields rep through night, and in the params map sent to the server. Values
 * are "1" or "0", and a toggle shows checked when its value is not "1", so checked means 0.
 * initDatas renders the stored values and also asks the server for its settings, and
 * checkPushSetting renders whichever set it is given. Toggle listeners record changes, which
 * onDestroy commits locally and posts to message/message/set_settings.
 */
package com.android.ignite.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.ignite.R;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.BaseActivity;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.util.NetworkStatues;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationInfoActivity extends BaseActivity {

	ToggleButton tb_reply, tb_fav, tb_chat, tb_fans, tb_appoint, tb_calorie,
			tb_system, tb_night_quiet;

	/**
	 * Opened in initDatas; the editor gathers every toggle change and is committed only in
	 * onDestroy.
	 */
	SharedPreferences mySharedPreferences;
	SharedPreferences.Editor editor;

	Intent intent;

	/**
	 * Latest known value of each setting as a "1"/"0" string, from preferences or from the server,
	 * rendered by checkPushSetting.
	 */
	String rep;
	String fav;
	String chat;
	String fans;
	String appoint;
	String calorie;
	String system;
	String night;

	/**
	 * Filled by the toggle listeners with int 0 or 1 per setting key; onDestroy posts whatever it
	 * holds, even when no listener fired.
	 */
	HashMap<String, Object> params = new HashMap<String, Object>();

	Boolean flag = true;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel) {
			finish();
		}
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.notification_info);
	}

	@Override
	protected void findViews() {
		findView(R.id.cancel).setOnClickListener(this);

		tb_reply = (ToggleButton) findView(R.id.tb_reply);
		tb_fav = (ToggleButton) findView(R.id.tb_fav);
		tb_chat = (ToggleButton) findView(R.id.tb_chat);
		tb_fans = (ToggleButton) findView(R.id.tb_fans);
		tb_appoint = (ToggleButton) findView(R.id.tb_appoint);
		tb_calorie = (ToggleButton) findView(R.id.tb_calorie);
		tb_system = (ToggleButton) findView(R.id.tb_system);
		tb_night_quiet = (ToggleButton) findView(R.id.tb_night);
	}

	@Override
	protected void setEvents() {
		setOnCheck(tb_reply);
		setOnCheck(tb_fav);
		setOnCheck(tb_chat);
		setOnCheck(tb_fans);
		setOnCheck(tb_appoint);
		setOnCheck(tb_calorie);
		setOnCheck(tb_system);
		setOnCheck(tb_night_quiet);
	}

	@Override
	protected void initDatas() {
		// 本地滑块状态
		mySharedPreferences = getSharedPreferences("notification", 0);
		editor = mySharedPreferences.edit();

		TextView noti = (TextView) findView(R.id.setting_title);
		noti.setText(getString(R.string.notification));
		
		// 获取推送设置
		getPushSetting();

		// 获取滑块状态
		SharedPreferences sharedPreferences = getSharedPreferences("notification", 0);
		// Defaults when nothing is stored: "1" leaves the seven message toggles unchecked, while
		// "0" leaves night_quiet checked.
		rep = sharedPreferences.getString("reply", "1");
		fav = sharedPreferences.getString("fav", "1");
		chat = sharedPreferences.getString("chat", "1");
		fans = sharedPreferences.getString("fans", "1");
		appoint = sharedPreferences.getString("appoint", "1");
		calorie = sharedPreferences.getString("calorie", "1");
		system = sharedPreferences.getString("system", "1");
		night = sharedPreferences.getString("night_quiet", "0");
		
		// getPushSetting's callback reassigns these same fields and calls checkPushSetting too, so
		// whichever render runs last decides the toggles.
		checkPushSetting();
	}

	/**
	 * Anything other than "1", including an unexpected server string, checks the toggle.
	 * setChecked notifies a change listener when the state changes, so once setOnCheck has run,
	 * changes made here also reach editor and params.
	 */
	private void checkPushSetting() {
		// 判断滑块状态
		if (rep.equals("1")) {
			tb_reply.setChecked(false);
		} else {
			tb_reply.setChecked(true);
		}
		
		if (fav.equals("1")) {
			tb_fav.setChecked(false);
		} else {
			tb_fav.setChecked(true);
		}
		
		if (chat.equals("1")) {
			tb_chat.setChecked(false);
		}else{
			tb_chat.setChecked(true);
		}
		
		if (fans.equals("1")) {
			tb_fans.setChecked(false);
		}else{
			tb_fans.setChecked(true);

		}
		
		if (appoint.equals("1")) {
			tb_appoint.setChecked(false);
		}else{
			tb_appoint.setChecked(true);

		}
		
		if (calorie.equals("1")) {
			tb_calorie.setChecked(false);
		}else{
			tb_calorie.setChecked(true);

		}
		
		if (system.equals("1")) {
			tb_system.setChecked(false);
		}else{
			tb_system.setChecked(true);

		}
		
		if (night.equals("1")) {
			tb_night_quiet.setChecked(false);
		}else{
			tb_night_quiet.setChecked(true);

			
		}
	}

	// 为状态按钮设置监听
	public void setOnCheck(ToggleButton tb) {
		// The switch dispatches on the button id, so one listener body serves all eight; checked
		// stores "0" and 0, unchecked "1" and 1, the inverse of checkPushSetting.
		tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				switch (buttonView.getId()) {
				case R.id.tb_reply:
					if (isChecked) {
						editor.putString("reply", "0");
						params.put("reply", 0);
					} else {
						editor.putString("reply", "1");
						params.put("reply", 1);

					}
					break;
				case R.id.tb_fav:
					if (isChecked) {
						editor.putString("fav", "0");
						params.put("fav", 0);
					} else {
						editor.putString("fav", "1");
						params.put("fav", 1);
					}
					break;
				case R.id.tb_chat:
					if (isChecked) {
						editor.putString("chat", "0");
						params.put("chat", 0);
					}else {
						editor.putString("chat", "1");
						params.put("chat", 1);
					}
					break;
				case R.id.tb_fans:
					if (isChecked) {
						editor.putString("fans", "0");
						params.put("fans", 0);
					}else {
						editor.putString("fans", "1");
						params.put("fans", 1);
					}
					break;
				case R.id.tb_appoint:
					if (isChecked) {
						editor.putString("appoint", "0");
						params.put("appoint", 0);
					}else {
						editor.putString("appoint", "1");
						params.put("appoint", 1);
					}
					break;
				case R.id.tb_calorie:
					if (isChecked) {
						editor.putString("calorie", "0");
						params.put("calorie", 0);
					}else {
						editor.putString("calorie", "1");
						params.put("calorie", 1);
					}
					break;
				case R.id.tb_system:
					if (isChecked) {
						editor.putString("system", "0");
						params.put("system", 0);
					}else {
						editor.putString("system", "1");
						params.put("system", 1);
					}
					break;
				case R.id.tb_night:
					if (isChecked) {
						editor.putString("night_quiet", "0");
						params.put("night_quiet", 0);	
					} 
					else {
						editor.putString("night_quiet", "1");
						params.put("night_quiet", 1);	
					}
					break;
				}
			}
		});

	}

	public void getPushSetting() {
		MyAsyncHttpClient.get("message/message/get_settings", new BaseAHRHandler() {
			@Override
			public void onSuccess(String data) {
				try {
					// Needs all eight keys; a missing key throws after earlier fields were already
					// reassigned, so those keep their new values but the toggles are not
					// re-rendered.
					JSONObject dataJson = new JSONObject(data).getJSONObject("data");
					rep = dataJson.getString("reply");
					fav = dataJson.getString("fav");
					chat = dataJson.getString("chat");
					fans = dataJson.getString("fans");
					appoint = dataJson.getString("appoint");
					calorie = dataJson.getString("calorie");
					system = dataJson.getString("system");
					night = dataJson.getString("night_quiet");
					checkPushSetting();
				} catch (JSONException e) {
					showToast(R.string.data_error);
				}
			}
			
			@Override
			public void onFailure(int code) {
				// This override shows a toast only when no network is reachable.
				if (!NetworkStatues.isAccessNetwork(NotificationInfoActivity.this)) {
					showToast("当前网络无连接");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the visit's toggle changes in one commit, then sends params to the server and
		// ignores the response body.
		editor.commit();

		MyAsyncHttpClient.post("message/message/set_settings", params, new BaseAHRHandler() {
			@Override
			public void onSuccess(String data) {
			}
		});
	}
}
