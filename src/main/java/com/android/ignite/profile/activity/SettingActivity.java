/*
 * Settings screen that shows the app version and the image-cache size, and lets the user clear the
 * cache, check for updates, change the password or phone binding, switch between dev and release
 * servers, and log off. Work is passed through baseHandler messages: the MAIN_PAGE, LOG_OFF,
 * CACULATE_CACHE and CLEAR_CACHE codes are dispatched in handleMessage. Disk work runs in
 * AsyncTasks whose onPostExecute updates cacheSizeView. Logging off goes from logOff to logOut to
 * a MAIN_PAGE message to toMainPage, which clears the session and returns to the main activity.
 */
package com.android.ignite.profile.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.activity.FragmentMainActivity;
import com.android.ignite.activity.NotificationInfoActivity;
import com.android.ignite.activity.UpdateActivity;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.customView.SwitchView;
import com.android.ignite.entity.UpdateEntity;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.util.PrefUtils;
import com.android.ignite.login.activity.BindMobileActivity;
import com.android.ignite.login.activity.ChangeMobileActivity;
import com.android.ignite.register.bo.Result;
import com.android.ignite.register.bo.Token;
import com.android.ignite.user.bo.User;
import com.android.ignite.user.server.UserServer;
import com.android.ignite.util.Config;
import com.android.ignite.util.Session;
import com.android.ignite.util.URLConfig;
import com.google.gson.Gson;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

public class SettingActivity extends BaseActivity{
	/**
	 * Message codes matched in handleMessage; each value is distinct so the if/else chain picks
	 * exactly one branch.
	 */
	private static final int MAIN_PAGE=60088;
	private static final int LOG_OFF=60077;
	private static final int CACULATE_CACHE=60099;
	private static final int CLEAR_CACHE=70000;
	public String night;
	@SuppressWarnings("unused")
	public String calorie;
	public String appoint;
	public String chat;
	public String fans;
	public String rep;
	public String fav;
	public String system;
	private TextView versionTv;
	private TextView passwordDescView;
	private TextView cacheSizeView;
	private View changePasswordView;
	private SwitchView mySwitch;
	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		// init runs before the message is sent so that cacheSizeView is assigned before the size
		// task's onPostExecute writes to it.
		init();
		baseHandler.sendEmptyMessage(CACULATE_CACHE);
	}
	private void init(){
		findViewById(R.id.checkUpdate).setOnClickListener(this);
		versionTv=(TextView) findViewById(R.id.versionTv);
		versionTv.setText("V"+IgniteApplication.getVersionName());
		findViewById(R.id.discard).setOnClickListener(this);
		findViewById(R.id.log_off).setOnClickListener(this);
		findViewById(R.id.notification_info).setOnClickListener(this);
		findViewById(R.id.bind_mobile_layout).setOnClickListener(this);
		findViewById(R.id.cache_layout).setOnClickListener(this);
		passwordDescView=(TextView) findViewById(R.id.password_desc);
		cacheSizeView=(TextView) findViewById(R.id.cache_size);
		User user=Session.getUser();
		initPasswordDescView();
		// In release builds the server switch and its divider are hidden, but the switch below is
		// still wired up.
		if(Config.isRelease()){
			View view3=findViewById(R.id.gray3);
			view3.setVisibility(View.GONE);
			View switchLayout=findViewById(R.id.switch_layout);
			switchLayout.setVisibility(View.GONE);
		}
		changePasswordView=findViewById(R.id.change_password);
		// With no token, every account-related row and divider is hidden, leaving only cache,
		// update and exit.
		if(Session.getToken()==null){
			changePasswordView.setVisibility(View.GONE);
			findViewById(R.id.bind_mobile_layout).setVisibility(View.GONE);
			findViewById(R.id.gray2).setVisibility(View.GONE);
			findViewById(R.id.gray3).setVisibility(View.GONE);
			findViewById(R.id.gray4).setVisibility(View.GONE);
			findViewById(R.id.gray5).setVisibility(View.GONE);
			findViewById(R.id.gray7).setVisibility(View.GONE);
			findViewById(R.id.gray8).setVisibility(View.GONE);
			findViewById(R.id.log_off).setVisibility(View.GONE);
			findViewById(R.id.notification_info).setVisibility(View.GONE);
		}else{
			// The change-password row is only clickable when a mobile number is bound; otherwise
			// it is hidden.
			if(TextUtils.isEmpty(user.getMobile())){
				changePasswordView.setVisibility(View.GONE);
			}else{
				changePasswordView.setOnClickListener(this);
			}
			TextView mobileView=(TextView) findViewById(R.id.bind_mobile);
			String mobile=user.getMobile();
			if(!TextUtils.isEmpty(mobile)){
				//mask the four digits after the first three
				mobileView.setText(mobile.replaceAll("(?<=\\d{3})\\d{4}(?=\\d{4})", "****"));
			}
		}
		mySwitch = (SwitchView) findViewById(R.id.switchView);
		String is_dev = PrefUtils.getFromPrefs(getApplicationContext(),"IS_DEV","false");
		// The switch shows the opposite of IS_DEV: a stored "true" means dev, so the switch starts
		// off; any other value, including the default "false", starts it on.
		if("true".equals(is_dev)){
			mySwitch.setIsOnState(false);
		} else{
			mySwitch.setIsOnState(true);
		}

		mySwitch.setSwitchCallback(new SwitchView.SwitchCallback() {
			@Override
			public void onSwitch(boolean isOn) {
				// On means release: setDev(false) and IS_DEV "false". Off means dev, and the pref
				// is saved to match.
				if(isOn){
					URLConfig.setDev(false);
					PrefUtils.saveToPrefs(getApplicationContext(),"IS_DEV","false");
				} else{
					URLConfig.setDev(true);
					PrefUtils.saveToPrefs(getApplicationContext(),"IS_DEV","true");
				}
				//clear session
				PrefUtils.removeFromPrefs(SettingActivity.this.getBaseContext(), "USER");
				PrefUtils.removeFromPrefs(SettingActivity.this.getApplicationContext(), "access_token");
				PrefUtils.removeFromPrefs(SettingActivity.this.getApplicationContext(), "expires_at");
				PrefUtils.removeFromPrefs(SettingActivity.this.getApplicationContext(), "refresh_token");
				PrefUtils.removeFromPrefs(SettingActivity.this.getApplicationContext(), "secret_key");
				Session.setUser(null);

			}
		});
	}
	/**
	 * Does nothing when there is no session user, leaving the layout's default text. It is also
	 * re-run from onActivityResult after the set-password or bind flow.
	 */
	private void initPasswordDescView(){
		User user=Session.getUser();
		if(user!=null){
			if(user.isHas_password()){
				passwordDescView.setText(R.string.change_password);
			}else{
				passwordDescView.setText(R.string.set_new_password);
			}
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The cache_layout click sends message 4443 with CLEAR_CACHE as arg1 together with the
		// confirm text; this branch runs only when a message whose what equals CLEAR_CACHE reaches
		// this handler.
		if(msg.what==CLEAR_CACHE){
			AsyncTask<Integer, Void, Result> task = new AsyncTask<Integer, Void, Result>() {

				@Override
				protected Result doInBackground(Integer... params) {
					Result result=new Result();
					try{
						File chacheDir=Config.getPicassoCacheDir();
						// Only files are deleted; the directory tree under the Picasso cache is
						// kept. Temp files under the base path are then removed by name pattern.
						deleteCache(chacheDir);
						deleteTemp(Config.getBasePath());
					}catch(Exception e){
						// A failure in either delete marks the result failed, so onPostExecute
						// leaves the size label unchanged.
						result.setSuccess(false);
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {

						// The label is reset to "0.0" rather than recalculated, so it shows one
						// decimal where the calculated size shows two.
						cacheSizeView.setText(getString(R.string.mb_argument, "0.0"));
					}

				}
			};
			task.execute();
		}else if(msg.what==CACULATE_CACHE){

			AsyncTask<Integer, Void, Result> task = new AsyncTask<Integer, Void, Result>() {

				@Override
				protected Result doInBackground(Integer... params) {
					Result result=new Result();
					try{
						File chacheDir=Config.getPicassoCacheDir();
						// The total is recomputed on every call by walking the whole cache tree.
						long  size=fileSize(chacheDir);
						result.setResult(size);
					}catch(Exception e){
						result.setSuccess(false);
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					if (result.isSuccess()) {
						long size=(Long)result.getResult();
						DecimalFormat df = new DecimalFormat("##0.00");
						// Bytes become megabytes with two decimals. For example, 1572864 bytes /
						// 1048576.0 = 1.5, shown as "1.50".
						String formatedSize = df.format(size / (1024 * 1024.0d));
						cacheSizeView.setText(getString(R.string.mb_argument, formatedSize));
					}

				}
			};
			task.execute();
		}else if(msg.what==MAIN_PAGE){
			// Message 2223 is sent first, then toMainPage clears the session and leaves this
			// screen.
			baseHandler.obtainMessage(2223).sendToTarget();
			toMainPage();
		}else if(msg.what==LOG_OFF){
			logOff();
		}


	}

	/**
	 * Recursive total: a file contributes its length and a directory the sum of its children.
	 */
	private long fileSize(File f){
		long size = 0;
		if(f.isFile()){
			size = f.length();
		}else{
			File[] fs = f.listFiles();
			for(File e : fs){
				size += fileSize(e);
			}
		}
		return size;

	}

	//delete cache which is for image load
	private void deleteCache(File f){
		if(f.isFile()){
			f.delete();
		}else{
			File[] fs = f.listFiles();
			for(File e : fs){
				deleteCache(e);
			}
		}

	}

	//delete files whose path contains a 13-digit number followed by a dot
	private void deleteTemp(File f){
		if(f.isFile()){
			String path=f.getPath();
			// The pattern is applied to the whole path, not just the name, and a file is deleted
			// if removing it shortens the string. For example, a/1234567890123.jpg becomes a/jpg,
			// so that file is deleted.
			String name=path.replaceAll("\\d{13}\\.", "");
			if(name.length()<path.length()){
				f.delete();
			}
		}else{
			File[] fs = f.listFiles();
			for(File e : fs){
				deleteTemp(e);
			}
		}
	}

	@Override
	public void onClick(View v){
		super.onClick(v);
		switch(v.getId()){
		case R.id.discard:
			finish();
			break;
		case R.id.change_password:
			// Users with a password go to the change screen. The others go through
			// BindMobileActivity with TYPE 200 and request code 5251.
			boolean has_password=Session.getUser().isHas_password();
			if(has_password){
				Intent intent=new Intent(this,ChangePasswordActivity.class);
				startActivity(intent);
			}else{
				String title=getString(R.string.set_new_password);
				String desc=getString(R.string.set_new_password_desc);
				String success_desc=getString(R.string.reset_password_success);
				Intent intent=new Intent(this,BindMobileActivity.class);
				intent.putExtra("TITLE", title);
				intent.putExtra("DESC", desc);
				intent.putExtra("TYPE", 200);
				intent.putExtra("SUCCESS_DESC", success_desc);
				startActivityForResult(intent, 5251);
			}
			break;
		case R.id.bind_mobile_layout:
			// Without a bound mobile the bind flow opens with request code 5251, the same code as
			// the set-password flow, so onActivityResult treats both alike.
			boolean hasBindMobile=!TextUtils.isEmpty(Session.getUser().getMobile());
			if(hasBindMobile){
				Intent intent=new Intent(this,ChangeMobileActivity.class);
				startActivity(intent);
			}else{
				String title=getString(R.string.bind_mobile_title);
				String desc=getString(R.string.bind_mobile_desc);
				String success_desc=getString(R.string.bind_mobile_success);
				Intent intent=new Intent(this,BindMobileActivity.class);
				intent.putExtra("TITLE", title);
				intent.putExtra("DESC", desc);
				intent.putExtra("SUCCESS_DESC", success_desc);
				startActivityForResult(intent, 5251);
			}				
			break;
		case R.id.notification_info:
			Intent intent2=new Intent(this,NotificationInfoActivity.class);
			startActivity(intent2);
			break;
		case R.id.cache_layout:
			String content=getString(R.string.clear_cache_confirm);
			// The confirm text is passed as obj and CLEAR_CACHE as arg1 of message 4443.
			baseHandler.obtainMessage(4443, CLEAR_CACHE, -1,content)
			.sendToTarget();
			break;
		case R.id.checkUpdate:
			checkForUpdate();
			break;
		case R.id.log_off:
			String message_text=getString(R.string.log_off_confirm);
			// Only slots 0 and 1 are filled, with the confirm text and the current token; the rest
			// stay null.
			Object[] obj=new Object[6];
			obj[0]=message_text;
			obj[1]=Session.getToken();
			baseHandler.obtainMessage(4443, LOG_OFF, -1,obj).sendToTarget();
			break;
		}
	}

	private void checkForUpdate(){
		HashMap<String, Object> map = new HashMap<>();
		// os is sent as 2, the same value logOff sends as device_type.
		map.put("os", 2);
		MyAsyncHttpClient.get("default/check_version", map, new BaseAHRHandler() {
			@Override			
			public void onSuccess(String data) {
				Gson gson = new Gson();
				UpdateEntity updateEntity = gson.fromJson(data, UpdateEntity.class);
				if(updateEntity != null){
					if (updateEntity.code == 200) {
						UpdateEntity.VersionEntity v = updateEntity.data;
						// An update screen opens only when the server version number is strictly
						// greater than the installed version code. Equal or lower shows a toast,
						// and a null entity or a code other than 200 shows nothing.
						if (v.version_number > IgniteApplication.getVersionCode()) {
							Intent intent = new Intent(SettingActivity.this,UpdateActivity.class);
							intent.putExtra("versionEntity",v);
							startActivity(intent);
						}else{
							Toast.makeText(SettingActivity.this, "\u5f53\u524d\u7248\u672c\u5df2\u662f\u6700\u65b0\u7248", Toast.LENGTH_SHORT).show();
						}
					}

				}
			}
		});

	}


	/**
	 * Clears the Config cache and the session user, and sets my_tribe_refresh.
	 * FLAG_ACTIVITY_CLEAR_TOP then brings the main activity forward before this one finishes.
	 */
	private void toMainPage(){
		Config.clearCache();
		Session.setUser(null);
		Config.putCache("my_tribe_refresh", true);
		Intent intent = new Intent(this, FragmentMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void logOff(){
	 String deviceId = PrefUtils.getFromPrefs(this, "getuiclientid", "");

		// With no stored push client id, the unbind call is skipped and logout runs at once.
		if(TextUtils.isEmpty(deviceId)){
			logOut();
		}else{
			baseHandler.obtainMessage(1111).sendToTarget();
			HashMap<String, Object> params = new HashMap<>();
			params.put("device_type",2);
			params.put("device_id",deviceId);
			MyAsyncHttpClient.post("message/push/unbind", params, new BaseAHRHandler(){
				@Override
				public void onFinish() {
					super.onFinish();
					logOut();
				}

				@Override
				public void onSuccess(String data) {

				}

				@Override
				public void onExcepton(String data) {
					super.onExcepton(data);
				}

				@Override
				public void onFailure(int statusCode) {
				}
			});
		}
	}

	private void logOut(){
		AsyncTask<Token, Void, Result> task = new AsyncTask<Token, Void, Result>() {
			@Override
			protected Result doInBackground(Token... params) {
				Result result=new Result();
				try{
					Token token=params[0];
					String refresh_token=token.getRefresh_token();
					String access_token=token.getAccess_token();
		 			// MAIN_PAGE is sent only if changeLogout returns without throwing; on an
		 			// exception the user stays on this screen, and nothing in the shown code acts
		 			// on the failed result.
		 			UserServer.changeLogout(refresh_token, access_token);
					baseHandler.sendEmptyMessage(MAIN_PAGE);
				}catch(Exception e){
					result.setSuccess(false);
				}
				return result;
			}
		};
		// The current session token is read when logOut runs and passed as the task's single
		// parameter.
		Token token=Session.getToken();
		task.execute(token);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than canceled from request 5251 refreshes the password label, since
		// set-password may have changed has_password.
		if(resultCode!=RESULT_CANCELED){
			if(requestCode==5251){
				initPasswordDescView();
			}
		}
	}

}
