/*
 * Lets the session user pick gender, birthday, height and weight on separate wheel screens, then
 * posts the four values to the server. The user object is read once in findViews, and initDatas
 * shows its stored values through the same four init methods that later handle picker results.
 * Each init method writes the new value into that user object and refreshes its label. Each row
 * opens a picker with startActivityForResult, and onActivityResult routes the returned value back
 * by request code. The commit button checks that the fields are non-zero, then posts
 * "user/info_update" and finishes; the mask and the back key finish with RESULT_OK without
 * posting.
 */
package com.android.ignite.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.ui.activity.post.WeightWheelActivity;
import com.android.ignite.ui.activity.profile.DateWheelActivity;
import com.android.ignite.ui.activity.profile.WheelSingleActivity;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ImpoveResActivity extends BaseActivity {
    /**
     * 性别
     */
    private TextView genderTv;

    /**
     * 年龄
     */
    private TextView ageTv;

    /**
     * 体重
     */
    private TextView weightTv;

    /**
     * 身高
     */
    private TextView heightTv;

    /**
     * Whatever UserSession.getUser() returned; the init methods write each pick into it, so its
     * fields are exactly what updateUerInfo sends.
     */
    private User user;
    

    /**
     * Bounds of the height wheel, which reports an index counted from MIN_STATURE, so index 50
     * stands for 170.
     */
    private int MIN_STATURE = 120;
    private int MAX_STATURE = 240;
    
    
    @Override
    protected void findViews() {
        // initDatas and every picker dereference this field, so it has to be set before they run.
        user = UserSession.getUser();
        genderTv = (TextView) findView(R.id.genderTv);
        ageTv = (TextView) findView(R.id.ageTv);
        weightTv = (TextView) findView(R.id.weightTv);
        heightTv = (TextView) findView(R.id.heightTv);
    }

    @Override
    protected void initDatas() {
        // The height and weight init methods skip values of zero or less, and initBirthday skips
        // an empty string, so unset fields leave their labels untouched.
        initHeight(user.getHeight());
        // Turns the stored sex value into an array index by subtracting one; an unset value of 0
        // gives index -1, which throws inside initSex and is caught there.
        initSex(user.getSex() - 1);
        initWeight(user.getWeight_current());
        initBirthday(user.getBirthday());
    }

    @Override
    protected void setEvents() {
        findView(R.id.cancelLayout).setOnClickListener(this);
        findView(R.id.genderLayout).setOnClickListener(this);
        findView(R.id.ageLayout).setOnClickListener(this);
        findView(R.id.weightLayout).setOnClickListener(this);
        findView(R.id.heightLayout).setOnClickListener(this);
        findView(R.id.commit).setOnClickListener(this);
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns another result code, so the field keeps its previous value.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == WheelSingleActivity.GENDER_REQUESTCODE) {
                // The gender wheel returns a position in gender_array, not the stored value;
                // initSex maps it.
                int val = data.getIntExtra("VALUE", 0);
                initSex(val);
            } else if (requestCode == WheelSingleActivity.STATURE_REQUESTCODE) {
                int val = data.getIntExtra("VALUE", 0);
                // Converts the wheel position back to a height, e.g. VALUE 45 with MIN_STATURE 120
                // gives 165.
                initHeight(MIN_STATURE + val);
            } else if (requestCode == DateWheelActivity.DATE_REQUESTCODE) {
                int year = data.getIntExtra("YEAR", 0);
                int month = data.getIntExtra("MONTH", 0);
                int day = data.getIntExtra("DAY", 0);
                // Builds the string without zero padding, e.g. "1990-3-7"; SimpleDateFormat still
                // parses such single-digit fields in initBirthday.
                initBirthday(year + "-" + month + "-" + day);
            } else if (requestCode == WeightWheelActivity.REQUESTCODE) {
                double val = data.getDoubleExtra("VALUE", 0);
                initWeight(val);
            }
        }
    }

    /**
     * Uses one index into two parallel resources: the int array gives the value stored on the
     * user, and the string array gives the label. An index outside the value array throws before
     * setSex, so neither the user nor the label changes.
     */
    private void initSex(int index) {
        try {
            String[] genderArray = getResources().getStringArray(R.array.gender_array);
            int value = getResources().getIntArray(R.array.gender_array_value)[index];
            user.setSex(value);
            String str = genderArray[index];
            genderTv.setText(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
   
    /**
     * Linear search returning the first position holding value, or -1 when no entry matches.
     */
    private int getIntArrayCurrentItem(int[] arrays, int value) {
        int i = 0;
        for (int val : arrays) {
            if (val == value) {
                return i;
            }
            i++;
        }
        return -1;

    }

    /**
     * The birthday is stored even when parsing fails; only the age label depends on the parse
     * succeeding.
     */
    private void initBirthday(String birthStr) {
        if (!TextUtils.isEmpty(birthStr)) {
            user.setBirthday(birthStr);
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date birth = sdf.parse(birthStr);
                Date now = Calendar.getInstance().getTime();
                // The age is computed against the current device time and shown through the
                // R.string.year format.
                int age = DateUtil.getAge(birth, now);
                ageTv.setText(getString(R.string.year, age + ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void initHeight(double height) {
        if (height > 0) {
            user.setHeight(height);
            // Strips a trailing ".0" from the double's text, so 170.0 shows as "170" while 170.5
            // stays "170.5".
            String s_height = (height + "").replaceAll("\\.0+$", "");
            String str = getString(R.string.stature_cm, s_height);
            heightTv.setText(str);
        }
    }

    private void initWeight(double weight) {
        if (weight > 0) {
            String s_weight = (weight + "").replaceAll("\\.0+$", "");
            String str = getString(R.string.weight_num, s_weight);
            weightTv.setText(str);
            user.setWeight_current(weight);
        }
    }

    /**
     * Sends all four fields as strings, taken from the user object as the pickers left it.
     */
    private void updateUerInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("birthday", user.getBirthday());
        params.put("sex", user.getSex() + "");
        params.put("height", user.getHeight() + "");
        params.put("weight_current", user.getWeight_current() + "");
        // The response is ignored and the caller finishes right after this call, so a failed
        // update gives no feedback.
        SignedHttpClient.requestPost("user/info_update", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(String resp) {

            }
        });
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.layout_impove_res);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 点击遮罩
            case R.id.cancelLayout:
                // Closing through the mask reports RESULT_OK but posts nothing, so picks stay only
                // in the user object.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            // 点击选择性别
            case R.id.genderLayout:
                toGender();
                break;
            // 点击选择年龄
            case R.id.ageLayout:
                toAge();
                break;
            // 点击选择身高
            case R.id.heightLayout:
                toHeight();
                break;
            // 点击选择体重
            case R.id.weightLayout:
                toWeight();
                break;
            // 点击提交按钮
            case R.id.commit:
                // Fields are checked in a fixed order; the first zero one shows its toast and
                // breaks, leaving the screen open.
                if (user.getSex() == 0) {
                    showToast("请选择性别");
                    break;
                } else if (user.getAge() == 0) {
                    showToast("请选择年龄");
                    break;
                } else if (user.getHeight() == 0) {
                    showToast("请选择身高");
                    break;
                } else if (user.getWeight_current() == 0) {
                    showToast("请选择体重");
                    break;
                }
                // The request is only started here; the activity finishes without waiting for it.
                updateUerInfo();
                finish();
                break;
            default:
                break;
        }

    }

    private void toGender() {
        Intent intent = new Intent(baseAct, WheelSingleActivity.class);
        intent.putExtra("ADAPTER_TYPE", "ARRAY_WHEEL_ADAPTER");
        intent.putExtra("ADAPTER_VALUE", getResources().getStringArray(R.array.gender_array));
        int[] arrays = getResources().getIntArray(R.array.gender_array_value);
        // Passes -1 when the current sex value is not in the value array.
        int index = getIntArrayCurrentItem(arrays, user.getSex());
        intent.putExtra("CURRENT_ITEM_INDEX", index);
        startActivityForResult(intent, WheelSingleActivity.GENDER_REQUESTCODE);
    }

    private void toAge() {
        Intent intent = new Intent(baseAct, DateWheelActivity.class);
        String birthday = user.getBirthday();
        // Falls back to 1990-01-01 so the date wheel always has a starting position.
        if (TextUtils.isEmpty(birthday)) {
            birthday = "1990-01-01";
        }
        if (!TextUtils.isEmpty(birthday)) {
            // Needs three numeric parts separated by "-". They become zero-based wheel positions:
            // the year is counted from DateWheelActivity.MIN_YEAR, and the month and day drop one,
            // so 1990-01-01 gives MONTH 0 and DAY 0.
            String[] dateStr = birthday.split("-");
            intent.putExtra("YEAR", Integer.parseInt(dateStr[0]) - DateWheelActivity.MIN_YEAR);
            intent.putExtra("MONTH", Integer.parseInt(dateStr[1]) - 1);
            intent.putExtra("DAY", Integer.parseInt(dateStr[2]) - 1);
            // The latest selectable year is twelve years before the current one.
            intent.putExtra("MAX_YEAR", Calendar.getInstance().get(Calendar.YEAR) - 12);
        }
        startActivityForResult(intent, DateWheelActivity.DATE_REQUESTCODE);

    }

    private void toHeight() {
        Intent intent = new Intent(baseAct, WheelSingleActivity.class);
        intent.putExtra("ADAPTER_TYPE", "ADAPTER_TYPE_INT_NUMERIC");
        intent.putExtra("TITLE", R.string.stature);
        intent.putExtra("MIN_VALUE", MIN_STATURE);
        intent.putExtra("LAYOUT", R.layout.activity_wheel_height);
        intent.putExtra("MAXVALUE", MAX_STATURE);
        double height = user.getHeight();
        if (height <= 0) {
            // Default start of 160 lands on wheel index 40.
            height = 160;
        }
        // The cast drops any fraction, so a height of 170.6 opens the wheel at index 50.
        intent.putExtra("CURRENT_ITEM_INDEX", (int) (height - MIN_STATURE));
        startActivityForResult(intent, WheelSingleActivity.STATURE_REQUESTCODE);
    }


    private void toWeight() {
        Intent intent = new Intent(baseAct, WeightWheelActivity.class);
        double weight = user.getWeight_current();
        if (weight <= 0) {
            weight = 60;
        }
        // Splits the double's text at the point into whole and fractional parts for two wheels,
        // e.g. 72.5 gives 72 and 5, and the default 60.0 gives 60 and 0.
        String[] weightstr = (weight + "").split("\\.");
        intent.putExtra("NUMBER1", Integer.parseInt(weightstr[0]));
        intent.putExtra("NUMBER2", Integer.parseInt(weightstr[1]));

        startActivityForResult(intent, WeightWheelActivity.REQUESTCODE);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like the mask: it reports RESULT_OK and finishes without posting,
        // and then the key still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
