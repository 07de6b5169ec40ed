/*
 * Lets the user post a recorded video with a caption and tags, then optionally share it to WeChat
 * Moments. The path, duration and size of the video come from the launching Intent in setLayout;
 * findViews then sizes the preview from them, and initDatas builds the tag strip. Posting runs as
 * a chain of callbacks: exePost gets an upload key, uploadFile sends the file, commit creates the
 * feed, and shareToCircle, getFeedNumbers and getShareBitmap build the share. Every path that
 * finishes the post ends in jump, which returns to the main screen.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.adapter.base.AdapterHelper;
import com.android.ignite.adapter.base.MultiItemAdapter;
import com.android.ignite.framework.widget.HorizontalListView;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.model.entity.FeedTagEntity;
import com.android.ignite.model.entity.FileUploadKeyResponseEntity;
import com.android.ignite.model.entity.TagSearchResponseEntity;
import com.android.ignite.share.ShareContent;
import com.android.ignite.share.WebpageShareContent;
import com.android.ignite.share.WeixinShare;
import com.android.ignite.ui.customView.VideoPlayTextureView;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.ConfigPrefs;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.FileUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.http.BaseActivity;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Callback;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// 发送视频页
public class PostVideoActivity extends BaseActivity {
	/**
	 * Sets the caption limit used by both the send check in onClick and the remaining-count
	 * display in setEvents.
	 */
	public PostVideoActivity() {
		MAXLENGTH = 140;
	}

	String path;
	EditText contentEt; // 显示文本内容
	VideoPlayTextureView videoView; // 视频
	View playImg; // 播放按钮
	private int totalTime;
	TextView contentLengthTv; // 可以输入的文本长度
	String shareTitle;

	ImageView smallImg; // 用于分享的图片

	// 是否分享到关注圈子
	boolean needShareToCircle = true;
	private ImageView shareToCircleImg;
	private HorizontalListView tagListView;
	MultiItemAdapter<FeedTagEntity> tagAdapter;
	private int width;
	private int height;
	private final int MAXLENGTH;

	/**
	 * 提交需要的表单信息,例如内容，视频地址等.
	 * 
	 * @param fileKey
	 */
	final void commit(String fileKey) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("video", fileKey);
		params.put("text", contentEt.getText().toString());
		JSONArray jsonArray = new JSONArray();
		// Tags of type -1, which onActivityResult creates, and of type 0, passed in through the
		// "tag" extra, are sent. The add placeholder is not. The "tags" key is
		// left out when no tag qualifies.
		for (int i = 0; i < tagAdapter.getCount(); i++) {
			if (tagAdapter.getItem(i).type == -1 || tagAdapter.getItem(i).type == 0) {
				jsonArray.put(tagAdapter.getItem(i).name);
			}
		}
		if (jsonArray.length() > 0) {
			params.put("tags", jsonArray);
		}
		SignedHttpClient.requestPost("feed/create", params,
				new JsonResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();
						cancelDialog();
						ConfigPrefs.put(baseAct, "share_feed_to_circle",
								needShareToCircle);
					}

					@Override
					public void onSuccess(String result) {
						if (needShareToCircle) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								Feed feed = new Feed(
										jsonObject.optJSONObject("data"));
								shareToCircle(feed);
							} catch (Exception e) {
								jump();
							}

						} else {
							jump();
						}

					};

				});
	}

	/**
	 * 取得视频上传的key，然后上传视频
	 */
	private void exePost() {
		showLoadingDialog();
		final File file = new File(path);
		long fileSize = FileUtils.getFileSize(file);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("file_size", fileSize);
		map.put("width", width);
		map.put("height", height);
		map.put("video_time", totalTime);
		map.put("type", "video");
		SignedHttpClient.requestPost("file/upload/key", map,
				new JsonResponseHandler() {
					// 有异常，停掉更新对话框
					public void onException(String e) {
						super.onException(e);
						cancelDialog();
					};

					public void onFailure(int statusCode) {
						super.onFailure(statusCode);
						cancelDialog();
					};

					@Override
					public void onSuccess(String content) {
						FileUploadKeyResponseEntity entity = gson.fromJson(
								content, FileUploadKeyResponseEntity.class);

						if (entity == null) {
							cancelDialog();
							showToast("提交失败");
							return;
						}

						uploadFile(file, entity);
					}

				});
	}

	/**
	 * 取得添加标签的位置索引.
	 * 
	 * @return pos.
	 */
	final int getAddTagPos() {
		int pos = -1;
		for (int i = 0; i < tagAdapter.getCount(); i++) {
			if (tagAdapter.getItem(i).type == 1) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	/**
	 * 取得动态数
	 * 
	 * @param feed
	 */
	private void getFeedNumbers(final Feed feed) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("feed_id", feed.getFeed_id());
		map.put("uid", feed.getUid());
		SignedHttpClient.requestGetWithParamsDefault(
				"feed/user/feed_numbers", map, new JsonResponseHandler() {
					@Override
					public void onFailure(int statusCode) {
						super.onFailure(statusCode);
						jump();
					}

					@Override
					public void onSuccess(String json) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							JSONObject dataJson = jsonObject
									.optJSONObject("data");
							int shareCount = dataJson.optInt("count");
							shareTitle = getString(
									R.string.feed_share_video_title, feed
											.getUser().getNickname(), shareCount);
							getShareBitmap(feed);
						} catch (Exception e) {
							jump();
						}
					}

				});
	}

	/**
	 * 取得分享的Bitmap
	 * 
	 * @param feed
	 */
	final void getShareBitmap(final Feed feed) {
		Feed.VideoEntity videoEntity = feed.videos.get(0);
		String url = null;
		if (videoEntity.thumbs == null || videoEntity.thumbs.size() == 0) {
			url = ApiUrls.getVideoFrameUrl(videoEntity.key, 200, 200);
		} else {
			url = ApiUrls.getThumbnailUrl(videoEntity.thumbs.get(0), 200, 200);
		}
		MyPicasso.getInstance(baseAct).load(url)
				.into(smallImg, new Callback() {

					public void onSuccess() {
						Bitmap bitmap = ((BitmapDrawable) smallImg
								.getDrawable()).getBitmap();
						ShareContent share = new WebpageShareContent(shareTitle, "", feed.sharelink, bitmap);
						WeixinShare weixinShareHelper = WeixinShare
								.getInstance(getBaseContext());
						try {
							weixinShareHelper.share(share, 1);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							jump();
						}
					}

					public void onError() {
						jump();
					};

				});
	}

	/**
	 * 跳转到主页面
	 */
	final void jump() {
		Intent intent = new Intent(baseAct, FragmentMainActivity.class);
		intent.putExtra("FEED_TYPE", 202);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		baseAct.finish();
	}

	/**
	 * 将分享的内容分享到微信朋友圈
	 * 
	 * @param feed
	 */
	final void shareToCircle(Feed feed) {
		if (!TextUtils.isEmpty(feed.getComment())) {
			shareTitle = feed.getComment();
			getShareBitmap(feed);
		} else {
			getFeedNumbers(feed);
		}
	}

	/**
	 * Uploads through UploadManager with the key and token from exePost. A failed upload closes
	 * the dialog and shows a toast, and the feed is never created.
	 */
	final void uploadFile(final File file,
			final FileUploadKeyResponseEntity entity) {
		UploadManager uploadManager = new UploadManager(ApiUrls.getUploadConfig().build());
		uploadManager.put(file, entity.data.file_key, entity.data.token,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject response) {
						if (info.isOK()) {
							commit(entity.data.file_key);
						} else {
							cancelDialog();
							showToast("上传失败");
						}

					}
				}, null);
	}

	@Override
	protected void findViews() {
		contentEt = (EditText) findView(R.id.contentEt);
		shareToCircleImg = (ImageView) findView(R.id.shareToCircleImg);

		videoView = (VideoPlayTextureView) findView(R.id.videoView);
		playImg = findView(R.id.playImg);
		// 设置VideoView的大小
		int videoSize = DensityUtils.dpToPx(baseAct, 90.0F);

		ViewGroup.LayoutParams videoParams = videoView.getLayoutParams();
		if (width > height) {
			videoParams.width = videoSize;
			if (width != 0 && height != 0) {
				videoParams.height = (int) (videoSize / ((float) width / (float) height));
			} else {
				videoParams.height = videoSize;
			}
		} else {
			videoParams.height = videoSize;
			if (width != 0 && height != 0) {
				videoParams.width = (int) (videoSize * ((float) width / (float) height));
			} else {
				videoParams.width = videoSize;
			}
		}
		videoView.setLayoutParams(videoParams);

		playImg.setVisibility(View.GONE);

		smallImg = (ImageView) findView(R.id.smallImg);
		// 是否要分享到朋友圈
		needShareToCircle = (Boolean) ConfigPrefs.get(baseAct,
				"share_feed_to_circle", true);
		contentLengthTv = (TextView) findView(R.id.contetLengthTv);
		shareToCircleImg = (ImageView) findView(R.id.shareToCircleImg);
		shareToCircleImg
				.setImageResource(needShareToCircle ? R.drawable.share_to_circle_select
						: R.drawable.share_to_circle_unselect);
		// Gives the share image the same size as the preview.
		ViewGroup.LayoutParams smallImgParams = smallImg.getLayoutParams();
		smallImgParams.width = videoParams.width;
		smallImgParams.height = videoParams.height;
		smallImg.setLayoutParams(smallImgParams);
	}

	@Override
	protected void initDatas() {
		// 播放视频预览
		videoView.postDelayed(new Runnable() {
			public void run() {
				videoView.prepare(path);
			};
		}, 200);

		tagListView = (HorizontalListView) findView(R.id.tagListView);
		tagAdapter = new MultiItemAdapter<FeedTagEntity>(this,
				R.layout.adapter_feed_tag) {
			// Types 0 and -1 are drawn as removable tags. Any other type, in practice the type-1
			// placeholder, is drawn as the add button that opens AddTagActivity with request code
			// 1.
			@Override
			protected void convert(final AdapterHelper helper,
					FeedTagEntity bo) {
				if (bo.type == 0 || bo.type == -1) {
					helper.setVisible(R.id.tagLayout, true);
					helper.setVisible(R.id.addTagImg, false);
					helper.setText(R.id.tagNameTv, bo.name);
					helper.setOnClickListener(R.id.deleteImg,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Removing a tag when the list is full (five tags, no
									// placeholder) restores the add button, so the user can always
									// add another tag.
									tagAdapter.remove(helper.getPosition());
									if (getAddTagPos() == -1) {
										FeedTagEntity addEntity = new FeedTagEntity();
										addEntity.type = 1;
										tagAdapter.add(addEntity);
									}
								}
							});
				} else {
					helper.setVisible(R.id.tagLayout, false);
					helper.setVisible(R.id.addTagImg, true);
					helper.setOnClickListener(R.id.addTagImg,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivityForResult(new Intent(baseAct,
											AddTagActivity.class), 1);
								}
							});
				}
			}

		};
		tagListView.setAdapter(tagAdapter);

		String tag = getIntent().getStringExtra("tag");
		if (!TextUtils.isEmpty(tag)) {
			// The type is not set here, which makes this the preset tag that commit sends along
			// with the chosen tags.
			FeedTagEntity entity = new FeedTagEntity();
			entity.name = tag;
			tagAdapter.add(entity);
		}

		// The placeholder always goes last, after any preset tag.
		FeedTagEntity addTag = new FeedTagEntity();
		addTag.type = 1;
		tagAdapter.add(addTag);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == 1) {
			if (getAddTagPos() != -1) {
				tagAdapter.remove(getAddTagPos());
			}
			TagSearchResponseEntity.TagSearchEntity tagEntity = (TagSearchResponseEntity.TagSearchEntity) data
					.getSerializableExtra("DATA");
			FeedTagEntity entity = new FeedTagEntity();
			entity.type = -1;
			entity.name = tagEntity.tag;
			tagAdapter.add(entity);

			if (tagAdapter.getCount() < 5) {
				FeedTagEntity addEntity = new FeedTagEntity();
				addEntity.type = 1;
				tagAdapter.add(addEntity);
			}
			tagListView.setSelection(tagAdapter.getCount());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.post:
			if (contentEt.getText().toString().length() > MAXLENGTH) {
				showToast("文字请保持在" + MAXLENGTH + "个字以内");
				return;
			}
			exePost();
			break;
		case R.id.shareToCircleImg:
			needShareToCircle = !needShareToCircle;
			shareToCircleImg
					.setImageResource(needShareToCircle ? R.drawable.share_to_circle_select
							: R.drawable.share_to_circle_unselect);
			break;
		case R.id.videoView:
			// 打开视频预览界面
			Intent intent = getIntent();
			intent.setClass(baseAct, PostVideoPreviewActivity.class);
			startActivity(intent);
			break;
		case R.id.playImg:
		case R.id.controllerPlayImg:
			// Taps are ignored while the player is still preparing. If playback is paused it
			// resumes; from any other state the video is prepared again without looping. That is
			// the case after OnCompletionListener has reset the player.
			if (videoView.getMediaState() != VideoPlayTextureView.MediaState.PREPARE) {
				if (videoView.getMediaPlayer().isPlaying()) {
					playImg.setVisibility(View.VISIBLE);
					videoView.pause();
				} else {
					playImg.setVisibility(View.GONE);
					videoView.playImg = playImg;
					if (videoView.getMediaState() == VideoPlayTextureView.MediaState.PAUSE) {
						videoView.play();
					} else {
						videoView.setLooping(false);
						videoView.prepare(path);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		videoView = (VideoPlayTextureView) findView(R.id.videoView);
		videoView.setOnClickListener(this);
		playImg.setOnClickListener(this);
		videoView.reset();
		videoView.setMediaStateLitenser(new VideoPlayTextureView.MediaStateLitenser() {
			public void OnPrepareListener() {
				// Moves playback to 1 ms and shows the play button instead of starting playback.
				videoView.getMediaPlayer().seekTo(1);
				playImg.setVisibility(View.VISIBLE);
			}

			public void OnPlayListener() {
				playImg.setVisibility(View.GONE);
				videoView.setKeepScreenOn(true);
			}

			public void OnPauseListener() {
				playImg.setVisibility(View.VISIBLE);
				videoView.setKeepScreenOn(false);
			}

			public void OnDownLoadingListener() {

			}

			public void OnCompletionListener() {
				// After completion the player is reset, so the next tap goes to the prepare branch
				// in onClick.
				videoView.reset();
				playImg.setVisibility(View.VISIBLE);
				videoView.setKeepScreenOn(false);
			}

		});
		videoView.postDelayed(new Runnable() {
			public void run() {
				videoView.prepare(path);
			};
		}, 200);
	}

	@Override
	protected void setEvents() {
		findView(R.id.cancel).setOnClickListener(this);
		findView(R.id.post).setOnClickListener(this);
		shareToCircleImg.setOnClickListener(this);
		contentEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The count can go negative once the limit is passed. With 132 characters it shows
				// 8 in red, and it stays gray while more than 10 remain.
				int leftCount = MAXLENGTH - contentEt.getText().toString().length();
				if (leftCount <= 10) {
					contentLengthTv.setTextColor(Color.RED);
				} else {
					contentLengthTv.setTextColor(getResourceColor(R.color.light_gray));
				}
				contentLengthTv.setText(String.valueOf(leftCount));

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.layout_post_video);
		Intent intent = getIntent();
		// The width and height default to 480 when missing, which makes the preview square.
		// totalTime defaults to 0.
		path = intent.getStringExtra("path");
		totalTime = intent.getIntExtra("totalTime", 0);
		width = intent.getIntExtra("width", 480);
		height = intent.getIntExtra("height", 480);

	}

}
