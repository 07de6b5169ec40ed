/*
 * Draws the like, comment and more buttons under a feed item and reports each tap to a Handler.
 * onFinishInflate looks up the views and routes taps on each outer layout to its icon through
 * performClick, so a single listener per action handles both. set binds the Feed and Handler,
 * draws the like icon and comment count, and calls initLike for the like count. It must run before
 * any tap, since every listener reads feed and handler. Liking changes the Feed's own like state
 * and newest-favourite list in place before the message goes out.
 */
package com.android.ignite.ui.view.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.ui.activity.PostDetailActivity;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.NetworkStatues;
import com.android.ignite.utils.UserSession;

public class NewFeedToolBarView extends LinearLayout {
    Feed feed;
    Handler handler;

    ImageView likeView, commentView, moreToolView;
    private TextView newLikeNumView, newCommentNumView;

    public NewFeedToolBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NewFeedToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewFeedToolBarView(Context context) {
        super(context);
    }

    /**
     * With a positive fav count the number is shown, orange when the feed is liked and gray
     * otherwise; a liked feed with 3 favs shows an orange 3. At zero or below, the gray like label
     * is shown instead.
     */
    final void initLike() {
        if (feed.getFav_count() > 0) {
            newLikeNumView.setText(feed.getFav_count() + "");
            if (feed.isLike()) {
                newLikeNumView.setTextColor(getResources().getColor(R.color.orange));
            } else {
                newLikeNumView.setTextColor(getResources().getColor(R.color.light_gray));
            }
        } else {
            newLikeNumView.setText("赞");
            newLikeNumView.setTextColor(getResources().getColor(R.color.light_gray));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped in the layout editor preview.
        if (isInEditMode()){
            return;
        }
        likeView = (ImageView) findViewById(R.id.new_like);
        newLikeNumView = (TextView) findViewById(R.id.new_like_num);
        commentView = (ImageView) findViewById(R.id.new_comment);
        newCommentNumView = (TextView) findViewById(R.id.new_comment_num);
        moreToolView = (ImageView) findViewById(R.id.new_report);

        // set listeners.
        findViewById(R.id.new_like_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                likeView.performClick();
            }
        });
        likeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local toggle happens only with network access and a signed-in user, but the
                // message below is posted in every case.
                if (NetworkStatues.isAccessNetwork(getContext()) && UserSession.getUser() != null) {
                    if (feed.isLike()) {
                        feed.setLike(false);
                        likeView.setImageResource(R.drawable.like_no);
                        feed.removeNewest_fav(UserSession.getUser());
                    } else {
                        feed.setLike(true);
                        likeView.setImageResource(R.drawable.like_yes);
                        feed.addNewest_fav(0, UserSession.getUser());
                    }
                    initLike();
                }
                // The adapter must have stored an Integer under R.id.position, which this cast
                // unboxes. The same position goes in both arg1 and arg2 of message 11000.
                int position = (int) getTag(R.id.position);
                handler.obtainMessage(
                        11000,
                        position,
                        position,
                        feed).sendToTarget();
            }
        });
        findViewById(R.id.new_comment_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                commentView.performClick();
            }
        });
        commentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 11 feeds bypass the Handler and open PostDetailActivity with the feed id
                // under the "ID" extra.
                if (feed.getType() == 11) {
                    Intent intent = new Intent(getContext(), PostDetailActivity.class);
                    intent.putExtra("ID", feed.getFeed_id());
                    getContext().startActivity(intent);
                } else {
                    // Detail screens get the INPUT message; lists get 300003 with arg1 set to 1.
                    if (getContext() instanceof FeedDetailListActivity) {
                        // on Detail
                        handler.obtainMessage(
                                FeedDetailListActivity.INPUT,
                                feed).sendToTarget();
                    } else {
                        // on list.
                        handler.obtainMessage(
                                300003,
                                1,
                                0,
                                feed).sendToTarget();
                        // Caches the row's position under "POSITION" in Config alongside the list
                        // message.
                        Config.putCache("POSITION", getTag(R.id.position));
                    }
                }

            }
        });
        findViewById(R.id.new_report_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                moreToolView.performClick();
            }
        });
        moreToolView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts 77001 with the feed for the more-actions tap.
                handler.obtainMessage(
                        77001,
                        feed).sendToTarget();
            }
        });

    }

    /**
     * Must follow inflation because it writes to views found in onFinishInflate. A comment count
     * of zero or below shows the comment label instead of a number.
     */
    public void set(Handler handler, Feed feed) {
        this.feed = feed;
        this.handler = handler;

        if (this.feed.isLike()) {
            likeView.setImageResource(R.drawable.like_yes);
        } else {
            likeView.setImageResource(R.drawable.like_no);
        }
        if (this.feed.getCmt_count() > 0) {
            newCommentNumView.setText(this.feed.getCmt_count() + "");
        } else {
            newCommentNumView.setText("评论");
        }
        initLike();
    }

}
