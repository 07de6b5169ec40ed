/*
 * Shows the session user's gender, age, height and weight, lets the user change each one through a
 * picker activity, and saves every change to the server in the background. onActivityCreated wires
 * the click listeners and fills the labels from the user. A tap on a row starts a picker, passing
 * the current value as wheel indices. onActivityResult turns the pick back into a value on the
 * user and on screen, then posts UPDATE_USER_INFO so handleMessage runs UserApi.updateProfile off
 * the main thread. The complete button checks all four values before asking FragmentMainActivity
 * to show its calorie fragment.
 */
package com.android.ignite.ui.fragment;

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
import com.android.ignite.api2.UserApi;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.ui.activity.post.WeightWheelActivity;
import com.android.ignite.ui.activity.profile.DateWheelActivity;
import com.android.ignite.ui.activity.profile.WheelSingleActivity;
import com.android.ignite.ui.fragment.feed.RanBaseFragment;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.utils.UserSession;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProfileCompleteFragment extends RanBaseFragment {
	/**
	 * Height range in centimetres for the height wheel, whose index is height minus MIN_STATURE,
	 * so index 40 means 160 cm.
	 */
	private int MIN_STATURE = 120, MAX_STATURE = 240;
	/**
	 * What code handleMessage matches to start the background profile update; onActivityResult
	 * posts it after each accepted pick.
	 */
	private static final int UPDATE_USER_INFO = 10011;
	private User user = UserSession.getUser();

	/**
	 * get the selected item index of the wheelAdapter for int[],
	 * 
	 */
	private int getIntArrayCurrentItem(int[] vArray, int currentItem) {
		// Linear search for the first match, staying -1 when currentItem is absent; for example
		// {1, 2} with 3 gives -1.
		int currentIndex = -1;
		for (int index = 0; index < vArray.length; index++) {
			if (vArray[index] == currentItem) {
				currentIndex = index;
				break;
			}
		}
		return currentIndex;
	}

	/**
	 * index of int[]
	 */
	private int index(int array[], int value) {
		// _i counts positions because the for-each loop has no index; the result is -1 when value
		// is not in the array.
		int index = -1, _i = 0;
		for (int itemValue : array) {
			if (value == itemValue) {
				index = _i;
				break;
			}
			_i++;
		}
		return index;
	}

	private void initBirthday(String birthday) {
		// An empty birthday leaves both the user and the age label untouched.
		if (!TextUtils.isEmpty(birthday)) {
			user.setBirthday(birthday);
			try {
				Date now = Calendar.getInstance().getTime();
				// Parsing reads numeric fields regardless of pattern width, so the unpadded text
				// built in onActivityResult, such as "1990-1-5", also parses.
				SimpleDateFormat startDate = new SimpleDateFormat("yyyy-MM-dd");
				Date birthday_ = startDate.parse(birthday);
				int year = DateUtil.getAge(birthday_, now);
				String age = year + "";
				((TextView) getView().findViewById(R.id.age)).setText(getString(
						R.string.year, age));
			} catch (Exception e) {
				// A parse failure still leaves the new birthday stored on the user, but the age
				// label keeps its old text.
				e.printStackTrace();
			}
		}
	}

	private void initHeight(double height) {
		// The height is stored even when zero or negative; only a positive value reaches the
		// label.
		user.setHeight(height);
		if (height > 0.0) {
			String heightS = height + "";
			// Drops a trailing ".0", so 175.0 shows as "175" while 175.5 keeps its fraction.
			heightS = heightS.replaceAll("\\.0+$", "");
			String _height = getString(R.string.stature_cm, heightS);
			((TextView) getView().findViewById(R.id.stature))
					.setText(_height);
		}
	}

	private void initListener() {
		View gender_layout = getView().findViewById(R.id.gender_layout);
		View stature_layout = getView().findViewById(R.id.stature_layout);
		View age_layout = getView().findViewById(R.id.age_layout);
		View weight_layout = getView().findViewById(R.id.weight_layout);
		gender_layout.setOnClickListener(this);
		stature_layout.setOnClickListener(this);
		age_layout.setOnClickListener(this);
		weight_layout.setOnClickListener(this);
		getView().findViewById(R.id.complete).setOnClickListener(this);
		getView().findViewById(R.id.cancel).setOnClickListener(this);
	}

	private void initSex(int sexCurrentItem) {
		try {
			Resources _res = getResources();
			String sexs[] = _res.getStringArray(R.array.gender_array);
			// sexCurrentItem is a position shared by both arrays: the value array gives the stored
			// sex code and the string array gives the label. A position of -1, from an unknown
			// code, throws here and the catch leaves the label unchanged.
			int gender = _res.getIntArray(R.array.gender_array_value)[sexCurrentItem];
			user.setSex(gender);
			String sexValue = sexs[sexCurrentItem];
			((TextView) getView().findViewById(R.id.gender))
					.setText(sexValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		// Reads the session user again; a null user only shows an error toast and leaves every
		// field as laid out.
		user = UserSession.getUser();
		if (user == null){
			Toast.makeText(getActivity(), R.string.data_error, Toast.LENGTH_SHORT).show();
		}else {
			// The stored sex code is turned into its array position before initSex, which expects
			// a position.
			initSex(index(getResources().getIntArray(R.array.gender_array_value), user.getSex()));
			initHeight(user.getHeight());
			initBirthday(user.getBirthday());
			initWeight(user.getWeight_current());
		}
	}

	private void initWeight(double weight) {
		// Unlike height, weight is stored on the user only when it is positive.
		if (weight > 0) {
			String weightSTR = weight + "";
			weightSTR = weightSTR.replaceAll("\\.0+$", "");
			String _weight = getString(R.string.weight_num, weightSTR);
			((TextView) getView().findViewById(R.id.my_weight))
					.setText(_weight);
			user.setWeight_current(weight);
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == UPDATE_USER_INFO) {
			final User user0 = (User) msg.obj;
			// The update runs on an AsyncTask background thread and onPostExecute runs on the main
			// thread. Only a failure produces a toast, with either the network message or the text
			// TextViewUtil derives from the exception.
			new AsyncTask<User, Void, Result>() {

				@Override
				protected Result doInBackground(User... users) {
					Result result = new Result();
					try {
						UserApi.updateProfile(users[0]);
					} catch (Exception e) {
						result.setSuccess(false);
						// Network errors get a generic localized message. Any other exception's
						// message is passed to TextViewUtil for localizing.
						if (e instanceof IOException) {
							String error = mActivity
									.getString(R.string.net_exception);
							result.setResult(mActivity.getString(
									R.string.operate_fail, error));
						}else {
							result.setResult(TextViewUtil.getString(mActivity, e.getMessage()));
						}
						e.printStackTrace();
					}
					return result;
				}

				@Override
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					if (!result.isSuccess()) {
						String error = (String) result.getResult();
						Toast.makeText(mActivity, error, Toast.LENGTH_LONG)
								.show();
					}
				}
			}.execute(user0);
		}
	}

	/** 判断用户信息是否已经完整 */
	private int isProfileComplete() {
		int error = 0;
		// Sex 0, an empty birthday or a non-positive height or weight counts as missing. Checks
		// run in a fixed order, so only the first gap is reported: with both birthday and height
		// missing it returns R.string.age. The result is 0 when complete, or else a string
		// resource id.
		if (user.getSex() == 0) {
			error = R.string.gender;
		} else if (TextUtils.isEmpty(user.getBirthday())) {
			error = R.string.age;
		} else if (user.getHeight() <= 0) {
			error = R.string.stature;
		} else if (user.getWeight_current() <= 0) {
			error = R.string.weight;
		}
		return error;
	}

	protected void init() {
		initListener();
		initView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Wiring and filling happen here rather than in onCreateView because both read through
		// getView(), which returns the inflated layout only after onCreateView has finished.
		init();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A dismissed picker changes nothing. Each request code matches one
		// startActivityForResult call in onClick.
		if (resultCode != Activity.RESULT_CANCELED){
			if (requestCode == WheelSingleActivity.GENDER_REQUESTCODE) {
				// VALUE is the wheel position, which initSex maps to the stored sex code.
				initSex(data.getIntExtra("VALUE", 0));
				baseHandler.obtainMessage(UPDATE_USER_INFO, user).sendToTarget();
			}else if (requestCode == WheelSingleActivity.STATURE_REQUESTCODE) {
				// Converts the wheel position back to centimetres: position 40 gives 160 cm.
				initHeight(data.getIntExtra("VALUE", 0) + MIN_STATURE);
				baseHandler.obtainMessage(UPDATE_USER_INFO, user).sendToTarget();
			}else if (requestCode == DateWheelActivity.DATE_REQUESTCODE) {
				// The three extras are joined as year-month-day without zero padding, then parsed
				// and shown by initBirthday.
				initBirthday(data.getIntExtra("YEAR", 0) + "-"
						+ data.getIntExtra("MONTH", 0) + "-"
						+ data.getIntExtra("DAY", 0));
				baseHandler.obtainMessage(UPDATE_USER_INFO, user).sendToTarget();
			}
			else if (requestCode == WeightWheelActivity.REQUESTCODE) {
				initWeight(data.getDoubleExtra("VALUE", 0.0));
				baseHandler.obtainMessage(UPDATE_USER_INFO, user).sendToTarget();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// Every action below reads the user, so a missing session stops here with an error toast.
		if (user == null) {
			Toast.makeText(getActivity(), R.string.data_error, Toast.LENGTH_SHORT).show();
			return;
		}
		if (id == R.id.complete) {
			int error = isProfileComplete();
			if (error == 0) {
				// The cast requires the host activity to be FragmentMainActivity.
				FragmentMainActivity activity = (FragmentMainActivity) getActivity();
				activity.displayCalorieFragment();
			} else {
				String error_ = getString(error);
				error_ = getString(R.string.please_input, error_);
				baseHandler.obtainMessage(TOAST, error_)
						.sendToTarget();
			}
		} else if (id == R.id.gender_layout) {
			Intent wheel = new Intent(getActivity(), WheelSingleActivity.class);
			wheel.putExtra("ADAPTER_TYPE", "ARRAY_WHEEL_ADAPTER");
			wheel.putExtra("ADAPTER_VALUE",
					getResources().getStringArray(R.array.gender_array));
			// The current gender's wheel position, or -1 when the stored code is not in the value
			// array.
			int genderCurrentIndex = getIntArrayCurrentItem(getResources()
					.getIntArray(R.array.gender_array_value), user.getSex());
			wheel.putExtra("CURRENT_ITEM_INDEX", genderCurrentIndex);
			startActivityForResult(wheel, WheelSingleActivity.GENDER_REQUESTCODE);
		} else if (id == R.id.stature_layout) {
			Intent wheel = new Intent(getActivity(), WheelSingleActivity.class);
			wheel.putExtra("ADAPTER_TYPE", "ADAPTER_TYPE_INT_NUMERIC");
			wheel.putExtra("TITLE", R.string.stature);
			wheel.putExtra("LAYOUT", R.layout.activity_wheel_height);
			wheel.putExtra("MIN_VALUE", MIN_STATURE);
			wheel.putExtra("MAXVALUE", MAX_STATURE);
			double height = user.getHeight();
			// An unset height opens the wheel at 160 cm, index 40. The int cast truncates, so
			// 175.5 cm opens at index 55.
			if (height <= 0) height = 160.0;
			int stature = (int) (height - MIN_STATURE);
			wheel.putExtra("CURRENT_ITEM_INDEX", stature);
			startActivityForResult(wheel, WheelSingleActivity.STATURE_REQUESTCODE);
		} else if (id == R.id.age_layout) {
			Intent wheel = new Intent(getActivity(), DateWheelActivity.class);
			String birthday = user.getBirthday();
			if (TextUtils.isEmpty(birthday)) {
				// An empty birthday falls back to a default date, so the check below always passes
				// and the split always finds three parts.
				birthday = "1990-01-01";
			}
			if (!TextUtils.isEmpty(birthday)) {
				String datas[] = birthday.split("-");
				int year = Integer.parseInt(datas[0]),
						month = Integer.parseInt(datas[1]),
						day = Integer.parseInt(datas[2]);
				// The year is sent as an offset from DateWheelActivity.MIN_YEAR and the month and
				// day as zero-based indices; 1990-01-01 gives a month and day of 0.
				wheel.putExtra("YEAR", year - DateWheelActivity.MIN_YEAR);
				wheel.putExtra("MONTH", month - 1);
				wheel.putExtra("DAY", day - 1);
				long maxYear = Calendar.getInstance().get(Calendar.YEAR);
				// The latest year the picker offers is 12 years before the current year.
				wheel.putExtra("MAX_YEAR", (int) (maxYear - 12));
			}
			startActivityForResult(wheel, DateWheelActivity.DATE_REQUESTCODE);
		}  else if (id == R.id.weight_layout) {
			Intent wheel = new Intent(getActivity(), WeightWheelActivity.class);
			double weight = user.getWeight_current();
			if (weight <= 0)
				weight = 60.0;
			// Splits the text of the double at the decimal point, so 60.0 gives 60 and 0 and 62.5
			// gives 62 and 5.
			String datas[] = (weight + "").split("\\.");
			int number1 = Integer.parseInt(datas[0]), number2 = Integer
					.parseInt(datas[1]);
			wheel.putExtra("NUMBER1", number1);
			wheel.putExtra("NUMBER2", number2);
			startActivityForResult(wheel, WeightWheelActivity.REQUESTCODE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Only inflates; listeners and values are set later in onActivityCreated.
		return inflater.inflate(R.layout.fragment_profile_complete, container, false);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Each time the fragment is shown again, it reloads the session user and refreshes the
			// labels.
			user = UserSession.getUser();
			initView();
		}
	}
}
