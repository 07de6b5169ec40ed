/*
 * Shows the like, comment and more controls under a feed row, and fills a caller-supplied grid
 * with the users who liked it. onFinishInflate looks up the views and attaches click listeners.
 * set() must then supply the Handler and Feed before any click, because every listener reads them.
 * Clicks mostly post a message carrying the feed to that Handler rather than acting directly. A
 * like click also updates the feed's like state and liker list locally, then rebuilds the grid
 * through setGrid.
 */
package com.android.ignite.ui.view.feed;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.activity.feed.FollowUsersAdapter;
import com.android.ignite.ui.customView.NoScrollGridView;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.NetworkStatues;
import com.android.ignite.utils.Session;

import java.util.ArrayList;

public class FeedToolBarView extends LinearLayout {

	private Feed feed;

	private TextView likeView;
	private TextView commentView;
	private TextView shareView;
	private TextView moreToolView;
	private Handler handler;
	private NoScrollGridView gridView;

	protected void onFinishInflate() {
		super.onFinishInflate();
		// Skips lookups and listeners in the layout editor preview, where the ids and runtime
		// services are not available.
		if (!isInEditMode()) {
			likeView = (TextView) findViewById(R.id.like);
			commentView = (TextView) findViewById(R.id.comment);
			moreToolView = (TextView) findViewById(R.id.report);

			likeView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The like state only changes with network access and a logged-in user, but
					// the message below is posted either way.
					if (NetworkStatues.isAccessNetwork(getContext()) && Session.getUser() != null) {
						if (feed.isLike()) {
							// 取消
							feed.setLike(false);
							likeView.setBackgroundResource(R.drawable.ic_weibo_like_normal);
							feed.removeNewest_fav(Session.getUser());
						} else {
							feed.setLike(true);
							likeView.setBackgroundResource(R.drawable.ic_weibo_like_press);
							feed.addNewest_fav(0, Session.getUser());
						}
						// Rebuilds the grid so the added or removed avatar appears at once.
						setGrid();
					}
					// Needs an Integer tag under R.id.position set by the caller; a missing tag
					// throws when unboxed. The position goes in both message arguments.
					int pos = (Integer) getTag(R.id.position);
					handler.obtainMessage(11000, pos, pos, feed).sendToTarget();
				}
			});

			commentView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (getContext() instanceof FeedDetailListActivity) {
						handler.obtainMessage(FeedDetailListActivity.INPUT, feed).sendToTarget();
					} else {
						handler.obtainMessage(300003, feed).sendToTarget();
						// Outside the detail activity, the row position is also cached under
						// "POSITION" for later lookup.
						Config.putCache("POSITION", getTag(R.id.position));
					}
				}

			});

			moreToolView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					handler.obtainMessage(77001, feed).sendToTarget();
				}
			});

			// shareView is never looked up in this layout
			if (shareView != null) {
				shareView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						handler.obtainMessage(44000, feed).sendToTarget();
					}
				});
			}

		}
	}

	public FeedToolBarView(Context context) {
		super(context);
	}

	public FeedToolBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FeedToolBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must run after inflation, since it sets backgrounds on views found in onFinishInflate.
	 */
	public void set(Handler _handler, Feed _feed, NoScrollGridView gridView) {
		feed = _feed;
		handler = _handler;
		this.gridView = gridView;
		/**
		 * 是否喜欢转播
		 */
		if (feed.isLike()) {
			likeView.setBackgroundResource(R.drawable.ic_weibo_like_press);
		} else {
			likeView.setBackgroundResource(R.drawable.ic_weibo_like_normal);
		}
		if (feed.isReport()) {
			moreToolView.setBackgroundResource(R.drawable.more);
		} else {
			moreToolView.setBackgroundResource(R.drawable.more);
		}
		setGrid();
	}

	/**
	 * 设置喜欢用户
	 */
	private void setGrid() {
		// Expects getFeedFollowUser() to be non-null; an empty or null user list hides the grid
		// and stops here.
		ArrayList<User> users = feed.getFeedFollowUser().getUsers();
		if (users == null || users.size() == 0) {
			if (gridView != null) {
				gridView.setVisibility(View.GONE);
			}
			return;
		}
		if (gridView != null) {
			gridView.setVisibility(View.VISIBLE);
		}

		// at most 7 avatars, followed by a cell holding the total count
		ArrayList<User> follows = new ArrayList<User>();
		// Copies at most the first seven users, for example seven of ten.
		int j = 0;
		for (User user : users) {
			if (j < 7) {
				follows.add(user);
				j++;
			} else {
				break;
			}
		}

		// With a favourite count of 12, a placeholder user whose avatar string is "12" is
		// appended, giving eight cells.
		if (feed.getFav_count() > 7) {
			User imageUser = new User();
			imageUser.setAvatar(feed.getFav_count() + "");
			follows.add(imageUser);
		}
		if (users.size() == 0) {
			if (gridView != null) {
				gridView.setVisibility(View.GONE);
			}
		} else {
			if (gridView != null) {
				gridView.setVisibility(View.VISIBLE);
			}
		}
		FollowUsersAdapter gridAapter = new FollowUsersAdapter(follows);
		gridAapter.setIconLayout(R.layout.follow_cycle_image);
		gridAapter.setTextLayout(R.layout.follow_cycle_text);

		if (gridView != null) {
			gridView.setAdapter(gridAapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Config.putCache("POSITION", getTag(R.id.position));
					// Cells at index 7 or later are treated as the count cell, which posts the
					// feed id and favourite count. Other cells post the tapped user's uid, the
					// feed id and the user.
					if (position >= 7) {
						int feedId = feed.getFeed_id();
						handler.obtainMessage(200001, feedId, feed.getFav_count()).sendToTarget();
						return;
					}
					User u = (User) parent.getAdapter().getItem(position);
					int uid = u.getUid();
					handler.obtainMessage(100001, uid, feed.getFeed_id(), u).sendToTarget();
				}

			});
		}
	}
}
