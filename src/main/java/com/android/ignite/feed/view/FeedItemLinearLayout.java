/*
 * Binds one feed to a list row: a square image as wide as the screen, a hot-follow bar, optional
 * comment text, one of two toolbars and a grid of the users who liked the feed. The
 * showFollowStatus and isFeedList flags are read inside set, so their setters must be called
 * before it. setTag copies every keyed tag down to the child bars, so their own handlers can read
 * the row position, and position 0 hides the gray separator. Taps become Handler messages, except
 * that inside FeedDetailListActivity a tap on the image opens ImageActivity.
 */
package com.android.ignite.feed.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.ignite.R;
import com.android.ignite.customView.NoScrollGridView;
import com.android.ignite.feed.activity.FeedDetailListActivity;
import com.android.ignite.feed.activity.FollowUsersAdapter;
import com.android.ignite.feed.bo.Feed;
import com.android.ignite.feed.bo.FeedCommentImage;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.profile.activity.ImageActivity;
import com.android.ignite.user.bo.User;
import com.android.ignite.util.Config;
import com.android.ignite.util.DisplayUtil;
import com.android.ignite.util.URLConfig;

import java.util.ArrayList;

public class FeedItemLinearLayout extends LinearLayout{

	private NoScrollGridView gridView;
	private FeedToolBarView feedToolBarView;
	private NewFeedToolBarView newFeedToolBarView;
	private FrameLayout iconFrameLayout;
	private ImageView iconImageView;
	private HotCommentTextView commentTextView;
	private HotFollowBarView hotFollowBarView;
	private View blankView;
	private View gray_bar;
	private Feed feed;
	private Handler handler;
	/**
	 * Passed to the hot-follow bar on each set call; true by default.
	 */
	private boolean showFollowStatus = true;
	/**
	 * True shows the newer toolbar with no user grid; false shows the older toolbar and the grid
	 * of users who liked the feed.
	 */
	private boolean isFeedList = true;

	public FeedItemLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FeedItemLinearLayout(Context context) {
		super(context);
	}
	
	public FeedItemLinearLayout(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if(isInEditMode()){
			
		}else{
			gray_bar = findViewById(R.id.gray_bar);
			hotFollowBarView = (HotFollowBarView)findViewById(R.id.hotfollowbar);
			iconFrameLayout = (FrameLayout)findViewById(R.id.icon_framelayout);
			iconImageView = (ImageView)findViewById(R.id.icon);
			commentTextView = (HotCommentTextView)findViewById(R.id.comment_text);
			feedToolBarView = (FeedToolBarView)findViewById(R.id.feed_tool_bar);
			newFeedToolBarView = (NewFeedToolBarView)findViewById(R.id.new_feed_tool_bar);
			gridView = (NoScrollGridView)findViewById(R.id.grid_view);

			// the feed image is shown as a square as wide as the screen
			ViewGroup.LayoutParams mLayoutParams= iconFrameLayout.getLayoutParams();
			// Uses Config.screenWidth as read at inflation time, so both the frame and the image
			// are as tall as the screen is wide.
			mLayoutParams.height = Config.screenWidth;
			iconFrameLayout.setLayoutParams(mLayoutParams);

			ViewGroup.LayoutParams iconLayoutParams= iconImageView.getLayoutParams();
			iconLayoutParams.height = Config.screenWidth;
			iconImageView.setLayoutParams(iconLayoutParams);
			

			ViewGroup.LayoutParams hotLayoutParams= hotFollowBarView.getLayoutParams();
			// The hot-follow bar gets a fixed 50dp height, converted to pixels.
			hotLayoutParams.height = DisplayUtil.dip2px(getContext().getApplicationContext(), 50);
			hotFollowBarView.setLayoutParams(hotLayoutParams);

			blankView = findViewById(R.id.blank);
		}
	}
	
	/**
	 * The first comment image is taken with get(0) outside any try, so the feed must carry at
	 * least one comment image.
	 */
	public void set(final Feed _feed, Handler _handler){
		feed = _feed;
		handler = _handler;
		
		hotFollowBarView.set(handler, feed.getFeedCommentBar(),showFollowStatus);

		String image_name = null;
		FeedCommentImage comment = feed.getFeedCommentImages().get(0);
		iconFrameLayout.setTag(comment);
		
		// If that image has no images list or an empty one, the exception is printed and
		// image_name stays null for both the tap and the image load.
		try {
			image_name = comment.getImages().get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A final copy so the click listener can capture it.
		final String image = image_name;
		
		iconFrameLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inside the detail activity the image opens full screen with the KEY and TYPE
				// extras. Elsewhere the row position is cached under "POSITION" and message 300003
				// is sent with the feed.
				if(getContext() instanceof FeedDetailListActivity){
					Intent intent = new Intent(getContext(),ImageActivity.class);
					intent.putExtra("KEY", image);
					intent.putExtra("TYPE", "TYPE_FEED");
					getContext().startActivity(intent);
				}else{
					Config.putCache("POSITION", FeedItemLinearLayout.this.getTag(R.id.position));
					handler.obtainMessage(300003 ,  feed).sendToTarget();
				}
			}
			
		});
		
		if(iconFrameLayout.getChildCount() > 0){
			iconFrameLayout.removeAllViews();
		}
		
		String comment_text = feed.getComment();
		if(TextUtils.isEmpty(comment_text)){
			commentTextView.setVisibility(View.GONE);
		}else{
			commentTextView.setVisibility(View.VISIBLE);
			commentTextView.set(comment_text, handler);
		}
		
		// Stays null in feed-list mode, so the grid is hidden there.
		ArrayList<User> users = null;
		if(isFeedList){
			if(newFeedToolBarView!=null){
				newFeedToolBarView.set(handler, feed);
				newFeedToolBarView.setVisibility(View.VISIBLE);
			}
			if(feedToolBarView!=null){
				feedToolBarView.setVisibility(View.GONE);
			}
			if(blankView!=null){
				blankView.setVisibility(View.GONE);
			}
		}else {
			if(feedToolBarView!=null){
				feedToolBarView.set(handler, feed);
				feedToolBarView.setVisibility(View.VISIBLE);
			}
			if(newFeedToolBarView!=null){
				newFeedToolBarView.setVisibility(View.GONE);
			}
			// In this mode getFeedFollowUser() must not return null.
			users = feed.getFeedFollowUser().getUsers();
		}
		if(users == null || users.size() ==0){
			if(gridView!=null){
				gridView.setVisibility(View.GONE);
			}
		}else{
			if(gridView!=null){
				gridView.setVisibility(View.VISIBLE);
			}
			ArrayList<User> result = new ArrayList<User>();
			// i++ >= 7 breaks on the eighth user, so at most seven are copied; with ten users,
			// indexes 0 to 6 are kept.
			int i =0;
			for(User user:users){
				if(i++ >= 7){
					break;
				}
				result.add(user);
			}
			
			// an extra item carrying the total like count, shown after the first seven users
			if(feed.getFav_count() > 7){
				// The extra item's only data is the count, written into the avatar field: a count
				// of 12 becomes "12" at index 7.
				User user = new User();
				user.setAvatar(""+feed.getFav_count());
				result.add(user);
			}
			
			if(users.size() == 0){
				if(gridView!=null){
					gridView.setVisibility(View.GONE);
				}
			}else{
				if(gridView!=null){
					gridView.setVisibility(View.VISIBLE);
				}
			}
			// The adapter gets separate layouts for the round user icons and for the count text.
			FollowUsersAdapter adapter = new FollowUsersAdapter(result);
			adapter.setIconLayout(R.layout.follow_cycle_image);
			adapter.setTextLayout(R.layout.follow_cycle_text);
			
			if(gridView!=null){
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Caches the row position before either message is sent.
						Config.putCache("POSITION", FeedItemLinearLayout.this.getTag(R.id.position));
						// Only the count item can sit at index 7 or higher, since users are capped
						// at seven: it sends 200001 with the feed id in both args, and a user item
						// sends 100001 with that user.
						if(position >= 7){
							int feed_id = feed.getFeed_id();
							handler.obtainMessage(200001, feed_id, feed_id).sendToTarget();
						}else{
							Object obj = parent.getAdapter().getItem(position);
							User user = (User)obj;
							int uid = user.getUid();
							handler.obtainMessage(100001, uid, feed.getFeed_id() ,user).sendToTarget();
						}
					}
					
				});
			}
		}
	
		try {
			if(null != handler){
				// Hands the image frame to the handler before the image is requested.
				handler.obtainMessage(8001 ,  iconFrameLayout).sendToTarget();
			}
			
			int screenHeight = Config.getScreenHeight();
			int screenWidth = Config.getScreenWidth();
			// Requests a square as big as the shorter side of the screen, so a 1080x1920 screen
			// asks for 1080x1080.
			int width = Math.min(screenHeight, screenWidth);
			int height = width;
			String file = URLConfig.getUrlDownloadFeedImage(image_name, width, height);
			// Tagged with the context rather than the row, so requests group by screen; fit with
			// centerCrop fills the square without distortion.
			MyPicasso.with(getContext()).load(file)
			.placeholder(R.color.place_img_color)
			.error(R.color.place_img_color)
			.fit().centerCrop()
			.tag(getContext())
			.into(iconImageView);
		} catch (Exception e) {
			// Any failure here is only printed, and the image view keeps its current content.
			e.printStackTrace();
		}
	}

	@Override
	public void setTag(int key, Object tag) {
		super.setTag(key, tag);
		hotFollowBarView.setTag(key, tag);
		iconImageView.setTag(key, tag);;
		if(feedToolBarView!=null){
			feedToolBarView.setTag(key, tag);
		}
		if(newFeedToolBarView!=null){
			newFeedToolBarView.setTag(key, tag);
		}
		if(key == R.id.position){
			int position = (Integer)tag;
			if(position==0){
				gray_bar.setVisibility(View.GONE);
			}else{
				gray_bar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Read only by the next set call.
	 */
	public void setShowFollowStatus(boolean showFollowStatus) {
		this.showFollowStatus = showFollowStatus;
	}
	
	/**
	 * Read only by the next set call; it decides the toolbar and whether the user grid can appear.
	 */
	public void setIsFeedList(boolean isFeedList) {
		this.isFeedList = isFeedList;
	}

}
