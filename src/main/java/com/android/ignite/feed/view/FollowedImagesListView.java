/*
 * Shows a horizontal strip of users, where positions 0 to 6 use the parent's item layout and
 * position 7 onward use a text layout that shows the item's avatar string. Clicks are not handled
 * here but posted to the Handler given to setHandler: a user position sends message 100001 with
 * the uid and the User, and a later position sends 200001 with the feed id of the object given to
 * setFeedfollowuser. Both setters must be called before the first click.
 */
package com.android.ignite.feed.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.feed.bo.FeedFollowUser;
import com.android.ignite.user.bo.User;

/**
 * 用户基本資料對我追隨的所有人
 */
public class FollowedImagesListView extends HorizontalImagesListView {

	//跳转页面时使用
	private Handler handler;
	/**
	 * Read only when a position of 7 or higher is clicked.
	 */
	private FeedFollowUser feedfollowuser;

	public FollowedImagesListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		//监听OnItemClickListener,到使用该HorizontalImagesListView的其他Activity中增加该事件
		OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The same cutoff of 7 as getItemResource: position 7 posts 200001 with the feed
				// id as both arg1 and arg2, while position 3 posts 100001 with that user's uid and
				// the User as obj.
				if (position >= 7) {
					int feed_id = feedfollowuser.getFeed().getFeed_id();
					handler.obtainMessage(200001, feed_id, feed_id).sendToTarget();
				} else {
					User user = (User) getAdapter().getItem(position);
					int uid = user.getUid();
					handler.obtainMessage(100001, uid, uid,
							user).sendToTarget();
				}
			}
		};
		setOnItemClickListener(mOnItemClickListener);
	}

	@Override
	public int getItemResource(int position) {
		int resid = R.layout.profile_cycle_text;
		// For example, position 3 gets the parent's layout and position 8 gets profile_cycle_text.
		if (position < 7) {
			resid = super.getItemResource(position);
		}
		return resid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			CustomAdapter adapter) {
		View returnView = null;
		// The branch follows the chosen layout, and a recycled convertView here is cast straight
		// to TextView.
		if (getItemResource(position) == R.layout.profile_cycle_text) {
			if (convertView == null) {
				convertView = adapter.mInflater.inflate(
						getItemResource(position), parent, false);
			}
			// 显示该赞过的人的总数
			User user = (User) adapter.getItem(position);
			String avatar = user.getAvatar();
			TextView textView = (TextView) convertView;
			// The avatar value is set as plain text, not loaded as an image.
			textView.setText(avatar);
			returnView = convertView;
		} else {
			returnView = super.getView(position, convertView, parent, adapter);
		}
		return returnView;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setFeedfollowuser(FeedFollowUser feedfollowuser) {
		this.feedfollowuser = feedfollowuser;
	}

}
