/*
 * Shows the signed-in user's own profile (avatar, nickname, gender, height, age from birthday,
 * weight, signature) and lets the user edit it. Most fields open a picker activity for a result;
 * onActivityResult writes the chosen value into the shared user object through the init helpers,
 * then posts UPDATE_USER_INFO so handleMessage saves it with UserApi.updateProfile on a background
 * task. Nickname edits go through an input dialog and are rolled back on failure, and a picked
 * avatar is cropped or copied, uploaded, and then sent with the other fields to user/info_update.
 * Every resume posts GET_USER_INFO, which fetches the user again, swaps it into both the user
 * field and UserSession, and redraws the screen with init.
 */
package com.android.ignite.ui.activity.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.account.AccountApi;
import com.android.ignite.api.feed.FeedService;
import com.android.ignite.api2.UserApi;
import com.android.ignite.callback.UploadCallback;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.gallery.GridViewActivity;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.model.bo.register.Token;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.ui.activity.CropImageActivity;
import com.android.ignite.ui.activity.SignatureActivity;
import com.android.ignite.ui.activity.post.WeightWheelActivity;
import com.android.ignite.ui.view.post.EditTextBackEvent;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.FileUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/***
 * 用户个人信息 ,仅显示自己的
 */

public class PersonInformationActivity extends BaseActivity {
    
    /**
     * View references are bound once in findView, which doCreate calls after setContentView and
     * before init touches any label.
     */
    private View portraitLayout;
    private View cancelView;
    ImageView portrait;
    private View nicknameLayout;
    TextView nickNameView;
    private View genderLayout;
    private TextView genderView;
    private View statureLayout;
    private TextView statureView;
    private View ageLayout;
    private TextView ageView;
    private View weightLayout;
    private TextView myWeightView;
    private TextView signatureView;
    
    /**
     * Nickname saved just before a nickname edit is sent; the update task puts it back if the
     * server call fails.
     */
    String oldNickName;

    /**
     * Height wheel bounds in centimetres; the wheel works with indices, so height = index +
     * MIN_STATURE, e.g. 175 cm is index 55.
     */
    private int MIN_STATURE = 120;
    private int MAX_STATURE = 240;
    
    /**
     * What codes for baseHandler messages, dispatched in handleMessage alongside the base class's
     * own codes such as TOAST.
     */
    private static final int UPDATE_USER_INFO = 10011;
    private static final int AVATAR = 330003;
    private static final int GET_USER_INFO = 30033;

    /**
     * Read once when the activity object is created, so it keeps that id for GET_USER_INFO and the
     * follows/friends lists.
     */
    private int uid = UserSession.getUserId();
    
    /** 点击头像上传图片成功返回 */
    String on_activity_result_file_key;
    
    /**
     * Starts as the UserSession user and is replaced by the GET_USER_INFO task with a freshly
     * fetched object, so earlier references to the old object are no longer the one in the
     * session.
     */
    User user;

    private boolean flag = true;
    
    /**
     * Binds every row and label and registers this activity as their click handler; the nickname
     * label is filled here only when user is non-null, since init never sets it.
     */
    private void findView() {
        
        portraitLayout = findViewById(R.id.portrait_layout);
        portraitLayout.setOnClickListener(this);
        cancelView = findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);
        
        portrait = (ImageView) findViewById(R.id.portrait);
        portrait.setOnClickListener(this);
        
        nicknameLayout = findViewById(R.id.nickname_layout);
        nicknameLayout.setOnClickListener(this);
        nickNameView = (TextView) findViewById(R.id.nickname);
        nickNameView.setOnClickListener(this);
        if (user != null) {
            nickNameView.setText(user.getNickname());
        }
        
        genderLayout = findViewById(R.id.gender_layout);
        genderView = (TextView) findViewById(R.id.gender);
        statureLayout = findViewById(R.id.stature_layout);
        statureView = (TextView) findViewById(R.id.stature);
        ageLayout = findViewById(R.id.age_layout);
        ageView = (TextView) findViewById(R.id.age);
        weightLayout = findViewById(R.id.weight_layout);
        myWeightView = (TextView) findViewById(R.id.my_weight);
        signatureView = (TextView) findViewById(R.id.signature);
        
        findViewById(R.id.signature_layout).setOnClickListener(this);

        genderLayout.setOnClickListener(this);
        statureLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
    }

    /**
     * Linear search returning the first position of key, or -1 when absent; e.g. {3, 7, 9} with
     * key 7 gives 1. Used to preselect the gender wheel.
     */
    private int getIntArrayCurrentItem(int[] intArray, int key) {
        int i = 0;
        for (int value : intArray) {
            if (value == key) {
                return i;
            }
            i++;
        }
        return -1;
    }
    
    /**
     * Same first-match search as getIntArrayCurrentItem; init uses it to turn the stored sex value
     * into an index into the gender arrays.
     */
    private int index(int[] arr, int x) {
        int idx = 0;

        for (int test : arr) {
            if (x == test) {
                return idx;
            }

            idx++;
        }

        return -1;
    }

    /**
     * An empty birthday returns before touching user, so the age label keeps its previous text.
     */
    private void initBirthday(String birthday) {

        if(TextUtils.isEmpty(birthday)) {
            return;
        }

        // The string is stored even when it fails to parse below; a parse error is only printed
        // and the age label is left unchanged.
        user.setBirthday(birthday);
        try {
            // Lenient numeric parsing also accepts unpadded parts, so "1990-1-5" from the date
            // wheel parses like "1990-01-05".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            java.util.Date d = sdf.parse(birthday);
            java.util.Date nowDate = Calendar.getInstance().getTime();
            int age = DateUtil.getAge(d, nowDate);
            String value = ""+age;
            ageView.setText(getString(R.string.year, value));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * The height is always stored, even zero, but the label changes only for positive values.
     */
    private void initHeight(double height) {
        user.setHeight(height);
        if (height > 0) {
            // Trailing ".0" is stripped from the double's text, so 175.0 shows as "175" while
            // 175.5 stays "175.5".
            String tip = getString(R.string.stature_cm, ("" + height).replaceAll("\\.0+$", ""));
            statureView.setText(tip);
        }
    }
    
    /**
     * idx is a position in the gender arrays, not the sex value; the value array maps it to what
     * is stored on user.
     */
    private void initSex(int idx) {
        String[] sexs;
        try {
            sexs = getResources().getStringArray(R.array.gender_array);
            int[] sexs_value = getResources().getIntArray(R.array.gender_array_value);

            // An idx of -1, from a sex value missing in the value array, throws here and is
            // caught, leaving both user and the label unchanged.
            int v = sexs_value[idx];
            user.setSex(v);
            String value = sexs[idx];
            genderView.setText(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty signature shows the placeholder string instead of a blank label.
     */
    private void initSignature(String signature) {
        if (TextUtils.isEmpty(signature)) {
            signatureView.setText(R.string.no_signature);
        } else {
            signatureView.setText(signature);
        }
    }
    
    /**
     * Unlike initHeight, a zero or negative weight is neither shown nor stored on user.
     */
    private void initWeight(double weight) {
        if (weight > 0) {
            String tip = getString(R.string.weight_num, ("" + weight).replaceAll("\\.0+$", ""));
            myWeightView.setText(tip);
            user.setWeight_current(weight);
        }
    }

    /**
     * Request code 3 brings the cropped image back to onActivityResult, which shows it and posts
     * AVATAR.
     */
    private void startCropImage(String path) {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("image-path", path);
        intent.putExtra("FROM", "photo");
        startActivityForResult(intent, 3);
    }
    
    /**
     * Sends the profile fields except the nickname, with numbers turned into strings; a successful
     * response is not processed further.
     */
    private void updateUserInfo(User user) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("birthday", user.getBirthday());
        params.put("avatar", user.getAvatar());
        params.put("sex", "" + user.getSex());
        params.put("location_id", "" + user.getLocation_id());
        params.put("height", "" + user.getHeight());
        params.put("weight_current", "" + user.getWeight_current());
        params.put("signature", user.getSignature());
        
        SignedHttpClient.requestPost("user/info_update", params, new JsonResponseHandler() {

            @Override
            public void onSuccess(String response) {

            }
        });
    }
    
    /**
     * Uploads the local image under "avatar"; the key returned on success becomes the user's
     * avatar and is then saved with the other fields.
     */
    private void updateUserInfo(String path) {
        FeedService.uploadFile(path, "avatar", new UploadCallback() {
            @Override
            public void fail() {
                super.fail();
                String msg = getString(R.string.submit_fail);
                // TOAST carries a text for the base handler, used here for the failure message.
                baseHandler.obtainMessage(TOAST, msg).sendToTarget();
            }

            @Override
            public void success(String result) {
                try {
                    // Remembering the key lets init skip reloading the avatar when the session
                    // user already carries this same key.
                    on_activity_result_file_key = result;
                    int avatar_width = (int) getResources().getDimension(R.dimen.profile_avatar);
                    String url = ApiUrls.getImageUrl(result, avatar_width, avatar_width);
                    MyPicasso.getInstance(PersonInformationActivity.this).load(url)
                            .placeholder(R.drawable.default_portrait)
                            .error(R.drawable.default_portrait).fit().tag(this).into(portrait);
                    // Written to the session user, which after a GET_USER_INFO is the same object
                    // as the user field.
                    UserSession.getUser().setAvatar(result);
                    updateUserInfo(UserSession.getUser());
                } catch (Exception e) {
                    e.printStackTrace();
                    // An error while showing or saving the uploaded avatar takes the same toast
                    // path as a failed upload.
                    fail();
                }
            }
        });
    }

    public static final String USER = "USER";
    
    /**
     * user must be set before findView and init, which both read it.
     */
    @Override
    public void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_infomation);
        this.user = UserSession.getUser();
        findView();
        init();
    }
    
    /**
     * Runs on every return to the screen, including after each picker closes, so the profile is
     * fetched again each time.
     */
    @Override
    public void doResume() {
        super.doResume();
        // 获取用户信息
        baseHandler.sendEmptyMessage(GET_USER_INFO);
    }
    
    /**
     * The three blocks are independent ifs, so each message code runs only its own block.
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);

        int what = msg.what;
        if (what == UPDATE_USER_INFO) {
            // arg1 of 1 marks a nickname edit; other senders use obtainMessage(what, obj), which
            // leaves arg1 at 0.
            final User update_user = (User) msg.obj;
            final boolean updateNickName = msg.arg1 == 1;
            
            new AsyncTask<User, Void, Result>() {

                @Override
                protected Result doInBackground(User... user) {
                    // Only the catch branch marks failure; network errors get a generic message
                    // and other errors map the exception message through TextViewUtil.
                    Result result = new Result();
                    try {
                        UserApi.updateProfile(user[0],updateNickName);
                        
                    } catch (Exception e) {
                        result.setSuccess(false);
                        if (e instanceof IOException) {
                            result.setResult(getString(R.string.operate_fail, getString(R.string.net_exception)));
                        } else {
                            result.setResult(TextViewUtil.getString(PersonInformationActivity.this, e.getMessage()));
                        }
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Result result) {
                    super.onPostExecute(result);
                    if (!result.isSuccess()) {
                       
                        // When a nickname edit fails, both the shared user object and the label go
                        // back to the nickname saved before the edit.
                        if (updateNickName) {
                            update_user.setNickname(oldNickName);
                            nickNameView.setText(oldNickName);
                        }
                        
                        // The failure text set in doInBackground is shown as a toast through the
                        // base handler.
                        String msg2 = (String) result.getResult();
                        baseHandler.obtainMessage(TOAST, msg2).sendToTarget();
                    }
                }
                
            }.execute(update_user);
        }
        
        if (what == GET_USER_INFO) {
            // Fetches the user for uid off the main thread and publishes it as both the user field
            // and the session user.
            new AsyncTask<Integer, Void, Result>() {

                @Override
                protected Result doInBackground(Integer... params) {
                    Result result = new Result();
                    try {
                        Token token = UserSession.getToken();
                        user = AccountApi.getUser(params[0]);
                        // The fetched user gets the session token copied onto it before it
                        // replaces the session user.
                        user.setToken(token);
                        UserSession.setUser(user);
                        
                    } catch (Exception e) {
                        result.setSuccess(false);
                        if (e instanceof IOException) {
                            result.setResult(getString(R.string.operate_fail, getString(R.string.net_exception)));
                        } else {
                            result.setResult(TextViewUtil.getString(PersonInformationActivity.this, e.getMessage()));
                        }
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Result result) {
                    super.onPostExecute(result);
                    // Redraws from the new user only on success; on failure the screen keeps its
                    // current values and no message is shown.
                    if (result.isSuccess()) {
                        try {
                            init();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.execute(uid);
        }
        
        // 上传头像
        if (what == AVATAR) {
            // obj is a local image path posted by onActivityResult after preview.
            updateUserInfo((String) msg.obj);
        }
    }
    
    /**
     * Fills the avatar, gender, height, age, weight and signature rows from user; the nickname
     * label is set elsewhere.
     */
    protected void init() {
        // 设置用户信息 获取用户头像，性别，身高，生日，体重，签名 显示在布局里面
        
        // 头像
        String avatar = user.getAvatar();
        // on_activity_result_file_key 不等于空说明是那上传图片
        int avatar_width = (int) getResources().getDimension(R.dimen.profile_avatar);
        // The avatar is loaded unless the key from the last upload equals the current avatar,
        // which avoids redrawing an image just shown.
        if(TextUtils.isEmpty(on_activity_result_file_key) || !on_activity_result_file_key.equals(avatar)) {
            String url = ApiUrls.getImageUrl(avatar, avatar_width, avatar_width);
            MyPicasso.getInstance(PersonInformationActivity.this).load(url)
                    .placeholder(R.drawable.default_portrait)
                    .error(R.drawable.default_portrait).fit().tag(this).into(portrait);
        }
           
        
        // 性别
        initSex(index(getResources().getIntArray(R.array.gender_array_value), user.getSex()));
        // 身高
        initHeight(user.getHeight());
        // 生日
        initBirthday(user.getBirthday());
        // 体重
        initWeight(user.getWeight_current());
        // 签名
        initSignature(user.getSignature());
    }
    
    /**
     * A cancelled result stops here, so nothing is stored or sent; any other result is routed by
     * request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            flag = false;
        } else {
            if(requestCode == SignatureActivity.CODE) {
                initSignature(UserSession.getUser().getSignature());
            } else if (requestCode == WheelSingleActivity.GENDER_REQUESTCODE) {
                // VALUE is the selected wheel index, which initSex converts to a sex value.
                initSex(data.getIntExtra("VALUE", 0));
                baseHandler.obtainMessage(UPDATE_USER_INFO, user).sendToTarget();
            } else if (requestCode == WheelSingleActivity.STATURE_REQUESTCODE) {
                // VALUE is a wheel index, e.g. index 55 + 120 gives 175 cm.
                initHeight(data.getIntExtra("VALUE", 0) + MIN_STATURE);
                baseHandler.obtainMessage(UPDATE_USER_INFO, user).sendToTarget();
            } else if (requestCode == DateWheelActivity.DATE_REQUESTCODE) {
                // The three returned numbers are joined with hyphens, e.g. 1990, 1 and 5 give
                // "1990-1-5".
                initBirthday(data.getIntExtra("YEAR", 0) + "-" + data.getIntExtra("MONTH", 0)
                        + "-" + data.getIntExtra("DAY", 0));
                baseHandler.obtainMessage(UPDATE_USER_INFO, user).sendToTarget();
            } else if (requestCode == WeightWheelActivity.REQUESTCODE) {
                initWeight(data.getDoubleExtra("VALUE", 0));
                baseHandler.obtainMessage(UPDATE_USER_INFO, user).sendToTarget();
             } else if (requestCode == 100 || requestCode == 2300) {
                 try {
                     String path = data.getStringExtra("FILE");
  
                     BitmapFactory.Options options = new BitmapFactory.Options();
                     // inJustDecodeBounds only fills outWidth and outHeight, so the size check
                     // does not load the whole bitmap.
                     options.inJustDecodeBounds = true; // 只获取图片的大小信息，而不是将整张图片载入在内存中，避免内存溢出
                     BitmapFactory.decodeFile(path, options);
                     int width = options.outWidth;
                     int height = options.outHeight;
                     int max_image_size = Config.getImageDimension();
                     // Either side above Config.getImageDimension sends the image to the cropper;
                     // smaller images are used directly.
                     if(width > max_image_size || height > max_image_size) {
                         // 进行裁剪
                         startCropImage(path);
                     } else {
                         try {
                             String filePath;
                             // A path containing "_ran_" and 13 digits is used as it is; any other
                             // image is first copied to a path from FileUtils.generateImagePath.
                             if (path.matches("^.*_ran_\\d{13}.*$")) {
                                 filePath = path;
                             } else {
                                 filePath = FileUtils.generateImagePath(path);
                                 FileUtils.copyFile(path, filePath);
                             }
                             // The local file is shown at once, before the upload started by the
                             // AVATAR message finishes.
                             MyPicasso.getInstance(PersonInformationActivity.this)
                                     .load(new File(filePath)).placeholder(R.drawable.default_portrait)
                                     .error(R.drawable.default_portrait).fit().tag(this)
                                     .into(portrait);
                             baseHandler.obtainMessage(AVATAR, filePath).sendToTarget();
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                     }
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             

             } else if (requestCode == 3) { // 自定义图片裁剪完成
                 // The cropper returns the path of the cropped image in "image-path"; it is
                 // previewed and then uploaded like an uncropped one.
                 String path = data.getStringExtra("image-path");
                 MyPicasso.getInstance(PersonInformationActivity.this).load(new File(path))
                 .placeholder(R.drawable.default_portrait)
                 .error(R.drawable.default_portrait).fit().tag(this).into(portrait);
                 baseHandler.obtainMessage(AVATAR, path).sendToTarget();
             }
        }
    }

    /**
     * Each branch matches one view id; most open a picker whose result comes back through
     * onActivityResult.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        int vid = v.getId();
        
        if(vid == R.id.signature_layout) {
            startActivityForResult(new Intent(getBaseContext(), SignatureActivity.class),SignatureActivity.CODE);
        } else if ((vid == R.id.nickname) || (vid == R.id.nickname_layout)) {
            
            // The dialog hides the soft keyboard whenever it closes and forces it open when
            // created, with the cursor after the current nickname.
            CustomAlertDialog dialog = new CustomAlertDialog(this) {
                @Override
                public void dismiss() {
                    EditTextBackEvent editText = (EditTextBackEvent) findViewById(R.id.content);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    super.dismiss();
                }

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    EditTextBackEvent editText = (EditTextBackEvent) findViewById(R.id.content);
                    editText.setOnEditTextImeBackListener(new com.android.ignite.ui.view.post.EditTextBackEvent.EditTextImeBackListener() {
                        @Override
                        public void onImeBack(EditTextBackEvent ctrl, String text) {
                            // Pressing back while the keyboard is up closes the whole dialog.
                            dismiss();
                        }
                    });
                    
                    // Get original nickname.
                    if(nickNameView != null) {
                        editText.setText(nickNameView.getText());
                        editText.setSelection(nickNameView.getText().length());
                    }
                    
                    editText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            };

            dialog.setView(R.layout.alert_input_dialog);
            dialog.findViewById(R.id.desc).setVisibility(View.VISIBLE);

            dialog.setCustomTitle(getString(R.string.edit_nick));
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Dialog d = (Dialog) dialog;
                    EditText editText = (EditText) d.findViewById(R.id.content);
                    String val = editText.getText().toString();
                    if (!TextUtils.isEmpty(val) && val.matches("[a-zA-Z0-9_\u4e00-\u9fa5-]{2,20}")) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        dialog.dismiss();

                        if(nickNameView != null) {
                            // The label changes before the server answers; the update task
                            // restores oldNickName if the save fails.
                            nickNameView.setText(val);
                        }
                        
                        // An unchanged nickname sends nothing; otherwise the old name is kept for
                        // rollback and arg1 = 1 marks the update as a nickname edit.
                        if (!val.equals(user.getNickname())) {
                            oldNickName = user.getNickname();
                            user.setNickname(val);
                            baseHandler.obtainMessage(UPDATE_USER_INFO, 1, 1, user).sendToTarget();
                        }
                    } else {
                        baseHandler.obtainMessage(TOAST,
                                getString(R.string.nick_name_rule)).sendToTarget();
                    }
                }
            }).show();
        } else if (vid == R.id.cancel) {
            finish();
        } else if ((vid == R.id.portrait) || (vid == R.id.portrait_layout)) {
            // A full-width sheet pinned to the bottom of the screen, with a transparent
            // background.
            final Dialog dialog = new Dialog(this, R.style.Custom_dialog_fullscreen);
            dialog.setContentView(R.layout.change_avatar);
            Window mDialogWindow = dialog.getWindow();
            mDialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = mDialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            // Clearing FLAG_DIM_BEHIND keeps the screen behind the sheet undimmed.
            lp.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mDialogWindow.setAttributes(lp);

            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Config.putCache("CHANGE_PROFILE", "CHANGE_PROFILE");
                    // A timestamped file name for the picked image, passed to the gallery with the
                    // avatar folder path.
                    String filePath = "profile_" + System.currentTimeMillis() + ".jpg";
                    Intent intent = new Intent(PersonInformationActivity.this, GridViewActivity.class);
                    intent.putExtra("FILE_BASE_PATH", Config.getBaseAvatarImagePath().getPath());
                    intent.putExtra("FILE_FORMAT", filePath);
                    startActivityForResult(intent, 2300);
                    dialog.dismiss();

                }
            });

            dialog.show();
        } else if (vid == R.id.change_password) {
            startActivity(new Intent(this, ChangePasswordActivity.class));
        } else if (vid == R.id.agreement) {
            startActivity(new Intent(this, WebViewActivity.class));
        } else if (vid == R.id.gender_layout) {
            Intent renameIntent = new Intent(this, WheelSingleActivity.class);
            renameIntent.putExtra("ADAPTER_TYPE", "ARRAY_WHEEL_ADAPTER"); 
            renameIntent.putExtra("ADAPTER_VALUE", getResources().getStringArray(R.array.gender_array));
            // -1 is passed when the user's sex value is not in the value array.
            renameIntent.putExtra("CURRENT_ITEM_INDEX", getIntArrayCurrentItem(getResources().getIntArray(R.array.gender_array_value), user.getSex()));
            startActivityForResult(renameIntent, WheelSingleActivity.GENDER_REQUESTCODE);
        } else if (vid == R.id.stature_layout) {
            Intent renameIntent = new Intent(this, WheelSingleActivity.class);
            renameIntent.putExtra("ADAPTER_TYPE", "ADAPTER_TYPE_INT_NUMERIC");
            renameIntent.putExtra("TITLE", R.string.stature);
            renameIntent.putExtra("MIN_VALUE", MIN_STATURE);
            renameIntent.putExtra("LAYOUT", R.layout.activity_wheel_height);
            renameIntent.putExtra("MAXVALUE", MAX_STATURE);
            double height = user.getHeight();
            // A missing height opens the wheel at 160 cm, which is index 40.
            if (height <= 0) {
                height = 160;
            }
            renameIntent.putExtra("CURRENT_ITEM_INDEX", (int) (height - MIN_STATURE));
            startActivityForResult(renameIntent, WheelSingleActivity.STATURE_REQUESTCODE);
        } else if (vid == R.id.age_layout) {
            Intent heightIntent = new Intent(this, DateWheelActivity.class);
            String birthday = user.getBirthday();
            if(TextUtils.isEmpty(birthday)) {
                // A missing birthday opens the picker at 1990-01-01.
                birthday = "1990-01-01";
            }
            if (!TextUtils.isEmpty(birthday)) {
                String[] ss = birthday.split("-");
                // The picker expects indices: years counted from DateWheelActivity.MIN_YEAR and
                // zero-based month and day, so "1990-01-01" gives month 0 and day 0.
                heightIntent.putExtra("YEAR", Integer.parseInt(ss[0]) - DateWheelActivity.MIN_YEAR);
                heightIntent.putExtra("MONTH", Integer.parseInt(ss[1]) - 1);
                heightIntent.putExtra("DAY", Integer.parseInt(ss[2]) - 1);
                // The latest selectable year is twelve years before the current one.
                heightIntent.putExtra("MAX_YEAR", Calendar.getInstance().get(Calendar.YEAR) - 12);
            }
            startActivityForResult(heightIntent, DateWheelActivity.DATE_REQUESTCODE);
        } else if (vid == R.id.weight_layout) {
            Intent i = new Intent(this, WeightWheelActivity.class);
            double weightValue = user.getWeight_current();
            // A missing weight opens the picker at 60.
            if (weightValue <= 0) {
                weightValue = 60;
            }
            // The double's text is split into whole and decimal parts, e.g. 60.0 gives 60 and 0,
            // and 72.5 gives 72 and 5.
            String[] value = ("" + weightValue).split("\\.");
            i.putExtra("NUMBER1", Integer.parseInt(value[0]));
            i.putExtra("NUMBER2", Integer.parseInt(value[1]));
            startActivityForResult(i, WeightWheelActivity.REQUESTCODE);
        } else if (vid == R.id.follows) {
            Intent followsIntent = new Intent(this, UsersListActivity.class);
            // Both lists open UsersListActivity for the id captured in uid and differ only in the
            // TYPE extra.
            followsIntent.putExtra("ID", uid);
            followsIntent.putExtra("TYPE", 100);
            startActivity(followsIntent);
        } else if (vid == R.id.friends) {
            Intent friendsIntent = new Intent(this, UsersListActivity.class);
            friendsIntent.putExtra("ID", uid);
            friendsIntent.putExtra("TYPE", 200);
            startActivity(friendsIntent);
        }
    }
}
