/*
 * Second registration step: sets a nickname and an optional avatar, then opens the main screen.
 * Clicks post codes to baseHandler, and the overridden handleMessage acts on them. Picking a photo
 * leads through the gallery picker (request 2300) and a copy to a crop screen (request 3), whose
 * path is stored in avatar_path and shown in the portrait view. On DONE the nickname is checked
 * and updated in the background. On success, a chosen avatar is uploaded, its key is set on the
 * session user and posted to user/info_update before MAIN_PAGE; otherwise MAIN_PAGE follows
 * directly.
 */
package com.android.ignite.ui.activity.register;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ignite.R;
import com.android.ignite.ui.activity.CropImageActivity;
import com.android.ignite.ui.activity.FragmentMainActivity;
import com.android.ignite.utils.base.BaseAHRHandler;
import com.android.ignite.utils.base.MyAsyncHttpClient;
import com.android.ignite.server.feed.FeedServer;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.gallery.GridViewActivity;
import com.android.ignite.utils.FileUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.TextViewUtil;
import com.android.ignite.interfaces.OnComplete;
import com.android.ignite.model.bo.register.Result;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.server.user.UserServer;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.Session;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class RegisterNextActivity extends BaseActivity {

	/**
	 * Message codes handled in handleMessage.
	 */
	private static final int DONE = 2000;
	
	private static final int SUBMIT_AVATAR = 33000;
	
	private static final int MAIN_PAGE = 44000;
	
	/**
	 * Opens the image picker.
	 */
	private static final int CAMERA = 1000;
	
	private ImageView portrait;
	/**
	 * Path of the cropped image, set by the request-3 result; while empty, DONE goes straight to
	 * the main page.
	 */
	private String avatar_path;
	private TextView doneView;

	/** The open instance, so the suggestion screens it leads to can close it; null once destroyed. */
	public static RegisterNextActivity registerNextInstance;
	
	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register_next);
		// Cleared in onDestroy so a destroyed instance is not reachable through the static field.
		registerNextInstance = this;
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		registerNextInstance = null;
	}

	private void init(){
		portrait = (ImageView) findViewById(R.id.capture_portrait);
		portrait.setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		doneView = (TextView) findViewById(R.id.done);
		doneView.setOnClickListener(this);
		
		EditText usernameView = (EditText) findViewById(R.id.username);
		usernameView.setOnClickListener(this);
		
		// Only afterTextChanged acts: done is enabled when the text holds any non-whitespace
		// character.
		usernameView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if(TextUtils.isEmpty(text) || text.trim().length() == 0){
					int color = getResources().getColor(R.color.change_mobile_bt_gray);
					doneView.setBackgroundColor(color);
					doneView.setEnabled(false);
				}else{
					doneView.setBackgroundColor(getResources().getColor(R.color.orange));
					doneView.setEnabled(true);
				}
			}
		});
		// Prefills the nickname from the session user; done starts enabled only when a nickname
		// exists.
		String nickname = "";
		User user = Session.getUser();
		if(user!=null){
			nickname = user.getNickname();
		}
		if(!TextUtils.isEmpty(nickname)){
			usernameView.setText(nickname);
			doneView.setEnabled(true);
		}else{
			doneView.setEnabled(false);
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		if (id == R.id.capture_portrait) {
			baseHandler.sendEmptyMessage(CAMERA);
		} else if (id == R.id.done) {
			baseHandler.sendEmptyMessage(DONE);
		}else if (id == R.id.cancel) {
			finish();
		}
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		int what = msg.what;
		if(what == MAIN_PAGE){
			Intent intent = new Intent(RegisterNextActivity.this, FragmentMainActivity.class);
	        // CLEAR_TOP brings an existing main activity forward and drops the screens above it,
	        // and this one then finishes.
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
			finish(); 
		}else if(what == SUBMIT_AVATAR){//用户名提交成功后，提交头像
			String file_path = (String)msg.obj;
			updateUserInfo(file_path);
		}else if(what == CAMERA){
			// The timestamp in the name, e.g. "profile_<millis>.jpg", separates photos inside the
			// avatar directory; the result comes back as request 2300.
			String photo_name = "profile_" + System.currentTimeMillis() + ".jpg";
			Intent intent = new Intent(this, GridViewActivity.class);
			String basePath = Config.getBaseAvatarImagePath().getAbsolutePath();
			intent.putExtra("FILE_BASE_PATH", basePath);
			intent.putExtra("FILE_FORMAT", photo_name); 
			startActivityForResult(intent, 2300);
		}else if(what == DONE){//先验证用户名
			// The text is not trimmed, so "  " passes the empty check but fails the pattern below.
			String username = ((EditText)findViewById(R.id.username)).getEditableText().toString();
			String hint = getString(R.string.input_nick_name);
			if(TextUtils.isEmpty(username)){
				Toast.makeText(RegisterNextActivity.this, getString(R.string.please_input, hint), Toast.LENGTH_SHORT).show();
			}else{
				
				// matches is set true when the pattern fails, so the request goes out only for a
				// valid name. For example, "Al_1" is sent, while "a" (too short) or "a b" (space)
				// gets the nick_name_rule toast.
				boolean matches  = false;
				if(!username.matches("[a-zA-Z0-9_\u4e00-\u9fa5-]{2,20}")){//用户名只允许中文字符、字母、数字、下划线和连字符,2-20个字符以内
		           matches = true;
		        }
				if(!TextUtils.isEmpty(username) && !matches){
					new AsyncTask<String, Void, Result>() {
						
						@Override
						protected Result doInBackground(String... params) {
							Result result = new Result();
							try{
								HashMap<String, Object> param = new HashMap<String, Object>();
								param.put("nickname", params[0]);
								UserServer.updateUserInfo(param);
							}catch(Exception e){
								result.setSuccess(false);
								if(e instanceof IOException){
									String message_text = getString(R.string.net_exception);
									result.setResult(message_text);
								}else{
									// Non-network errors are turned into display text through
									// TextViewUtil from the exception message.
									String message_text = TextViewUtil.getString(getBaseContext(), e.getMessage());
									result.setResult(message_text);
								}
							
								e.printStackTrace();
							}
							return result;
						}
						@Override
						protected void onPostExecute(Result result) {
							super.onPostExecute(result);
							if(result.isSuccess()){
								// The avatar is submitted only after the nickname update succeeds;
								// with no avatar the main page opens at once.
								if(TextUtils.isEmpty(avatar_path)){
									baseHandler.sendEmptyMessage(MAIN_PAGE);
								}else{
									baseHandler.obtainMessage(SUBMIT_AVATAR, avatar_path).sendToTarget();
								}
							}else{
								String msg_text = (String)result.getResult();
								baseHandler.obtainMessage(TOAST, msg_text).sendToTarget();
							}
						};
					}.execute(username);
				}else{
					String message_text = getString(R.string.nick_name_rule);
		            baseHandler.obtainMessage(TOAST, message_text).sendToTarget();
				}
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or crop leaves the current avatar unchanged.
		if(resultCode == RESULT_CANCELED)
			return;
		// Picker results: the chosen file is copied to a newly generated path and the copy is sent
		// to the crop screen.
		if(requestCode==100 || requestCode==2300){
			try {
				String file = data.getStringExtra("FILE");
				try {
					String new_file = FileUtils.generateImagePath(file);
					FileUtils.copyFile(file, new_file);
					startCropImage(new_file);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else if(requestCode == 3){
			// Crop result: the path is stored for DONE and the image is loaded into the portrait
			// view, falling back to the default portrait on error.
			String file_path = data.getStringExtra("image-path");
			try {
				this.avatar_path = file_path; 
				MyPicasso.with(this)
					.load(new File(avatar_path))
					.placeholder(R.drawable.default_portrait)
					.error(R.drawable.default_portrait)
					.fit()
					.tag(this)
					.into(portrait);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void startCropImage(String file_path) {
		Intent intent = new Intent(getBaseContext(), CropImageActivity.class);
		intent.putExtra("image-path", file_path);
		intent.putExtra("FROM", "photo");
		startActivityForResult(intent, 3);
	}
	
	/**
	 * Uploads the file as an "avatar" through FeedServer. On success the returned key is stored on
	 * the session user and posted; any failure shows the submit_fail toast.
	 */
	private void updateUserInfo(String file_path) {
		OnComplete onComplete = new OnComplete() {
			
			@Override
			public void success(String key) {
				try{
					Session.getUser().setAvatar(key);
					updateUserInfo(Session.getUser());
				}catch(Exception e){
					// Any exception, including a missing session user, is reported through fail.
					fail();
				}
			}
			@Override
			public void fail() {
				super.fail();
				String message_text = getString(R.string.submit_fail);
				baseHandler.obtainMessage(TOAST, message_text).sendToTarget();
			}
		};
		FeedServer.submitFile(file_path, "avatar", onComplete);
	}
	
	/**
	 * Posts only the avatar field to user/info_update and opens the main page on success.
	 */
	private void updateUserInfo(User user) throws Exception{
		String url = "user/info_update";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("avatar", user.getAvatar());
		MyAsyncHttpClient.post(url, params,new BaseAHRHandler(){
			@Override
			public void onSuccess(String data) {
				baseHandler.sendEmptyMessage(MAIN_PAGE);
			}
		});
	}
}
