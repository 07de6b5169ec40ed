/*
 * Shows the first image from the JSON array passed in the DATA extra, overlays its tag labels once
 * the image has loaded, and posts it with an optional comment. Pressing post packs the file path,
 * the tags JSON and the comment into a SUBMIT message on baseHandler, and handleMessage then calls
 * submit. submit uploads the file through FeedServer and, with the returned key, calls submitFeed
 * to create the feed entry over HTTP. On success it opens FragmentMainActivity or the class named
 * in NEXT_CLASS and finishes; each failure posts message 2223 to baseHandler. The list field is
 * filled in doCreate and read again on post, and only its element 0 is used.
 */
package com.android.ignite.post.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.ignite.IgniteApplication;
import com.android.ignite.R;
import com.android.ignite.activity.FragmentMainActivity;
import com.android.ignite.base.BaseAHRHandler;
import com.android.ignite.base.MyAsyncHttpClient;
import com.android.ignite.feed.server.FeedServer;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.interfaces.OnComplete;
import com.android.ignite.post.view.TagView;
import com.android.ignite.post.view.TagViewLeft;
import com.android.ignite.post.view.TagViewRight;
import com.android.ignite.util.KeyBoardUtils;
import com.squareup.picasso.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostFeedActivity extends BaseActivity {
	/**
	 * Message code for posting; msg.obj must be a String[] of file path, tags JSON string and
	 * comment text, in that order.
	 */
	public static final int SUBMIT = 1000;
	/**
	 * Posted after the image loads, with the raw tags JSON string as msg.obj.
	 */
	public static final int ADD_TAG_LABEL = 8000;
	/**
	 * Intent extra key for a JSON array string whose elements carry "file" and "tags".
	 */
	public static final String DATA = "DATA";
	
	private EditText commentEdit;
	private JSONArray list;
	
	/**
	 * Intent extra key for a fully qualified class name to open after a successful post instead of
	 * FragmentMainActivity.
	 */
	public static final String NEXT_CLASS = "NEXT_CLASS";

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_post_photo);
		this.findViewById(R.id.cancel).setOnClickListener(this);
		this.findViewById(R.id.post).setOnClickListener(this);
		this.commentEdit = (EditText) this.findViewById(R.id.comment);
		
		ImageView imageView = (ImageView) findViewById(R.id.image);
		try {
			// If the extra is not a valid JSON array or the array is empty, the catch below prints
			// the error and no image or labels are shown.
			this.list = new JSONArray(this.getIntent().getStringExtra(DATA));
			String file = this.list.getJSONObject(0).optString("file");
			// Kept as text here and parsed into labels only when the ADD_TAG_LABEL message is
			// handled.
			final String tags = this.list.getJSONObject(0).optString("tags");
			
			MyPicasso.with(this).load(Uri.parse(file))
					.placeholder(R.color.place_img_color)
					.error(R.color.place_img_color)
					.fit().centerCrop()
					.tag(this)
					.into(imageView, new Callback() {
						public void onError() {
						}
						// Labels are added only after a successful load, and fit() waits until the
						// image view has been measured, so image_layout has a real size for the
						// percentage scaling in handleMessage; on error no labels are drawn.
						public void onSuccess() {
							baseHandler.obtainMessage(ADD_TAG_LABEL, tags).sendToTarget();
						}
					});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Two steps: upload the file under "feed", then create the feed with the key that the upload
	 * returns.
	 */
	private void submit(String file_path, final String tags, final String text) {
		OnComplete onComplete = new OnComplete() {
			
			public void success(String key) {
				try {
					// An exception while building or sending the request, such as tags that are
					// not valid JSON, is routed to fail().
					submitFeed(key, tags, text);
				} catch (Exception e) {
					this.fail();
				}
			}
			
			@Override
			public void fail() {
				super.fail();
				// Upload failure sends 2223 and then 3333 carrying the localized failure text.
				baseHandler.sendEmptyMessage(2223);
				String message_text = getString(R.string.feed_submit_fail);
				baseHandler.obtainMessage(3333, message_text)
						.sendToTarget();
			}
		};
		
		FeedServer.submitFile(file_path, "feed", onComplete);
	}
	
	/**
	 * On each ACTION_DOWN outside the comment box the keyboard is hidden; every event still goes
	 * to super, so normal touch handling is kept.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = MotionEventCompat.getActionMasked(ev);
		int[] location = new int[2];
		// The box is built from the view's on-screen position plus its current width and height.
		this.commentEdit.getLocationOnScreen(location);
		
		Rect mRect = new Rect();
		mRect.left = location[0];
		mRect.top = location[1];
		mRect.right = location[0] + this.commentEdit.getWidth();
		mRect.bottom = location[1] + this.commentEdit.getHeight();
		
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		
		if (action == MotionEvent.ACTION_DOWN) {
			if (!mRect.contains(x, y)) {
				KeyBoardUtils.closeKeybord(this.commentEdit, this);
			}
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Builds {"images":[{"key":..., "tags":[...]}], "text":...}. Tags are added only when the
	 * string parses to a non-empty array, so "[]" adds no "tags" key; text is added only when
	 * non-empty. Throws if tags is not valid JSON.
	 */
	private void submitFeed(String file_key, String tags, final String text) throws Exception {
		// \"images\":[{\"key\":\"zome_key\"}]
		String uri = "feed/create";
		
		JSONObject obj = new JSONObject();
		obj.put("key", file_key);
		if (!TextUtils.isEmpty(tags)) {
			JSONArray tagsArray = new JSONArray(tags);
			if (tagsArray.length() > 0) {
				obj.put("tags", tagsArray);
			}
		}
		
		final JSONArray list = new JSONArray();
		list.put(obj);
		
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("images", list);
		if(!TextUtils.isEmpty(text)) {
			param.put("text", text);
		}
		
		MyAsyncHttpClient.post(uri, param, new BaseAHRHandler() {
			
			public void onSuccess(String data) {
				MobclickAgent.onEvent(IgniteApplication.getInstance(), "um_post_feed");
				
				Intent intent = new Intent(PostFeedActivity.this,
						FragmentMainActivity.class);
				
				// 重新定义返回页面
				String next_class = PostFeedActivity.this.getIntent().getStringExtra(NEXT_CLASS);
				// If the named class cannot be loaded, the FragmentMainActivity intent built above
				// is kept.
				if(!TextUtils.isEmpty(next_class)) {
					try {
						Class<?> clas = Class.forName(next_class);
						intent = new Intent(PostFeedActivity.this, clas);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// With CLEAR_TOP, if the target is already in the back stack, the activities above
				// it are removed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("FEED_TYPE", 202);
				PostFeedActivity.this.startActivity(intent);
				PostFeedActivity.this.finish();
			}
			
			@Override
			public void onExcepton(String data) {
				super.onExcepton(data);
				// Request errors send only 2223, without the 3333 message that an upload failure
				// also sends.
				baseHandler.sendEmptyMessage(2223);
			}
			
			@Override
			public void onFailure(int code) {
				super.onFailure(code);
				baseHandler.sendEmptyMessage(2223);
			}
		});
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		int what = msg.what;
		if (what == SUBMIT) {
			// 1111 is sent before the upload starts.
			baseHandler.sendEmptyMessage(1111);
			String[] params = (String[]) msg.obj;
			String file_path = params[0];
			String tags = params[1];
			String text = params[2];
			submit(file_path, tags, text);
		} else if (what == ADD_TAG_LABEL) {
			
			// Adds one non-draggable label per tag, a TagViewLeft when direction is "left" and a
			// TagViewRight otherwise, placed by its top and left margins.
			FrameLayout layout = (FrameLayout) this.findViewById(R.id.image_layout);
			int tags_h = layout.getHeight();
			int tags_w = layout.getWidth();
			try {
				JSONArray tags_array = new JSONArray((String) msg.obj);
				
				if (tags_array != null) {
					int size = tags_array.length();
					int x = 0, y = 0;
					for (int i = 0; i < size; i++) {
						JSONObject tagObj = tags_array.getJSONObject(i);
						
						String name = tagObj.optString("name");
						x = tagObj.optInt("pos_x");
						y = tagObj.optInt("pos_y");
						String direction = tagObj.optString("direction");
						
						TagView tagView = new TagViewRight(getBaseContext());
						if("left".equals(direction)) {
							tagView = new TagViewLeft(getBaseContext());
						}
						
						tagView.setDraggable(false);
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						// values below 100 are percentages of the layout size
						if(x < 100) {
							// Example: layout width 1080 and pos_x 25 give 270 px, while pos_x 150
							// stays 150 px; a missing pos_x reads as 0 and gives 0.
							x = (int) (tags_w * x / 100.0);
						}
						if(y < 100) {
							y = (int) (tags_h * y / 100.0);
						}
						
						layoutParams.setMargins(x, y, 0, 0);
						tagView.setLayoutParams(layoutParams);
						tagView.setText(name);
						
						layout.addView(tagView, layoutParams);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		if (id == R.id.cancel) {
			// Cancel posts 4443 with arg1 5555 and the confirmation text for the base handler to
			// act on.
			baseHandler.obtainMessage(4443, 5555, -1, getString(R.string.edit_cancel_confirm)).sendToTarget();
		} else if (id == R.id.post) {
			try {
				// If list was never parsed, the exception here is caught and printed and nothing
				// is submitted.
				String input = this.commentEdit.getEditableText().toString();
				JSONObject imageObj = this.list.getJSONObject(0);
				baseHandler.obtainMessage(SUBMIT, new String[] {
						imageObj.optString("file"),
						imageObj.optString("tags"),
						input
				}).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
