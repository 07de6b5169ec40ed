/*
 * Lets the user view and fill in gender, height, birthday and weight on the session's user, then
 * move on once all four are set. Tapping a row starts a wheel picker activity with a request code
 * and the current value. onActivityResult writes the picked value into the shared user field and
 * its TextView through the init methods. It then posts UPDATE_USER_INFO to baseHandler, and
 * handleMessage sends the user to the server on a background task. The user field is read again
 * from Session whenever the view is initialised or the fragment is shown again.
 */
package com.android.ignite.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ignite.R;
import com.android.ignite.activity.FragmentMainActivity;
import com.android.ignite.feed.fragment.RanBaseFragment;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.post.activity.WeightWheelActivity;
import com.android.ignite.profile.activity.DateWheelActivity;
import com.android.ignite.profile.activity.WheelSingleActivity;
import com.android.ignite.register.bo.Result;
import com.android.ignite.user.bo.User;
import com.android.ignite.user.server.UserServer;
import com.android.ignite.util.Session;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProfileCompleteFragment extends RanBaseFragment {

	/**
	 * Height range in centimetres for the stature wheel; wheel indexes are offsets from
	 * MIN_STATURE, so index 0 means 120.
	 */
	private int MIN_STATURE = 120;
	private int MAX_STATURE = 240;

	/**
	 * Message code that handleMessage turns into a server update of the user passed as msg.obj.
	 */
	private static final int UPDATE_USER_INFO = 10011;
	/**
	 * Shared user that every picker result updates; it can be null, which onClick and initView
	 * check before use.
	 */
	private User user = Session.getUser();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_profile_complete, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init needs getView(), which exists only after onCreateView has returned, so it runs
		// here.
		init();
	}

	protected void init() {
		initListener();
		// Listeners are set before any data loads, so a null user still leaves the rows clickable;
		// onClick then shows the error.
		initView();
		
	}

	private void initView() {
		user = Session.getUser();
		if(user == null) {
			Toast.makeText(getActivity(), R.string.data_error, Toast.LENGTH_SHORT).show();
		}else {
			//性别
			int[] sex_value_array = getResources().getIntArray(R.array.gender_array_value);
			// index converts the stored sex value into its position in the arrays; if the value is
			// not found it returns -1, and initSex catches the resulting array error and leaves
			// the label unchanged.
			initSex(index(sex_value_array, user.getSex()));
			//身高
			initHeight(user.getHeight());
			//年龄
			initBirthday(user.getBirthday());
			//初始化体重
			initWeight(user.getWeight_current());
		}
	}

	private void initListener() {
		View genderView = getView().findViewById(R.id.gender_layout);
		View statureView = getView().findViewById(R.id.stature_layout);
		View ageView = getView().findViewById(R.id.age_layout);
		View weightView = getView().findViewById(R.id.weight_layout);
		
		genderView.setOnClickListener(this);
		statureView.setOnClickListener(this);
		ageView.setOnClickListener(this);
		weightView.setOnClickListener(this);
		//完成按钮
		View completeView = getView().findViewById(R.id.complete);
		completeView.setOnClickListener(this);
		//取消按钮
		View cancelView = getView().findViewById(R.id.cancel);
		cancelView.setOnClickListener(this);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden) {
			//重新加载数据,并且初始化界面
			user = Session.getUser();
			// initView reads the session again, so edits made elsewhere appear each time the
			// fragment is shown.
			initView();
		}
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(msg.what == UPDATE_USER_INFO) {
			User user = (User)msg.obj;
			// The update runs on an AsyncTask so the network call stays off the UI thread; only
			// failures produce feedback.
			new AsyncTask<User, Void, Result>() {

				@Override
				protected Result doInBackground(User... params) {
					Result result = new Result();
					try {
						UserServer.updateUserInfo(params[0]);
					} catch (Exception e) {
						result.setSuccess(false);
						// An IOException gets a generic network-failure message; any other
						// exception's message is resolved to display text through TextViewUtil.
						if(e instanceof IOException){
							String net_exception = mActivity.getString(R.string.net_exception);
							String message_text = mActivity.getString(R.string.operate_fail, net_exception);
							result.setResult(message_text);
						}else{
							String message_text = TextViewUtil.getString(mActivity, e.getMessage());
							result.setResult(message_text);
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					if(!result.isSuccess()) {
						String msg_text = (String)result.getResult();
						Toast.makeText(mActivity, msg_text, Toast.LENGTH_LONG).show();
					}
				}
			}.execute(user);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// Every branch below reads the user, so a missing session user stops all actions here.
		if(user == null) {
			Toast.makeText(getActivity(), R.string.data_error, Toast.LENGTH_SHORT).show();
			return;
		}
		if(id == R.id.complete) {
			//检查profile是否得到了完善
			int r = this.isProfileComplete();
			// Zero means nothing is missing; otherwise r is the string resource naming the first
			// empty field, and it fills the please_input text.
			if(r == 0) {
				FragmentMainActivity act = (FragmentMainActivity)getActivity();
				act.displayCalorieFragment();
			}else {
				String message_text = getString(R.string.please_input, getString(r));
		        baseHandler.obtainMessage(3333, message_text).sendToTarget();
			}
		}else if(id == R.id.gender_layout) {
			Intent intent = new Intent(getActivity(), WheelSingleActivity.class);
			intent.putExtra("ADAPTER_TYPE", "ARRAY_WHEEL_ADAPTER");
			intent.putExtra("ADAPTER_VALUE", getResources().getStringArray(R.array.gender_array));
			// Passes the position of the current sex value in the value array, or -1 if it is not
			// found.
			intent.putExtra("CURRENT_ITEM_INDEX", this.getIntArrayCurrentItem(getResources().getIntArray(R.array.gender_array_value), user.getSex()));
			startActivityForResult(intent, 1000);
		}else if(id == R.id.stature_layout) {
			//填充身高选择界面并且进行初始化
			Intent intent = new Intent(getActivity(), WheelSingleActivity.class);
			intent.putExtra("ADAPTER_TYPE", "ADAPTER_TYPE_INT_NUMERIC");
			intent.putExtra("TITLE", R.string.stature);
			intent.putExtra("LAYOUT", R.layout.activity_wheel_height);
			intent.putExtra("MIN_VALUE", MIN_STATURE);
			intent.putExtra("MAXVALUE", MAX_STATURE);
			double height = user.getHeight();
			if(height <= 0) {
				height = 160D;
			}
			// The wheel starts at the offset from MIN_STATURE; for example, 175 cm gives index 55,
			// and an unset height falls back to 160, giving index 40.
			intent.putExtra("CURRENT_ITEM_INDEX", (int)(height - MIN_STATURE));
			
			startActivityForResult(intent, 2000);
			
		}else if(id == R.id.age_layout) {
			//弹出生日选择的对话框
			Intent intent = new Intent(getActivity(), DateWheelActivity.class);
			String birthday = user.getBirthday();
			if(TextUtils.isEmpty(birthday)) {
				// An empty birthday defaults to 1990-01-01, which gives month index 0 and day
				// index 0 below.
				birthday = "1990-01-01";
			}
			
			if(!TextUtils.isEmpty(birthday)) {
				String[] strs = birthday.split("-");
				int year = Integer.parseInt(strs[0]) - DateWheelActivity.MIN_YEAR;
				intent.putExtra("YEAR", year);
				
				int month = Integer.parseInt(strs[1]) - 1;
				intent.putExtra("MONTH", month);
				
				int day = Integer.parseInt(strs[2]) - 1;
				intent.putExtra("DAY", day);
				
				Calendar calendar = Calendar.getInstance();
				// Latest selectable year is twelve years before the current one.
				int max_year = calendar.get(Calendar.YEAR) - 12;
				intent.putExtra("MAX_YEAR", max_year);
			}
			
			
			startActivityForResult(intent, 3000);
		}else if(id == R.id.weight_layout) {
			Intent intent = new Intent(getActivity(), WeightWheelActivity.class);
			
			double weight = user.getWeight_current();
			if(weight <= 0) {
				weight = 60D;
			}
			
			// The weight is split at the decimal point of its text form: 72.5 gives NUMBER1 = 72
			// and NUMBER2 = 5, and the default 60.0 gives 60 and 0.
			String[] weight_num = (weight + "").split("\\.");
			
			intent.putExtra("NUMBER1", Integer.parseInt(weight_num[0]));
			intent.putExtra("NUMBER2", Integer.parseInt(weight_num[1]));
			startActivityForResult(intent, 5000);
		}
	}
	
	/**
	 * Linear search returning the first position holding current_item, or -1 if none.
	 */
	private int getIntArrayCurrentItem(int[] array, int current_item) {
		int index = 0;
		int intTmp = -1;
		for(int int_tmp : array){
			if(int_tmp == current_item){
				intTmp = index;
				break;
			}
			index++;
		}
		return intTmp;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than cancel is applied; request codes 1000, 2000, 3000 and 5000 match
		// the gender, stature, birthday and weight pickers started in onClick.
		if(resultCode != Activity.RESULT_CANCELED) {
			if(requestCode == 1000) {
				int sex = data.getIntExtra("VALUE", 0);
				initSex(sex);
				baseHandler.obtainMessage(UPDATE_USER_INFO, user).sendToTarget();
			}else if(requestCode == 2000) {
				int index = data.getIntExtra("VALUE", 0);
				// Turns the wheel index back into centimetres, for example 55 + 120 = 175.
				int stature = index + MIN_STATURE;
				initHeight(stature);
				baseHandler.obtainMessage(UPDATE_USER_INFO, user).sendToTarget();
			}else if(requestCode == 3000) {
				int year = data.getIntExtra("YEAR", 0);
				int month = data.getIntExtra("MONTH", 0);
				int day = data.getIntExtra("DAY", 0);
				// Joined without zero padding; initBirthday then parses it with yyyy-MM-dd.
				String birthday = (year + "-" + month + "-" + day);
				initBirthday(birthday);
				baseHandler.obtainMessage(UPDATE_USER_INFO, user).sendToTarget();
			}else if(requestCode == 5000) {
				double weight = data.getDoubleExtra("VALUE", 0D);
				initWeight(weight);
				baseHandler.obtainMessage(UPDATE_USER_INFO, user).sendToTarget();
			}
		}
	}
	
	/**
	 * 初始化体重
	 * @param weight
	 */
	private void initWeight(final double weight) {
		// Non-positive weights change neither the label nor the user.
		if(weight > 0) {
			// Strips a trailing .0 so 60.0 shows as 60, while 72.5 stays as it is.
			String weightStr = (weight + "").replaceAll("\\.0+$","");
			String weight_text = getString(R.string.weight_num, weightStr);				
			TextView myWeightView = (TextView) getView().findViewById(R.id.my_weight);
			myWeightView.setText(weight_text);
			user.setWeight_current(weight);
		}
	}

	private void initBirthday(String birthday) {
		if(!TextUtils.isEmpty(birthday)) {
			// The birthday is stored before parsing, so a string that fails to parse is still kept
			// and only the age label is skipped.
			user.setBirthday(birthday);
			
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date d1 = sdf.parse(birthday);
				Date d2 = Calendar.getInstance().getTime();
				String age = (DateUtil.getAge(d1, d2) + "");
				TextView ageView = (TextView)getView().findViewById(R.id.age);
				ageView.setText(getString(R.string.year, age));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initHeight(final double stature) {
		// Unlike initWeight, the height is stored even when it is zero or negative; only the label
		// update depends on a positive value.
		user.setHeight(stature);
		if(stature > 0) {
			String statureStr = (stature + "").replaceAll("\\.0+$","");
			String stature_text = getString(R.string.stature_cm, statureStr);
			TextView statureView = (TextView) getView().findViewById(R.id.stature);
			statureView.setText(stature_text);
		}
	}

	private int index(int[] array, int value) {
		int index = 0;
		int intTmp = -1;
		for(int int_tmp : array) {
			if(value == int_tmp) {
				intTmp = index;
				break;
			}
			index ++;
		}
		return intTmp;
	}

	/**
	 * sex is a position in both gender arrays, not a stored value; an out-of-range position is
	 * caught and changes nothing.
	 */
	private void initSex(int sex) {
		try {
			Resources r = getResources();
			String[] gender_array = r.getStringArray(R.array.gender_array);
			int[] gender_array_value = r.getIntArray(R.array.gender_array_value);
			int value = gender_array_value[sex];
			user.setSex(value);
			String name = gender_array[sex];
			((TextView)getView().findViewById(R.id.gender)).setText(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks fields in a fixed order of gender, birthday, height, weight; a sex of 0 counts as
	 * unset.
	 */
	private int isProfileComplete() {
		int r = 0;
		if(user.getSex() == 0) {
			r = R.string.gender;
		}else if(TextUtils.isEmpty(user.getBirthday())) {
			r = R.string.age;
		}else if(user.getHeight() <= 0) {
			r = R.string.stature;
		}else if(user.getWeight_current() <= 0) {
			r = R.string.weight;
		}
		return r;
	}

}
