/*
 * A toolbar of like, comment, more and share buttons for one feed. Each tap sends a Handler
 * message carrying the feed and handler that set stored, so set must run before any tap. The like
 * and comment taps read this view's position tag, which FeedItemLinearLayout copies down; the like
 * tap unboxes it as an Integer. set also picks the like icon from the feed's liked state.
 */
package com.android.ignite.feed.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.feed.activity.FeedDetailListActivity;
import com.android.ignite.feed.bo.Feed;
import com.android.ignite.util.Config;

public class FeedToolBarView extends LinearLayout{

	private TextView likeView;
	private TextView commentView;
	private TextView moreToolView;
	private TextView shareView;
	
	private Feed feed;
	private Handler handler;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if(isInEditMode()){
			
		}else{
			likeView = (TextView)findViewById(R.id.like);
	        commentView = (TextView)findViewById(R.id.comment);
	        moreToolView=(TextView)findViewById(R.id.report);
	        shareView=(TextView)findViewById(R.id.share);
	        
	        // The listener fields are initialised when the object is constructed, before inflation
	        // finishes, so they are non-null here.
	        likeView.setOnClickListener(likeListener);
	        commentView.setOnClickListener(commentListener);
	        moreToolView.setOnClickListener(moreToolListener);
	        shareView.setOnClickListener(shareListener);
		}
	}
	 
	private OnClickListener likeListener = new OnClickListener() {
		
		@Override  
		public void onClick(View v) {
			// Unboxing fails if no Integer position tag has been set.
			int position=(Integer)getTag(R.id.position);
			// Sends 11000 with the position in both args and the feed as obj.
			handler.obtainMessage(11000, position, position, feed).sendToTarget();
		}
	};

	private OnClickListener commentListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// In the detail activity it sends 2022; anywhere else it sends 300003 and caches the
			// row position under "POSITION".
			if(getContext() instanceof FeedDetailListActivity){
				handler.obtainMessage(2022,feed).sendToTarget();
			}else{
				handler.obtainMessage(300003, feed).sendToTarget();
				Config.putCache("POSITION", getTag(R.id.position));
			}
		}
	};
	
	private OnClickListener moreToolListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Sends 77001 with the feed.
			handler.obtainMessage(77001,feed).sendToTarget();
		}
	};
	
	
	private OnClickListener shareListener = new OnClickListener() {
	
		@Override
		public void onClick(View v) {
			// Sends 44000 with the feed.
			handler.obtainMessage(44000,feed).sendToTarget();
		}
	};

	public FeedToolBarView(Context context) {
		super(context);
	}
	
	public FeedToolBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public FeedToolBarView(Context context, AttributeSet attrs, int defStyle) {
	       super(context, attrs, defStyle);
	}

	public void set(Handler _handler, Feed _feed){
		feed = _feed;
		handler = _handler;
		
		// The pressed icon marks a feed the user already likes.
		if(feed.isLike()){
			likeView.setBackgroundResource(R.drawable.ic_weibo_like_press);
		}else{
			likeView.setBackgroundResource(R.drawable.ic_weibo_like_normal);
		}
		if(feed.isReport()){
			moreToolView.setBackgroundResource(R.drawable.more);
		}else{
			moreToolView.setBackgroundResource(R.drawable.more);
		}
	}
	
}
