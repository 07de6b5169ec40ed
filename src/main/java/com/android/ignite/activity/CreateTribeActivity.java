/*
 * Form that creates a tribe, or edits an existing one passed in as "data", depending on the "from"
 * extra. To set the avatar, tapping the image opens GridViewActivity (request 2300). The picked
 * file is previewed and sent to CropImageActivity (request 3), then the cropped file is uploaded
 * through FeedServer.submitFile, and the returned key goes into on_activity_result_file_key.
 * commit posts to clan/clan/create and modify posts to clan/clan/edit, both with that key, after
 * checking the name, a description of at least 10 characters and that no upload is running. On
 * success they set cache refresh flags and open the tribe's detail or profile screen.
 */
package com.android.ignite.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.BaseActivity;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.dialog.CancelAndYesDialog;
import com.android.ignite.entity.ClanEntity;
import com.android.ignite.feed.server.FeedServer;
import com.android.ignite.framework.gallery.GridViewActivity;
import com.android.ignite.framework.util.FileUtil;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.interfaces.OnComplete;
import com.android.ignite.util.Config;
import com.android.ignite.util.DisplayUtil;
import com.android.ignite.util.URLConfig;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

//创建部落
public class CreateTribeActivity extends BaseActivity {
	private TextView titleTv;
	private TextView addDescTv;
	private TextView commitTv;
	private EditText nameEt;
	private EditText descEt;
	private ImageView photoImg;
	/**
	 * True from the start of uploadPhoto until its success or fail callback; while true, commit
	 * and modify refuse to submit.
	 */
	private boolean isUploadPhoto;//是否正在上传头像
	/**
	 * Avatar key sent to the server. It starts as the existing tribe's avatar when editing and is
	 * replaced by the key from each successful upload.
	 */
	private String on_activity_result_file_key;
	/**
	 * Path of the cropped image, set only after the crop screen returns; create mode requires it
	 * before submitting.
	 */
	private String filePath;
	private String from;//=create-创建,modify-修改
	private ClanEntity.Entity clanEntity;//战队信息
	@Override
	protected void setLayout() {
		setContentView(R.layout.layout_create_tribe);
		
		from = getIntent().getStringExtra("from");
		clanEntity = (com.android.ignite.entity.ClanEntity.Entity) getIntent().getSerializableExtra("data");
	}

	@Override
	protected void findViews() {
		titleTv = (TextView) findView(R.id.titleTv);
		addDescTv = (TextView) findView(R.id.addDescTv);
		commitTv = (TextView) findView(R.id.commitTv);
		photoImg = (ImageView) findView(R.id.photoImg);
		nameEt = (EditText) findView(R.id.nameEt);
		descEt = (EditText) findView(R.id.descEt);
		
		// A null "from" keeps the layout's default labels, and any value other than "create"
		// switches to the edit labels.
		if(!TextUtils.isEmpty(from)){
			if(from.equals("create")){
				commitTv.setText("完成");
				
			}else{
				commitTv.setText("保存"); 
				titleTv.setText("修改部落资料");
				addDescTv.setText("点击更换部落图腾");
			}
		}
		
		if(clanEntity != null){
			nameEt.setText(clanEntity.name);
			descEt.setText(clanEntity.intro);
			String avatar = clanEntity.avatar;
			if(!TextUtils.isEmpty(avatar)){
				// Keeps the current avatar key, so saving without picking a new photo sends the
				// same avatar back.
				on_activity_result_file_key = clanEntity.avatar;
				// Requests the avatar at 100dp converted to pixels for both width and height.
				int size = DisplayUtil.dip2px(baseAct, 100);
				avatar = URLConfig.getUrlDownloadAvatarImage(avatar, size, size);
				MyPicasso.with(baseAct).load(avatar).placeholder(R.drawable.tribe_default_img)
						.error(R.drawable.tribe_default_img).into(photoImg);
				
			}
		}
	}

	@Override
	protected void setEvents() {
		findView(R.id.cancelTv).setOnClickListener(this);//取消
		commitTv.setOnClickListener(this);//提交
		photoImg.setOnClickListener(this);
	}

	@Override
	protected void initDatas() {}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photoImg:
			Config.putCache("CHANGE_PROFILE",
					"CHANGE_PROFILE");
			// Timestamped file name, passed with the base path so the picker writes each photo to
			// a new file.
			String photo_name = "tribephoto_"
					+ System.currentTimeMillis()
					+ ".png";
			Intent intent = new Intent(baseAct,
					GridViewActivity.class);
			String base_path = Config.getBaseAvatarImagePath()
					.getPath();
			intent.putExtra("FILE_BASE_PATH", base_path);
			intent.putExtra("FILE_FORMAT", photo_name);
			startActivityForResult(intent,
					2300);
			break;
		case R.id.cancelTv:
			// Only edit mode asks before closing: the right button ("放弃") discards and finishes,
			// and the left one keeps the form open.
			if(!TextUtils.isEmpty(from) && from.equals("modify")){
				sureDialog = new CancelAndYesDialog(baseAct, new CancelAndYesDialog.Callback() {
					@Override
					public void excRight() {
						sureDialog.cancel();
						baseAct.finish();
					}
					
					@Override
					public void excLeft() {
						sureDialog.cancel();
					}
				}, "要放弃对资料的修改？", "");
				sureDialog.setLeftBtString("继续编辑");
				sureDialog.setRightBtString("放弃");
				sureDialog.show();
			}else{
				baseAct.finish();
			}
			
			break;
		case R.id.commitTv:
			// A null or empty "from" is treated as create; any non-empty value other than "create"
			// edits.
			if(!TextUtils.isEmpty(from)){
				if(from.equals("create")){
					commit();
				}else{
					modify();
				}
			}else{
				commit();
			}
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the confirmation dialog, if it is still showing, when the activity is
		// destroyed.
		if(sureDialog!=null && sureDialog.isShowing()){
			sureDialog.cancel();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Codes 100 and 2300 are handled alike; only 2300 is requested in this class.
			if (requestCode == 100
					|| requestCode == 2300) {
				try {
					String file = data.getStringExtra("FILE");
					try {
						// The preview loads a copy made at the path from FileUtil.getFile, while
						// the crop screen gets the original path.
						String new_file = FileUtil.getFile(file);
						FileUtil.copyFile(file, new_file);
						MyPicasso.with(baseAct).load(new_file)
								.placeholder(R.drawable.ic_launcher)
								.error(R.drawable.ic_launcher).tag(this)
								.into(photoImg);

						// 启动裁图界面
						startCropImage(file);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 3) {
				// 裁图完成返回
				filePath = data.getStringExtra("image-path");
				MyPicasso.with(baseAct).load(new File(filePath))
						.placeholder(R.drawable.ic_launcher)
						.error(R.drawable.ic_launcher).tag(this)
						.into(photoImg);

				// 开始上传
				uploadPhoto(filePath);
			}
		}
	}
	
	/**
	 * 启动裁图界面
	 */
	private void startCropImage(String file_path) {
		Intent intent = new Intent(baseAct, CropImageActivity.class);
		intent.putExtra("image-path", file_path);
		startActivityForResult(intent, 3);
	}
	
	// 上传图片
	private void uploadPhoto(String file_path) {
		// Set before the request is sent, so a submit tapped during the upload is rejected.
		isUploadPhoto = true;
		OnComplete onComplete = new OnComplete() {
			@Override
			public void success(String key) {
				try {
					on_activity_result_file_key = key;
					isUploadPhoto = false;
					showCenterToast(R.string.upload_photo_success);
					addDescTv.setText("点击更换部落图腾");
				} catch (Exception e) {
					e.printStackTrace();
					// An exception while handling success is routed to fail(), which clears the
					// flag and shows the failure toast.
					this.fail();
				}
			}

			@Override
			public void fail() {
				super.fail();
				isUploadPhoto = false;
				showToast(R.string.submit_fail);
			}
		};
		FeedServer.submitFile(file_path, "avatar", onComplete);
	}
	
	
	private CancelAndYesDialog sureDialog;
	private void commit(){
		
		final String name = nameEt.getText().toString().trim();
		final String desc = descEt.getText().toString().trim();
		
		
		if (TextUtils.isEmpty(name)) {
			showToast(R.string.input_tribe_name);
		} else if (TextUtils.isEmpty(desc)) {
			showToast(R.string.input_tribe_desc);
		} else if (desc.length() < 10) {
			showToast(R.string.tribe_desc_min_length);
		}  else if (isUploadPhoto) {
			showToast(R.string.waite_for_upload);
		}else if (!TextUtils.isEmpty(from) && from.equals("create")
				&& TextUtils.isEmpty(filePath)) {
			showToast(R.string.please_upload_tribe_photo);
		}else{
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The key is whatever the last successful upload returned, or null if nothing was
			// uploaded.
			params.put("avatar", on_activity_result_file_key);
			params.put("intro", desc);
			params.put("name", name);
			
			showProgressDialog("正在提交...");
			MyAsyncHttpClient.post("clan/clan/create", params, new BaseAHRHandler(){

				@Override
				public void onSuccess(String data) {
					try {
						JSONObject jo = new JSONObject(data);
						 String msg = jo.optString("msg");
						 // Only msg "ok" counts as success; any other non-empty msg is shown as a
						 // toast, and an empty msg or a parse error does nothing.
						 if(!TextUtils.isEmpty(msg)){
							if(msg.equals("ok")){
								showToast(getStr(R.string.create_tribe_success)+name);
								// These cache flags tell the tribe screens to reload their data.
								Config.putCache("my_tribe_refresh", true);
								Config.putCache("my_tribe_list_refresh", true);
								Intent intent = new Intent(baseAct, ClanDetailActivity.class);
								// Opens the new tribe's detail screen using the id under "data".
								int id = jo.optJSONObject("data").optInt("id");
								intent.putExtra("ID", id);
								startActivity(intent);
								finish();
							}else{
								showToast(msg);
							}
						 }
					} catch (Exception e) {}
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					cancelDialog();
				}
			});
		}
	}
	
	private void modify(){
		final String name = nameEt.getText().toString().trim();
		// Without a passed-in tribe, modify does nothing.
		if(clanEntity!=null){
			final String desc = descEt.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				showToast(R.string.input_tribe_name);
			} else if (TextUtils.isEmpty(desc)) {
				showToast(R.string.input_tribe_desc);
			} else if (desc.length() < 10) {
				showToast(R.string.tribe_desc_min_length);
			}  else if (isUploadPhoto) {
				showToast(R.string.waite_for_upload);
			}else{
				showProgressDialog("正在提交...");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("avatar", on_activity_result_file_key);
				params.put("intro", desc);
				params.put("name", name);
				params.put("clan_id", clanEntity.id);
				MyAsyncHttpClient.post("clan/clan/edit", params, new BaseAHRHandler(){

					@Override
					public void onSuccess(String data) {
						try {
							JSONObject jo = new JSONObject(data);
							 String msg = jo.optString("msg");
							 if(!TextUtils.isEmpty(msg)){
								if(msg.equals("ok")){
									showToast(getStr(R.string.modify_tribe_success));
									Config.putCache("CLAN_DETAIL_REFRESH", true);
									Config.putCache("my_tribe_refresh", true);
									Config.putCache("my_tribe_list_refresh", true);
									// The local entity is updated to the saved values and passed
									// on. FLAG_ACTIVITY_CLEAR_TOP brings an existing profile
									// screen in the task to the front and closes the screens above
									// it.
									clanEntity.name = name ;
									clanEntity.intro = desc;
									clanEntity.avatar = on_activity_result_file_key;
									Intent intent = new Intent(baseAct, ClanProfileActivity.class);
									intent.putExtra("DATA", clanEntity);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}else{
									showToast(msg);
								}
							 }
						} catch (Exception e) {}
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
						cancelDialog();
					}
				});
			}
		}
	}
}
