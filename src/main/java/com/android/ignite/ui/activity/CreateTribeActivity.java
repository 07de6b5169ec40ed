/*
 * Lets the user create a new tribe or edit an existing one, chosen by the "from" extra, with an
 * optional clan passed as "data" to prefill the name, intro and avatar. A photo goes through a
 * gallery screen (request 2300), then a crop screen (request 3), and the cropped file is uploaded,
 * with the returned key kept in on_activity_result_file_key. While that upload runs, isUploadPhoto
 * makes both submit paths refuse. Create posts to "clan/clan/create" and edit posts to
 * "clan/clan/edit"; on an "ok" reply the activity sets refresh flags in Config, opens a detail or
 * profile screen and finishes.
 */
package com.android.ignite.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.framework.gallery.GridViewActivity;
import com.android.ignite.interfaces.OnComplete;
import com.android.ignite.model.entity.ClanEntity;
import com.android.ignite.server.feed.FeedServer;
import com.android.ignite.ui.customView.dialog.CancelAndYesDialog;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.FileUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.base.BaseAHRHandler;
import com.android.ignite.utils.base.BaseActivity;
import com.android.ignite.utils.base.MyAsyncHttpClient;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class CreateTribeActivity extends BaseActivity {

	private EditText nameEt;
	private EditText descEt;
	/**
	 * Avatar key sent as the "avatar" parameter. When editing it starts as the clan's current
	 * avatar, and a finished upload replaces it. It stays null if neither happens.
	 */
	private String on_activity_result_file_key;
	private boolean isUploadPhoto;
	/**
	 * Mode from the intent. Any non-empty value other than "create" gets the edit labels and the
	 * edit submit, and only exactly "modify" asks before cancelling. A null or empty mode submits
	 * as create.
	 */
	private String from;
	
	private TextView titleTv;
	private TextView addDescTv;
	private TextView commitTv;
	/**
	 * Path of the cropped image. In create mode, commit will not submit while this is empty.
	 */
	private String filePath;
	private ImageView photoImg;
	
	private CancelAndYesDialog sureDialog;
	/**
	 * Clan being edited, or null when creating; modify does nothing while it is null.
	 */
	private ClanEntity.Entity clanEntity;
	
	@Override
	protected void setLayout() {
		setContentView(R.layout.layout_create_tribe);
	}

	@Override
	protected void findViews() {
		this.from = getIntent().getStringExtra("from");
		this.clanEntity = (ClanEntity.Entity) getIntent().getSerializableExtra("data");
		
		this.titleTv = (TextView) this.findView(R.id.titleTv);
		this.addDescTv = (TextView) this.findView(R.id.addDescTv);
		this.commitTv = (TextView) this.findView(R.id.commitTv);
		this.photoImg = (ImageView) this.findView(R.id.photoImg);
		this.nameEt = (EditText) this.findView(R.id.nameEt);
		this.descEt = (EditText) this.findView(R.id.descEt);
		
		if(!TextUtils.isEmpty(this.from)){
			if(this.from.equals("create")){
				this.commitTv.setText("完成");
			}else{
				this.commitTv.setText("保存");
				this.titleTv.setText("修改部落资料");
				this.addDescTv.setText("点击更换部落图腾");
			}
		}
		
		if(this.clanEntity != null){
			this.nameEt.setText(clanEntity.name);
			this.descEt.setText(clanEntity.intro);
			
			String avatar = clanEntity.avatar;
			if(!TextUtils.isEmpty(avatar)){
				this.on_activity_result_file_key = clanEntity.avatar;
				
				// The 100dp value is converted by DensityUtils and used as both width and height
				// of the requested image URL.
				int size = DensityUtils.dpToPx(baseAct, 100.0F);
				avatar = ApiUrls.getImageUrl(avatar, size, size);
				
				MyPicasso.with(baseAct).load(avatar)
				.placeholder(R.drawable.tribe_default_img).error(R.drawable.tribe_default_img).into(this.photoImg);
			}
		}
	}

	@Override
	protected void setEvents() {
		this.findView(R.id.cancelTv).setOnClickListener(this);
		this.commitTv.setOnClickListener(this);
		this.photoImg.setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photoImg:
			// Stores a cache marker, then opens the gallery with a target directory and a
			// timestamped .png name. The result returns to onActivityResult with code 2300.
			Config.putCache("CHANGE_PROFILE", "CHANGE_PROFILE");
			String photo_name = "tribephoto_" + System.currentTimeMillis() + ".png";
			Intent intent = new Intent(baseAct, GridViewActivity.class);
			String base_path = Config.getBaseAvatarImagePath().getPath();
			intent.putExtra("FILE_BASE_PATH", base_path);
			intent.putExtra("FILE_FORMAT", photo_name);
			startActivityForResult(intent, 2300);
			break;
		case R.id.commitTv:
			// Any mode other than "create" edits, and a missing mode falls back to create.
			if(!TextUtils.isEmpty(this.from)){
				if(this.from.equals("create")){
					commit();
				}else{
					modify();
				}
			}else{
				commit();
			}
			break;
		case R.id.cancelTv:

			// Only edit mode confirms before discarding changes. The right button closes the
			// dialog and the screen, and the left one closes just the dialog.
			if(!TextUtils.isEmpty(this.from)){
				if(this.from.equals("modify")){
					sureDialog = new CancelAndYesDialog(baseAct, new CancelAndYesDialog.Callback(){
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
			}else{
				baseAct.finish();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a still-visible confirmation dialog so it does not outlive the activity's
		// window.
		if(sureDialog != null && sureDialog.isShowing()){
			sureDialog.cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the current image and avatar key stay as
		// they are.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			// Codes 100 and 2300 both return the picked file under "FILE". A copy under a
			// generated path is shown as a preview, and the original path goes to the cropper.
			// Errors are printed and otherwise ignored.
			case 100:
			case 2300:
				try {
					String file = data.getStringExtra("FILE");
					try {
						String new_file = FileUtils.generateImagePath(file);

						FileUtils.copyFile(file, new_file);

						MyPicasso.with(baseAct).load(new_file)
							.placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).tag(this)
							.into(this.photoImg);
						startCropImage(file);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Crop result: shows the cropped file, then uploads it, which holds off submitting
			// until the server replies.
			case 3:
				this.filePath = data.getStringExtra("image-path");
				MyPicasso.with(baseAct).load(new File(filePath))
				.placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).tag(this)
				.into(photoImg);
				uploadPhoto(this.filePath);
				break;
			}
		}
	}
	
	/**
	 * Request code 3 brings the cropper's result back to the crop branch of onActivityResult.
	 */
	private void startCropImage(String file_path){
		Intent intent = new Intent(baseAct, CropImageActivity.class);
		intent.putExtra("image-path", file_path);
		intent.putExtra("FROM", "photo");
		startActivityForResult(intent, 3);
	}
	
	private void uploadPhoto(String file_path){
		// This flag is cleared when the upload ends. While it is set, commit and modify show a wait
		// message instead of submitting.
		isUploadPhoto = true;
		// On success the returned key replaces the avatar key used by commit and modify. On
		// failure the previous key is kept and only the flag is cleared.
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
					fail();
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
	
	private void commit(){
		String name = nameEt.getText().toString().trim();
		String desc = descEt.getText().toString().trim();
		
		// Checks run in order, and only the first failing one shows a toast. For example, a
		// trimmed intro of 9 characters stops at the length check even while an upload is running.
		if(TextUtils.isEmpty(name)){
			showToast(R.string.input_tribe_name);
		}
		else if(TextUtils.isEmpty(desc)){
			showToast(R.string.input_tribe_desc);
		}
		else if(desc.length() < 10){
			showToast(R.string.tribe_desc_min_length);
		}
		else if(isUploadPhoto){
			showToast(R.string.waite_for_upload);
		}else if(!TextUtils.isEmpty(this.from) && this.from.equals("create") && TextUtils.isEmpty(this.filePath)){
			showToast(R.string.please_upload_tribe_photo);
		}else{
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("avatar", on_activity_result_file_key);
			params.put("intro", desc);
			params.put("name", name);
			
			showProgressDialog("正在提交...");
			// The reply is JSON whose "msg" must equal "ok". The new tribe's id is then read from
			// data.id to open its detail page. Any other non-empty msg is shown as a toast, and
			// parse errors are swallowed. onFinish closes the progress dialog after either
			// outcome.
			MyAsyncHttpClient.post("clan/clan/create", params, new BaseAHRHandler(){
				@Override
				public void onSuccess(String data) {
					try {
						JSONObject jo = new JSONObject(data);
						String msg = jo.optString("msg");
						
						if(!TextUtils.isEmpty(msg)){
							if(msg.equals("ok")){
								showToast(getStr(R.string.create_tribe_success) + name);
								
								Config.putCache("my_tribe_refresh", true);
								Config.putCache("my_tribe_list_refresh", true);
								
								Intent intent = new Intent(baseAct, ClanDetailActivity.class);
								intent.putExtra("ID", jo.optJSONObject("data").optInt("id"));
								startActivity(intent);
								
								finish();
							}else{
								showToast(msg);
							}
						}
					} catch (Exception e) {
					}
				}
				@Override
				public void onFinish() {
					super.onFinish();
					cancelDialog();
				}
			});
		}
	}
	
	/**
	 * Same validation as commit without the photo check, plus the clan id. Nothing happens if no
	 * clan was passed in.
	 */
	private void modify(){
		String name = nameEt.getText().toString().trim();
		if(this.clanEntity != null){
			String desc = descEt.getText().toString().trim();
			
			if(TextUtils.isEmpty(name)){
				showToast(R.string.input_tribe_name);
			}
			else if(TextUtils.isEmpty(desc)){
				showToast(R.string.input_tribe_desc);
			}
			else if(desc.length() < 10){
				showToast(R.string.tribe_desc_min_length);
			}
			else if(isUploadPhoto){
				showToast(R.string.waite_for_upload);
			}
			else{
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
									
									// The local entity takes the submitted values and goes to the
									// profile screen. FLAG_ACTIVITY_CLEAR_TOP reuses an existing
									// instance of that screen in the task and drops the activities
									// above it.
									clanEntity.name = name;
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
						} catch (Exception e) {
						}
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
