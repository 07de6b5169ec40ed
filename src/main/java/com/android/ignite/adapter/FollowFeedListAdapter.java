/*
 * Shows Feed entries in a list by filling a recycled FeedItemLinearLayout row, with the like and
 * comment sections hidden and the follow status off; the constructor's Handler is passed to each
 * row.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.android.ignite.R;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.ui.view.feed.FeedItemLinearLayout;

import java.util.ArrayList;

public class FollowFeedListAdapter extends BaseListAdapter {
	private Handler handler;
	public FollowFeedListAdapter(Context context, ArrayList<?> list,
                                 Handler handler) {
		super(context, list);
		this.handler=handler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Feed mFeed=(Feed) getItem(position);
		if(convertView==null){
			convertView=inflater.inflate(R.layout.feed_detail_item, parent, false);
		}
		// Hidden on every bind, not only on inflate, so recycled rows stay consistent.
		convertView.findViewById(R.id.grid_like).setVisibility(View.GONE);
		convertView.findViewById(R.id.like_group_view).setVisibility(View.GONE);
		convertView.findViewById(R.id.comment_view).setVisibility(View.GONE);
		FeedItemLinearLayout feedItemLinearLayout=(FeedItemLinearLayout) convertView;
        feedItemLinearLayout.setShowFollowStatus(false);
		feedItemLinearLayout.set(mFeed,handler,mFeed.getCmt_count(),position);
		// Stores the position on the row under R.id.position for code that holds the view later.
		convertView.setTag(R.id.position,position);
		return convertView;
	}

}
