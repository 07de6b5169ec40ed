/*
 * Renders the author header of one feed entry (avatar, nickname, relative creation time, a coach
 * badge and a follow button) and turns taps into Handler messages for the hosting screen.
 * onFinishInflate looks up the child views once and installs the click listeners. set then stores
 * the Handler and FeedCommentBar those listeners read, so set must run before any tap is handled.
 * Tapping the bar itself sends message 100001 about the author. Tapping the follow area sends one
 * of two messages, chosen by the feed's follow status.
 */
package com.android.ignite.feed.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.feed.bo.Feed;
import com.android.ignite.feed.bo.FeedCommentBar;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.framework.widget.CircularImageView;
import com.android.ignite.user.bo.User;
import com.android.ignite.util.Config;
import com.android.ignite.util.Session;
import com.android.ignite.util.URLConfig;

public class HotFollowBarView extends LinearLayout {
	private CircularImageView profileView;
	private TextView nameView;
	private TextView timeView;
	private TextView attentionTextView;
	private ImageView badgeView;
	private View followLayoutView;

	private Handler handler;
	/**
	 * Bound data for the listeners; it stays null until set runs.
	 */
	private FeedCommentBar value;

	public HotFollowBarView(Context context) {
		super(context);
	}

	public HotFollowBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HotFollowBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor this whole block is skipped, so every view field stays null there.
		if (!super.isInEditMode()) {
			profileView = ((CircularImageView) findViewById(R.id.profile_icon));
			badgeView = ((ImageView) findViewById(R.id.badge));
			super.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//查看用户
					int uid = HotFollowBarView.this.value.getUser().getUid();
					// The R.id.position tag is never set in this class; the host must put it
					// there, otherwise null is cached under POSITION.
					Config.putCache("POSITION", HotFollowBarView.this.getTag(R.id.position));
					int feed_id = HotFollowBarView.this.value.getFeed().getFeed_id();
					// arg1 carries the author's uid, arg2 the feed id, and obj the User itself.
					handler.obtainMessage(100001, uid, feed_id, HotFollowBarView.this.value.getUser()).sendToTarget();
				}
			});
			nameView = ((TextView) findViewById(R.id.name));
			timeView = ((TextView) findViewById(R.id.time));
			attentionTextView = ((TextView) findViewById(R.id.attention_text));
			followLayoutView = findViewById(R.id.follow_layout);
			// The follow area is optional in the layout, so set also checks it for null before
			// touching it.
			if(followLayoutView!=null){
				followLayoutView.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						Feed feed = HotFollowBarView.this.value.getFeed();
						int follow_status = feed.getFollow_status();
						// Statuses 1 and 3 are the ones set labels followed and follow_each_other.
						// For them, message 4443 carries a confirmation text first. Any other
						// status sends 30033 with the feed directly.
						if (follow_status == 1 || follow_status == 3) {
							String destroy_follow_confirm = getResources().getString(R.string.destroy_follow_confirm);
							// arg1 is 40044 and arg2 is 0. obj is a three-slot array: confirmation
							// text, feed, and a null third slot.
							handler.obtainMessage(4443,
									40044,
									0,
									new Object[]{destroy_follow_confirm, feed, null}).sendToTarget();
						} else {
							handler.obtainMessage(30033, feed).sendToTarget();
						}
					}
				});
			}
		}
	}

	public void set(Handler handler, FeedCommentBar value,boolean showFollowStatus) {
		this.value = value;
		this.handler = handler;

		timeView.setText(DateUtil.getDiff(value.getFeed().getCreated_time()));
		User user = value.getUser();
		String image_name = user.getAvatar();
		// Any exception while building the avatar URL or starting the load is only printed, and
		// the rest of set still runs.
		try {
			// Width and height are the same profile_avatar dimension, so a square avatar is
			// requested.
			int width = (int) getResources().getDimension(R.dimen.profile_avatar);
			int height = width;
			String file = URLConfig.getUrlDownloadAvatarImage(image_name,width,height);
			MyPicasso.with(getContext()).load(file)
					.placeholder(R.drawable.default_portrait)
					.error(R.drawable.default_portrait).fit()
					.tag(getContext())
					.into(profileView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		nameView.setText(user.getNickname());
		if(followLayoutView!=null){
			// INVISIBLE rather than GONE keeps the space reserved, so rows line up. The button is
			// hidden for the signed-in user's own entries, or when the caller passes false.
			if(user.getUid() == Session.getUid() || showFollowStatus == false){
				followLayoutView.setVisibility(View.INVISIBLE);
			}else{
				followLayoutView.setVisibility(View.VISIBLE);
				int follow_status = value.getFeed().getFollow_status();
				// Statuses 1 and 3 share the grey colour but use different labels. Any other
				// value, 0 included, shows add_follow in orange.
				if(follow_status == 1){
					attentionTextView.setText(R.string.followed);
					int color = Color.parseColor("#4d4d4d");
					attentionTextView.setTextColor(color);
				}else if(follow_status == 3){
					attentionTextView.setText(R.string.follow_each_other);
					int color = Color.parseColor("#4d4d4d");
					attentionTextView.setTextColor(color);
				}else{
					attentionTextView.setText(R.string.add_follow);
					int color = getResources().getColor(R.color.orange);
					attentionTextView.setTextColor(color);
				}
			}
		}
		// Only an is_coach value of exactly 1 shows the badge; every other value hides it and
		// keeps its space.
		if(user.is_coach == 1){//是否是教练
			badgeView.setVisibility(View.VISIBLE);
		}else{
			badgeView.setVisibility(View.INVISIBLE);
		}
	}


}
