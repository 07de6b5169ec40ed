/*
 * Renders the like and comment counters of one feed entry and turns taps on its like, comment and
 * more buttons into Handler messages. onFinishInflate resolves the icons and counters. It also
 * makes each surrounding layout forward its click to its icon through performClick, so each action
 * is handled in one listener. set stores the Handler and Feed the listeners use, then refreshes
 * the like icon, the counts and their colours. set must run before any tap, and the host must set
 * the R.id.position tag before a like tap.
 */
package com.android.ignite.feed.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.feed.activity.FeedDetailListActivity;
import com.android.ignite.feed.bo.Feed;
import com.android.ignite.util.Config;

public class NewFeedToolBarView extends LinearLayout {
	private TextView newLikeNumView;
	private ImageView likeView;
	private ImageView commentView;
	private TextView newCommentNumView;
	private ImageView moreToolView;

	private Handler handler;

	private Feed feed;

	public NewFeedToolBarView(Context context) {
		super(context);
	}

	public NewFeedToolBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewFeedToolBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Returning here leaves every field null in the layout editor.
		if (super.isInEditMode()) {
			return;
		}
		likeView = (ImageView) findViewById(R.id.new_like);
		newLikeNumView = ((TextView) findViewById(R.id.new_like_num));
		commentView = ((ImageView) findViewById(R.id.new_comment));
		newCommentNumView = ((TextView) findViewById(R.id.new_comment_num));
		moreToolView = ((ImageView) findViewById(R.id.new_report));
		//------------------------------------------------------------------------------------------------------赞
		View likeViewLayout = findViewById(R.id.new_like_layout);
		// This only re-dispatches the click to the icon, so tapping the wider layout and tapping
		// the icon send the same message.
		likeViewLayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				likeView.performClick();
			}
		});
		likeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires an Integer under R.id.position, because the cast unboxes the tag.
				int position = (int)getTag(R.id.position);
				// Message 11000 sends the position as both arg1 and arg2, with the feed as obj.
				handler.obtainMessage(11000, position, position, feed).sendToTarget();
			}
		});
		//------------------------------------------------------------------------------------------------------评论
		View commentViewLayout = findViewById(R.id.new_comment_layout);
		commentViewLayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				commentView.performClick();
			}
		});
		commentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the detail screen a tap sends 2022. Elsewhere it sends 300003 and then caches
				// this row's position under POSITION.
				if (getContext() instanceof FeedDetailListActivity) {
					handler.obtainMessage(2022, feed).sendToTarget();//添加评论
				} else {
					handler.obtainMessage(300003, feed).sendToTarget();
					Config.putCache("POSITION", getTag(R.id.position));
				}
			}
		});
		//------------------------------------------------------------------------------------------------------更多
		View moreToolLayout = findViewById(R.id.new_report_layout);
		moreToolLayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				moreToolView.performClick();
			}
		});
		moreToolView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The more button always sends 77001 with the bound feed, whatever screen hosts
				// it.
				handler.obtainMessage(77001, feed).sendToTarget();
			}
		});
	}

	public void set(Handler handler, Feed feed) {
		this.feed = feed;
		this.handler = handler;
		//判断是否已赞
		if(this.feed.isLike()){
			likeView.setImageResource(R.drawable.like_yes);
		}else{
			likeView.setImageResource(R.drawable.like_no);
		}
		//评论数
		if(this.feed.getCmt_count()>0){
			newCommentNumView.setText(""+this.feed.getCmt_count());
		}else{
			newCommentNumView.setText("评论");
		}
		//赞数
		if(this.feed.getFav_count()>0){
			newLikeNumView.setText(""+this.feed.getFav_count());
			// Orange only when there are likes and isLike is true. For example, fav_count 3 with
			// isLike false shows "3" in light grey.
			if(feed.isLike()){
				int color = getResources().getColor(R.color.orange);
				newLikeNumView.setTextColor(color);
			}else{
				int color = getResources().getColor(R.color.light_gray);
				newLikeNumView.setTextColor(color);
			}
		}else{
			// With no likes, the label is always light grey, whatever isLike says.
			newLikeNumView.setText("赞");
			int color = getResources().getColor(R.color.light_gray);
			newLikeNumView.setTextColor(color);
		}
	}
}
