/*
 * Edits the signed-in user's profile: avatar, nickname, gender, height, birthday (shown as age),
 * current weight and signature. Row taps in onClick open dialogs or picker activities, and
 * onActivityResult writes each picked value back onto the user field and the matching view.
 * Changes then reach the server through handler messages: UPDATE_USER_INFO runs
 * UserServer.updateUserInfo in the background, and AVATAR uploads an image file before posting the
 * profile fields. Each resume posts GET_USER_INFO, which reloads the user from the server into
 * both the field and Session, then redraws the screen through init.
 */
package com.android.ignite.profile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.android.ignite.activity.CropImageActivity;
import com.android.ignite.activity.SignatureActivity;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.feed.server.FeedServer;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.gallery.GridViewActivity;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.framework.util.FileUtil;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.framework.util.TextViewUtil;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.interfaces.OnComplete;
import com.android.ignite.login.server.LoginServer;
import com.android.ignite.post.activity.WeightWheelActivity;
import com.android.ignite.post.view.EditTextBackEvent;
import com.android.ignite.register.bo.Result;
import com.android.ignite.register.bo.Token;
import com.android.ignite.user.bo.User;
import com.android.ignite.user.server.UserServer;
import com.android.ignite.util.Config;
import com.android.ignite.util.Session;
import com.android.ignite.util.URLConfig;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PersonInformationActivity extends BaseActivity{
	private ImageView portrait;
	/**
	 * Message code for "upload this avatar file"; msg.obj carries the local file path.
	 */
	private static final int AVATAR = 330003;
	private TextView nickNameView;
	private TextView genderView;
	private TextView statureView;
	private TextView signatureView;
	private TextView ageView;
	private TextView myWeightView;
	public static final String USER = "USER";
	private User user;
	/**
	 * Message code that refetches the profile for uid and redraws the screen when the fetch
	 * succeeds.
	 */
	private static final int GET_USER_INFO = 30033;
	/**
	 * Message code that pushes user to the server; arg1 == 1 marks a nickname change, which is
	 * rolled back if the call fails.
	 */
	private static final int UPDATE_USER_INFO = 10011;
	/**
	 * Read from Session once, when the activity object is built, and used for both the refetch and
	 * the follows and friends lists.
	 */
	private int uid = Session.getUid();
	/**
	 * Nickname held before the last edit, restored on screen and on the user if the update call
	 * fails.
	 */
	private String oldNickName;
	/**
	 * Key of the avatar uploaded last; init skips reloading the avatar when the user's avatar
	 * already equals it.
	 */
	private String on_activity_result_file_key;
	/**
	 * Bounds of the height wheel in whole units; the wheel index is the height minus MIN_STATURE.
	 */
	private int MIN_STATURE = 120;
	private int MAX_STATURE = 240;
	private View portraitLayout,nicknameLayout,genderLayout,
			statureLayout,weightLayout,ageLayout;
	private View cancelView;
	@Override
	public void doCreate(Bundle savedInstanceState) {
		// The USER extra is JSON for a User; if parsing throws, user stays null and only the
		// nickname setup in findView checks for that, while init reads user directly.
		setContentView(R.layout.activity_edit_infomation);
		String user_extra = getIntent().getStringExtra(USER);
		try {
			user = gson.fromJson(user_extra, User.class);
		}catch(Exception e) {
			e.printStackTrace();
		}
		findView();
		init();
	}
	
	@Override
	public void doResume() {
		super.doResume();
		// Posted on every resume, so the profile is refetched after returning from any picker or
		// editor started here.
		baseHandler.sendEmptyMessage(GET_USER_INFO);
	}
	
	/**
	 * Draws every field from user; it runs on create and again after each successful refetch.
	 */
	protected void init() {
		String image_name = user.getAvatar();
		
		int width = (int) getResources().getDimension(R.dimen.profile_avatar);
		int height = width;
		// When the avatar name equals the key just uploaded, the image already set by the upload
		// path is left as is rather than reloaded.
		if(TextUtils.isEmpty(on_activity_result_file_key) || 
				!on_activity_result_file_key.equals(image_name)) {
			String uri = URLConfig.getUrlDownloadAvatarImage(image_name,width,height);
			MyPicasso.with(this).load(uri).placeholder(
					R.drawable.default_portrait).error(
			R.drawable.default_portrait).fit().tag(this).into(portrait);
		}
		
		
		
		int[] sex_value_array = getResources().getIntArray(R.array.gender_array_value);
		// The stored sex is a value from gender_array_value, but initSex takes a position, so it
		// is mapped first; a value not in the array gives -1, initSex then throws inside its own
		// catch and the gender text is left unchanged.
		initSex(index(sex_value_array,user.getSex()));
		
		initHeight(user.getHeight());
		initBirthday(user.getBirthday());
		initWeight(user.getWeight_current());
		String signature = user.getSignature();
		initSignature(signature);
	}
	
	private void initSignature( String signature) {
		// Empty or null signatures show a placeholder string instead of blank text.
		if(TextUtils.isEmpty(signature)) {
			signatureView.setText(R.string.no_signature);
		} else {
			signatureView.setText(signature);
		}
	}
	
	/**
	 * Looks up each row and value view and sets this activity as the click listener; the nickname
	 * text is filled here only when user parsed.
	 */
	private void findView() {
		portraitLayout = findViewById(R.id.portrait_layout);
		portraitLayout.setOnClickListener(this);
		cancelView = findViewById(R.id.cancel);
		cancelView.setOnClickListener(this);
		
		portrait = (ImageView)findViewById(R.id.portrait);
		portrait.setOnClickListener(this);
		
		nicknameLayout = findViewById(R.id.nickname_layout);
		nicknameLayout.setOnClickListener(this);
		
		nickNameView = (TextView)findViewById(R.id.nickname);
		nickNameView.setOnClickListener(this);
		
		if(null != user) {
			nickNameView.setText(user.getNickname());
		}
		
		genderLayout = findViewById(R.id.gender_layout);
		genderView = (TextView)findViewById(R.id.gender);
		
		statureLayout = findViewById(R.id.stature_layout);
		statureView = (TextView)findViewById(R.id.stature);
		
		ageLayout = findViewById(R.id.age_layout);
		ageView = (TextView)findViewById(R.id.age);
		
		weightLayout = findViewById(R.id.weight_layout);
		myWeightView = (TextView)findViewById(R.id.my_weight);
		
		signatureView = (TextView)findViewById(R.id.signature);
		View signatureLayout = findViewById(R.id.signature_layout);
		
		signatureLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		statureLayout.setOnClickListener(this);
		ageLayout.setOnClickListener(this);
		weightLayout.setOnClickListener(this);
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		int what = msg.what;
		if(what ==  UPDATE_USER_INFO) {
			final User _user = (User)msg.obj;
			// Messages from onActivityResult use obtainMessage(what, obj), so arg1 is 0 there and
			// only the nickname dialog sets it to 1.
			final boolean update_nick_name = (msg.arg1 == 1);
			AsyncTask<User, Void, Result> asy = new AsyncTask<User, Void, Result>() {
				@Override
				protected Result doInBackground(User... params) {
					Result result = new Result();
					try {
						UserServer.updateUserInfo(params[0],update_nick_name);
					} catch(Exception e) {
						result.setSuccess(false);
						if(e instanceof IOException) {
							String message_text = getString(R.string.operate_fail,
									getString(R.string.net_exception));
							result.setResult(message_text);
						} else {
							String message_text = TextViewUtil.getString(PersonInformationActivity.this,
									e.getMessage());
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
						// Only a nickname change is undone on failure; the failed height, weight,
						// birthday or gender values stay on the user and on screen.
						if(update_nick_name) {
							_user.setNickname(oldNickName);
							nickNameView.setText(oldNickName);
						}
						String msg_text = (String)result.getResult();
						baseHandler.obtainMessage(3333,msg_text).sendToTarget();
					}
				}
			};
			asy.execute(_user);
		} else if(what == GET_USER_INFO) {
			AsyncTask<Integer,Void,Result>asy = new AsyncTask<Integer, Void, Result>() {
				@Override
				protected Result doInBackground(Integer... params) {
					Result result = new Result();
					try { 
						// The token is read before the fetch and put back on the returned user,
						// because the freshly fetched user does not carry it; the result also
						// replaces the Session user.
						Token token = Session.getToken();
						user  = LoginServer.getUserInfo(params[0]);
						user.setToken(token);
						Session.setUser(user);
					} catch(Exception e) {
						result.setSuccess(false);
						if(e instanceof IOException) {
							String message_text = getString(R.string.operate_fail,
									getString(R.string.net_exception));
							result.setResult(message_text);
						} else {
							String message_text = TextViewUtil.getString(PersonInformationActivity.this,
									e.getMessage());
							result.setResult(message_text);
						}
						e.printStackTrace();
					}
					return result;
				}
				
				protected void onPostExecute(Result result) {
					super.onPostExecute(result);
					// init runs on the main thread only after a successful fetch, and any
					// exception it throws is caught so a bad field cannot crash the redraw.
					if(result.isSuccess()) {
						try {
							init();
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			asy.execute(uid);
		} else if(what == AVATAR) {
			// The path comes from onActivityResult, either the picked or copied file or the
			// cropped one.
			String file_path = (String)msg.obj;
			updateUserInfo(file_path);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// Request code 58456 marks the signature editor; on return the signature is read from
		// Session, not from an intent extra.
		if(id == R.id.signature_layout) {
			Intent intent = new Intent(getBaseContext(),SignatureActivity.class);
			startActivityForResult(intent,58456);
		} else if(id == R.id.nickname ||id == R.id.nickname_layout) {
			
			CustomAlertDialog alertDialog = new CustomAlertDialog(this) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					// The back key inside the text field closes the dialog, and the overridden
					// dismiss hides the soft keyboard opened here.
					EditTextBackEvent edit = (EditTextBackEvent)findViewById(R.id.content);
					edit.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
						@Override
						public void onImeBack(EditTextBackEvent ctrl, String text) {
							dismiss();
						}
					});
					if(null != nickNameView) {
						edit.setText(nickNameView.getText());
						edit.setSelection(nickNameView.getText().length());
					}
					edit.requestFocus();
					((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).
		    		toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
				
				@Override
				public void dismiss() {
					EditTextBackEvent edit = (EditTextBackEvent)findViewById(R.id.content);
					InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit.getWindowToken(),0);
					super.dismiss();
				}
			};
			alertDialog.setView(R.layout.alert_input_dialog);
			alertDialog.findViewById(R.id.desc).setVisibility(View.VISIBLE);
			String title = getString(R.string.edit_nick);
			
			alertDialog.setCustomTitle(title);
			alertDialog.setNegativeButton(
					R.string.cancel,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			});
			alertDialog.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					EditText edit = (EditText)((Dialog)dialog).findViewById(R.id.content);
					String nickname = edit.getText().toString();
					
					// Accepts 2 to 20 characters of ASCII letters, digits, underscore, hyphen or
					// the CJK Unified Ideographs block; "ab" and "Tom_1" pass, while "a" or "a b"
					// fail and show the rule text without closing the dialog.
					if(TextUtils.isEmpty(nickname) || !nickname.matches("[a-zA-Z0-9_\u4e00-\u9fa5-]{2,20}")) {
						baseHandler.obtainMessage(3333,
								getString(R.string.nick_name_rule)).sendToTarget();
						return ;
					}
					InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit.getWindowToken(),0);
					dialog.dismiss();
					if(null != nickNameView) {
						nickNameView.setText(nickname);
					}
					// An unchanged nickname sends nothing; otherwise the old name is saved for
					// rollback before the user is changed and sent with arg1 = 1.
					if(!nickname.equals(user.getNickname())) {
						oldNickName = user.getNickname();
						user.setNickname(nickname);
						baseHandler.obtainMessage(UPDATE_USER_INFO,1,1,user).sendToTarget();
					}
				}
			}).show();
		} else if(id == R.id.cancel) {
			finish();
		} else if(id == R.id.portrait || id == R.id.portrait_layout) {
			// Bottom sheet for changing the avatar: width -1 is MATCH_PARENT, gravity pins it to
			// the bottom, and clearing FLAG_DIM_BEHIND stops the activity behind from being
			// dimmed.
			final Dialog dialog = new Dialog(PersonInformationActivity.this, R.style.Custom_dialog_fullscreen);
	        dialog.setContentView(R.layout.change_avatar);
	
	        Window window = dialog.getWindow();
	        window.setBackgroundDrawableResource(android.R.color.transparent);
	        WindowManager.LayoutParams p = window.getAttributes();
	        p.width = -1;
	        p.gravity = Gravity.BOTTOM;
	
	        p.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	        
	        window.setAttributes(p);

	        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	        dialog.findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View paramView) {
	        		Config.putCache("CHANGE_PROFILE", "CHANGE_PROFILE");
					// The file name is made unique with the current millisecond time, and the
					// gallery receives the avatar folder and this name; its result arrives under
					// request code 2300.
					String photo_name = "profile_"+System.currentTimeMillis() +".jpg";
					Intent intent = new Intent(PersonInformationActivity.this,GridViewActivity.class);
					File file = Config.getBaseAvatarImagePath();
					String base_path = file.getPath();
					intent.putExtra("FILE_BASE_PATH",base_path);
					intent.putExtra("FILE_FORMAT",photo_name);
					startActivityForResult(intent, 2300);
					dialog.dismiss();
	        	}
	        });

			dialog.show();
		} else if(id == R.id.change_password) {
			Intent intent  = new Intent(this,ChangePasswordActivity.class);
			startActivity(intent);
		} else if(id == R.id.agreement) {
			Intent intent = new Intent(this,WebViewActivity.class);
			startActivity(intent);
		} else if(id == R.id.gender_layout) {//性别
			Intent intent = new Intent(this,WheelSingleActivity.class);
			intent.putExtra("ADAPTER_TYPE","ARRAY_WHEEL_ADAPTER");
			intent.putExtra("ADAPTER_VALUE",getResources().getStringArray(R.array.gender_array));
			// The wheel starts at the position of the current sex value, or -1 when the value is
			// not in the list; the result comes back under 1000.
			intent.putExtra("CURRENT_ITEM_INDEX",getIntArrayCurrentItem(getResources().getIntArray(R.array.gender_array_value),user.getSex()));
			startActivityForResult(intent,1000);
		} else if(id == R.id.stature_layout) {//身高
			Intent intent = new Intent(this,WheelSingleActivity.class);
			intent.putExtra("ADAPTER_TYPE","ADAPTER_TYPE_INT_NUMERIC");
			intent.putExtra("TITLE",R.string.stature);
			intent.putExtra("MIN_VALUE",MIN_STATURE);
			intent.putExtra("LAYOUT",R.layout.activity_wheel_height);
			intent.putExtra("MAXVALUE",MAX_STATURE);
			// An unset height starts the wheel at 160; for example a height of 175 gives starting
			// index 175 - 120 = 55.
			double height = user.getHeight();
			if(height <= 0) {
				height =160;
			}
			intent.putExtra("CURRENT_ITEM_INDEX",(int)(height -MIN_STATURE));
			startActivityForResult(intent,2000);
		} else if(id ==  R.id.age_layout) {//年龄
			Intent intent = new Intent(this,DateWheelActivity.class);
			String birthday = user.getBirthday();
			// With no birthday the wheel starts at 1990-01-01; the year is passed as an offset
			// from DateWheelActivity.MIN_YEAR and month and day as zero-based positions.
			if(TextUtils.isEmpty(birthday)) {
				birthday = "1990-01-01";
			}
			if(!TextUtils.isEmpty(birthday)){
				String[] _array = birthday.split("-");
				intent.putExtra("YEAR",Integer.parseInt(_array[0]) - DateWheelActivity.MIN_YEAR);
				intent.putExtra("MONTH",Integer.parseInt(_array[1]) - 1);
				intent.putExtra("DAY",Integer.parseInt(_array[2]) - 1);
				Calendar calendar = Calendar.getInstance();
				// The newest selectable year is twelve years before the current one.
				int max_year = calendar.get(Calendar.YEAR) - 12;
				intent.putExtra("MAX_YEAR",max_year);
			}
			startActivityForResult(intent, 3000);
		} else if(id == R.id.weight_layout) {//当前体重
			Intent intent = new Intent(this,WeightWheelActivity.class);
			double weight = user.getWeight_current();
			// An unset weight starts at 60; the decimal string is split at the point, so 60.0
			// sends 60 and 0, and 72.5 sends 72 and 5.
			if(weight <= 0) {
				weight = 60;
			}
			String[] array = (weight +"").split("\\.");
			intent.putExtra("NUMBER1",Integer.parseInt(array[0]));
			intent.putExtra("NUMBER2",Integer.parseInt(array[1]));
			startActivityForResult(intent, 5000);
		} else if(id == R.id.follows) {
			Intent intent = new Intent(this,UsersListActivity.class);
			intent.putExtra("ID",uid);
			// The same list screen serves both lists: TYPE 100 is used for follows and 200 for
			// friends, each for uid.
			intent.putExtra("TYPE",100);
			startActivity(intent);
		} else if(id == R.id.friends) {
			Intent intent = new Intent(this,UsersListActivity.class);
			intent.putExtra("ID",uid);
			intent.putExtra("TYPE",200);
			startActivity(intent);
		}
	}   
	
	/**
	 * 保存头像信息
	 * @param file_path
	 */
	private void updateUserInfo(String file_path) {
		// Uploads the avatar file, and on success shows the image from the returned key and posts
		// the full profile with that key as the avatar; any failure, including one thrown in
		// success, shows the submit-failure text.
		final OnComplete onComplete = new OnComplete() {
			@Override
			public void success(String key) {
				try {
					//利用Picasso设置图片
					on_activity_result_file_key = key;
					
					int width = (int) getResources().getDimension(R.dimen.profile_avatar);
					int height = width;
					
					String uri = URLConfig.getUrlDownloadAvatarImage(key,width,height);
					MyPicasso.with(PersonInformationActivity.this).load(uri).placeholder(
							R.drawable.default_portrait).error(
					R.drawable.default_portrait).fit().tag(this).into(portrait);
					
					//重新保存用户信息
					Session.getUser().setAvatar(key);
					// The Session user is sent here rather than the user field, so the avatar key
					// reaches the server together with the other stored fields.
					updateUserInfo(Session.getUser());
					
				} catch(Exception e) {
					e.printStackTrace();
					fail();
				}
			}
			@Override
			public void fail() {
				super.fail();
				String message_text = getString(R.string.submit_fail);
				baseHandler.obtainMessage(
						3333,message_text).sendToTarget();
			}
		};
		FeedServer.submitFile(file_path,"avatar",onComplete);
	}
	
	/**
	 * 更新用户信息
	 * @param user
	 * @throws Exception
	 */
	private void updateUserInfo(User user) throws Exception {
		// Posts the profile fields to the info update endpoint with numbers sent as strings; the
		// nickname is not among them and the success callback does nothing.
		String url = "user/info_update";
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("birthday",user.getBirthday());
		param.put("avatar",user.getAvatar());
		param.put("sex",""+user.getSex());
		param.put("location_id",""+user.getLocation_id());
		param.put("height",""+user.getHeight());
		param.put("weight_current",""+user.getWeight_current());
		param.put("signature",user.getSignature());
		MyAsyncHttpClient.post(url,param, new BaseAHRHandler() {
			@Override
			public void onSuccess(String data){
				
			}
		});
	}
	
	/**
	 * Returns the position of the first element equal to target, or -1 when none matches or the
	 * array is empty.
	 */
	private int getIntArrayCurrentItem(int[] array,int target) {
		int index = -1;
		int i = 0;
		for(int item : array) {
			if(item == target) {
				index = i;
				break;
			}
			i++;
		}
		return index;
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; every other result code is treated as a success, and the
		// picker data intent is read without a null check.
		if(resultCode != Activity.RESULT_CANCELED) {
			if(requestCode == 58456) {
				initSignature(Session.getUser().getSignature());
			} else if(requestCode == 1000) {
				// VALUE is the chosen wheel position, which initSex turns into the stored sex
				// value before the update is posted.
				int sex = data.getIntExtra("VALUE",0);
				initSex(sex);
				baseHandler.obtainMessage(UPDATE_USER_INFO,user).sendToTarget();
			} else if(requestCode == 2000) {
				int index = data.getIntExtra("VALUE",0);
				// The wheel index is turned back into a height; for example index 55 gives 55 +
				// 120 = 175.
				int stature = index +MIN_STATURE;
				initHeight(stature);
				baseHandler.obtainMessage(UPDATE_USER_INFO,user).sendToTarget();
			} else if(requestCode == 3000) {
				int year = data.getIntExtra("YEAR",0);
				int month = data.getIntExtra("MONTH",0);
				int day = data.getIntExtra("DAY",0);
				// The parts are joined without zero padding, for example 1990-1-5, which the
				// yyyy-MM-dd parse in initBirthday still reads.
				String birthday = year +"-" +month+"-"+day;
				initBirthday(birthday);
				baseHandler.obtainMessage(UPDATE_USER_INFO,user).sendToTarget();
			} else if(requestCode == 5000) {
				double weight = data.getDoubleExtra("VALUE", 0);
				initWeight(weight);
				baseHandler.obtainMessage(UPDATE_USER_INFO,user).sendToTarget();
			} else if(requestCode == 2300) {
				try {
					String file = data.getStringExtra("FILE");
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(file, options);
					int width = options.outWidth;
					int height = options.outHeight;
					int min = Config.getImageDimension();
					if(width <= min && height <=min) {
						String new_file = file;
						try { 
							// Unless the path already contains _ran_ followed by 13 digits, the
							// image is first copied to a new path from FileUtil.getFile and that
							// copy is shown and uploaded.
							if(!file.matches("^.*_ran_\\d{13}.*$")) {
								 new_file = FileUtil.getFile(file);
								 FileUtil.copyFile(file, new_file);
							}
							MyPicasso.with(this).load(new File(new_file)).placeholder(
							R.drawable.default_portrait).error(
									R.drawable.default_portrait).fit().tag(this).into(portrait);
							
							baseHandler.obtainMessage(AVATAR, new_file).sendToTarget();
						}catch(Exception e) {
							e.printStackTrace();
						}
					} else {
						startCropImage(file);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				
			} else if(requestCode == 100) {
				// Same handling as request 2300: a small image is copied if needed, shown and
				// uploaded, and a large one is cropped.
				try {
					String file = data.getStringExtra("FILE");
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(file, options);
					int width = options.outWidth;
					int height = options.outHeight;
					int min = Config.getImageDimension();
					if(width <= min && height <=min) {
						String new_file = file;
						try { 
							if(!file.matches("^.*_ran_\\d{13}.*$")) {
								 new_file = FileUtil.getFile(file);
								 FileUtil.copyFile(file, new_file);
							}
							MyPicasso.with(this).load(new File(new_file)).placeholder(
							R.drawable.default_portrait).error(
									R.drawable.default_portrait).fit().tag(this).into(portrait);
							
							baseHandler.obtainMessage(AVATAR, new_file).sendToTarget();
						}catch(Exception e) {
							e.printStackTrace();
						}
					} else {
						startCropImage(file);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				
			} else if(requestCode == 3) {
				// Result of the cropper started by startCropImage: the cropped file is shown at
				// once and then uploaded through AVATAR.
				String file_path = data.getStringExtra("image-path");
				MyPicasso.with(this).load(new File(file_path)).placeholder(
						R.drawable.default_portrait).error(
				R.drawable.default_portrait).fit().tag(this).into(portrait);
				baseHandler.obtainMessage(AVATAR, file_path).sendToTarget();
			}
		}
	}
	
	/**
	 * Request code 3 routes the cropped path back to onActivityResult.
	 */
	private void startCropImage(String file_path) {
		Intent intent = new Intent(this,CropImageActivity.class);
		intent.putExtra("image-path",file_path);
		startActivityForResult(intent, 3);
	}
	
	/**
	 * 设置当前体重
	 * @param weight
	 */
	private void initWeight(double weight) {
		// A weight of zero or less leaves both the view and the user unchanged; the trailing .0 is
		// dropped, so 65.0 shows as 65 and 65.5 stays 65.5.
		if(weight > 0) {
			String weight_text = getString(R.string.weight_num,
					(weight +"").replaceAll("\\.0+$",""));
			myWeightView.setText(weight_text);
			user.setWeight_current(weight);
		}
	}
	
	/**
	 * 设置年龄
	 * @param birthday
	 */
	private void initBirthday(String birthday) {
		// The birthday is stored on the user before parsing, so a string that fails to parse is
		// still kept while the age text stays as it was.
		if(!TextUtils.isEmpty(birthday)) {
			user.setBirthday(birthday);
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date d1 = dateFormat.parse(birthday);
				Date d2 = Calendar.getInstance().getTime();
				// The age is worked out by DateUtil.getAge from the birthday to now.
				String age = DateUtil.getAge(d1,d2) +"";
				ageView.setText(getString(R.string.year,age));
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 设置身高
	 * @param stature
	 */
	private void initHeight( double stature) {
		// The height is stored even when it is zero or negative, but text is only drawn for
		// positive values; 170.0 is shown as 170.
		user.setHeight(stature);
		if(stature > 0) {
			String stature_text = getString(R.string.stature_cm,(stature +"").replaceAll("\\.0+$",""));
			statureView.setText(stature_text);
		}
	}
	
	/**
	 * Linear search for the first position of t, giving -1 when it is missing.
	 */
	private int index(int[] array,int t) {
		int i =0;
		for(int w : array) {
			if(t == w) {
				return i;
			}
			i++;
		}
		return -1;
	}
	
	/**
	 * 设置性别
	 * @param sex
	 */
	private void initSex(int sex) {
		// sex is a position shared by the name and value arrays; a position out of range throws
		// into the catch, leaving the user's sex and the text unchanged.
		try {
			String[] gender_array = getResources().getStringArray(R.array.gender_array);
			int[] gender_array_value = getResources().getIntArray(R.array.gender_array_value);
			int value = gender_array_value[sex];
			user.setSex(value);
			String name = gender_array[sex];
			genderView.setText(name);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
