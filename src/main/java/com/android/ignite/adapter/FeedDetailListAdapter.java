/*
 * Builds rows for a ListView of feed details, reusing convertView when one is given. Each row has
 * its like and comment sections hidden and follow status turned off. The remaining filling is
 * handed to FeedItemLinearLayout.set along with the shared handler, the comment count and the
 * position.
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

public class FeedDetailListAdapter extends BaseListAdapter {

    private Handler handler;


    public FeedDetailListAdapter(Context context, ArrayList<?> datas,Handler handler) {
        super(context, datas);
        this.handler=handler;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Feed item = (Feed) getItem(position);
        View itemView;
        // Recycled rows still get the three sections hidden below, so a row reused from elsewhere
        // cannot show them.
        if (convertView == null) {
            itemView = inflater.inflate(R.layout.feed_detail_item, parent,false);
        } else {
            itemView = convertView;
        }
        itemView.findViewById(R.id.grid_like).setVisibility(View.GONE);
        itemView.findViewById(R.id.like_group_view).setVisibility(View.GONE);
        itemView.findViewById(R.id.comment_view).setVisibility(View.GONE);
        // Requires the root of feed_detail_item to be a FeedItemLinearLayout; any other root
        // throws ClassCastException.
        FeedItemLinearLayout feedItem = (FeedItemLinearLayout) itemView;
        feedItem.setShowFollowStatus(false);
        feedItem.set(item,handler,item.getCmt_count(),position);
        // Stores the position under R.id.position so other code can recover the row index from the
        // view.
        itemView.setTag(R.id.position,position);
        return itemView;
    }
}
