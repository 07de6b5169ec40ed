/*
 * Binds one chat message row: an optional timestamp, the sender's avatar, and an image message
 * scaled into a square box of contentImageWidth. onFinishInflate looks up the child views and
 * wires the clicks. set stores the entity and Handler that those click listeners later read, then
 * fills every view. The width and height worked out for the image are used again to size the gray
 * progress overlay, which shows only while percent is above 0 and not 1.
 */
package com.android.ignite.customView;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.entity.ResponseChatMsgs;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.profile.activity.FollowProfileActivity;
import com.android.ignite.profile.activity.ImageActivity;
import com.android.ignite.util.URLConfig;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileInputStream;

public class ChatItemView extends LinearLayout {

	private ImageView iconView;
	private TextView timeView;
	private ImageView msgView;
	private int avatarImageWidth;
	private int contentImageWidth;
	private ResponseChatMsgs.ChatMsgEntity chatMsgEntity;
	/**
	 * Built once and applied to every content image load in set, including the fallback load used
	 * when a remote image fails.
	 */
	private Transformation transformation = new RoundedTransformation(10, 0);
	private View progressLayoutView;
	private TextView progressTextView;
	private View grayTransparent;
	private View cacheView;
	private Handler handler;

	public ChatItemView(Context context) {
		super(context);
	}

	public ChatItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor this returns before any lookup, so all view fields stay null there.
		if (isInEditMode())
			return;
		timeView = (TextView) findViewById(R.id.tv_time);
		iconView = (ImageView) findViewById(R.id.iv_icon);
		iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Any failure, such as a uid that is not numeric (parseInt throws) or no bound
				// entity, is swallowed and the tap does nothing.
				try {
					Intent intent = new Intent(getContext(),
							FollowProfileActivity.class);

					intent.putExtra("AVATAR", chatMsgEntity.user.avatar);
					intent.putExtra("FROM", 1);
					intent.putExtra("NICKNAME", chatMsgEntity.user.nickname);

					intent.putExtra("U_ID",
							Integer.parseInt(chatMsgEntity.user.uid));

					getContext().startActivity(intent);
				} catch (Exception e) {

				}
			}
		});
		msgView = (ImageView) findViewById(R.id.tv_msg);
		avatarImageWidth = (int) getResources().getDimension(
				R.dimen.dimension_20);
		contentImageWidth = (int) getResources().getDimension(
				R.dimen.dimension_87);
		progressLayoutView = findViewById(R.id.progress_layout);
		progressTextView = (TextView) findViewById(R.id.message);
		grayTransparent = findViewById(R.id.gray_transparent);
		cacheView = findViewById(R.id.cache);
		// Only some inflated layouts contain the cache view, so both its listener and its
		// visibility update in set are guarded by this null check.
		if (cacheView != null) {
			cacheView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Sends message code 298, with the bound entity as its obj, to the Handler
					// passed to set. What happens next is up to that Handler's owner.
					handler.obtainMessage(298, chatMsgEntity).sendToTarget();
				}
			});
		}
		msgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ResponseChatMsgs.Content content = chatMsgEntity.content;
				Intent intent = new Intent(getContext(), ImageActivity.class);
				String key = content.image_key;
				intent.putExtra("KEY", key);
				// A key containing "/" is read as a local file path. Any other key is treated as a
				// server image, and its stored size is passed along with it.
				if (key.contains("/")) { // local file
					intent.putExtra("TYPE", "TYPE_LOCAL_FILE");
				} else {
					intent.putExtra("TYPE", "TYPE_FEED");
					intent.putExtra("WIDTH", content.width);
					intent.putExtra("HEIGHT", content.height);
				}
				getContext().startActivity(intent);
			}
		});
	}

	public void set(ResponseChatMsgs.ChatMsgEntity _chatMsgEntity,
			Handler _handler) {
		chatMsgEntity = _chatMsgEntity;
		handler = _handler;
		if (_chatMsgEntity.alwaysDisplayTime) {
			timeView.setVisibility(View.VISIBLE);
			String dateStr = DateUtil.chatShowTime(_chatMsgEntity.created_time);
			timeView.setText(dateStr);
		} else {
			timeView.setVisibility(View.GONE);
		}

		String avatarUrl = _chatMsgEntity.user.avatar;
		MyPicasso picasso = MyPicasso.with(getContext());
		// A null or empty avatar shows the default portrait directly, with no network request.
		if (TextUtils.isEmpty(avatarUrl)) {
			iconView.setImageResource(R.drawable.default_portrait);
		} else {
			avatarUrl = URLConfig.getUrlDownloadAvatarImage(avatarUrl,
					avatarImageWidth, avatarImageWidth);
			picasso.load(avatarUrl).fit().error(R.drawable.default_portrait)
					.into(iconView);
		}
		String imageKey = null;
		ResponseChatMsgs.Content content = _chatMsgEntity.content;
		if (content != null) {
			imageKey = content.image_key;
		}
		// Both sides start at contentImageWidth, and the shorter side is then scaled down to keep
		// the aspect ratio. With a box of 300, a 600 wide by 1200 high image gives width
		// 300*600/1200 = 150 and height 300. A square image keeps 300 by 300. Multiplying before
		// dividing keeps the integer result exact enough.
		int width = contentImageWidth;
		int height = contentImageWidth;
		if (TextUtils.isEmpty(imageKey)) {
			// INVISIBLE rather than GONE keeps the row's space when there is no image.
			msgView.setVisibility(View.INVISIBLE);
		} else {
			msgView.setVisibility(View.VISIBLE);
			try {
				if (imageKey.contains("/")) { // local file
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Only the dimensions are decoded into options; no bitmap memory is allocated.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(new FileInputStream(imageKey),
							null, options);
					int outHeight = options.outHeight;
					int outWidth = options.outWidth;
					if (outHeight > outWidth) {
						width = contentImageWidth * outWidth / outHeight;
					} else {
						height = contentImageWidth * outHeight / outWidth;
					}
					// The cast requires msgView's parent to be a FrameLayout.
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) msgView
							.getLayoutParams();
					lp.width = width;
					lp.height = height;
					msgView.setLayoutParams(lp);
					picasso.load(new File(imageKey)).resize(width, height)
							.transform(transformation)
							.error(R.color.place_img_color).into(msgView);
				} else {
					// Same scaling rule as the local case, but using the width and height stored
					// on the content. A zero dimension throws here and ends up in the catch below.
					if (content.height > content.width) {
						width = contentImageWidth * content.width
								/ content.height;
					} else {
						height = contentImageWidth * content.height
								/ content.width;
					}
					String picPath = URLConfig.getUrlDownloadFeedImage(imageKey,
							width, height);
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) msgView
							.getLayoutParams();
					lp.width = width;
					lp.height = height;
					msgView.setLayoutParams(lp);
					picasso.load(picPath).resize(width, height)
							.transform(transformation)
							.error(R.color.place_img_color)
							.into(msgView, new Callback() {
								@Override
								public void onSuccess() {

								}

								@Override
								public void onError() {
									MyPicasso pc = MyPicasso
											.with(getContext());
									pc.load(R.color.place_img_color)
											.resize(contentImageWidth,
													contentImageWidth)
											.transform(transformation)
											.into(msgView);
								}
							});
				}
			} catch (Exception e) {
				// A missing file or a zero dimension is only logged; the cache and progress
				// updates below still run.
				e.printStackTrace();
			}
		}

		if (cacheView != null) {
			if (_chatMsgEntity.cache) {
				// Resetting percent to 0 here makes the overlay check below hide the progress, so
				// these two blocks must stay in this order.
				_chatMsgEntity.percent = 0;
				cacheView.setVisibility(View.VISIBLE);
			} else {
				cacheView.setVisibility(View.GONE);
			}
		}

		if (grayTransparent != null) {
			// progress overlay only while the transfer is in progress
			if (_chatMsgEntity.percent <= 0
					|| _chatMsgEntity.percent == 1) {
				grayTransparent.setVisibility(View.GONE);
				progressLayoutView.setVisibility(View.INVISIBLE);
			} else {
				// The overlay takes the image's computed size so that it covers the image exactly.
				// Without an image it keeps the contentImageWidth square.
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) grayTransparent
						.getLayoutParams();
				lp.width = width;
				lp.height = height;
				grayTransparent.setLayoutParams(lp);
				grayTransparent.setVisibility(View.VISIBLE);
				progressLayoutView.setVisibility(View.VISIBLE);
				// percent is a fraction: 0.456 becomes (int) 45.6 = 45, shown as "45%".
				String percent = (int) (_chatMsgEntity.percent * 100) + "%";
				progressTextView.setText(percent);
			}
		}
	}
}
