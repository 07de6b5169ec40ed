/*
 * Shows the header of a feed entry: the author's avatar, name, relative time, a coach or expert
 * badge and, when the layout has one, a follow button. set binds a FeedCommentBar, a Handler and a
 * flag for whether follow state may be shown; tapping the bar sends message 100001 to that Handler
 * to open the author. The follow button reads the Feed's follow_status: 1 or 3 asks for
 * confirmation and then unfollows, and any other value follows at once. The network replies update
 * the shared Feed object and record its author uid under FEED_CHANGE in the Config cache. They
 * refresh the icon only if the bar still shows that same Feed.
 */
package com.android.ignite.ui.view.feed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.framework.widget.CircularImageView;
import com.android.ignite.framework.widget.dialog.CustomAlertDialog;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.model.bo.feed.FeedCommentBar;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.UserSession;
import com.android.ignite.utils.http.JsonResponseHandler;
import com.android.ignite.utils.http.SignedHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 热门关注
 */
public class HotFollowBarView extends LinearLayout {

    /**
     * The bar currently bound. Callbacks compare value.getFeed() to their own feed by reference,
     * so a reply that arrives after set has bound another entry does not change that entry's icon.
     */
    FeedCommentBar value;

    private CircularImageView profileView;

    private ImageView badgeView;

    private TextView nameView;

    private TextView timeView;

    Handler handler;

    public HotFollowBarView(Context context) {
        super(context);
    }

    public HotFollowBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotFollowBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * May be null when the inflated layout has no follow_layout view; both uses check for that.
     */
    private View followLayoutView;

    /**
     * Kept so that doCare can rebind with the same setting it was given.
     */
    boolean showFollowStatus;

    ImageView attentionImageView;

    /**
     * Sends an unfollow request. Only on success is the status set to 0, the uid cached under
     * FEED_CHANGE, and, while the bar still shows this feed, the icon switched back to the add
     * icon.
     */
    final void doCancelCare(final Feed feed) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        // The target is the feed's author, not the feed itself.
        params.put("target_id", feed.getUid());

        SignedHttpClient.requestPost("friendships/destory", params,
                new JsonResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        feed.setFollow_status(0);
                        Config.putCache("FEED_CHANGE", feed.getUid());
                        if (value != null && value.getFeed() == feed) {
                            attentionImageView.setImageResource(R.drawable.add_round_follow);
                        }
                    }
                });
    }

    /**
     * Sends a follow request. The reply's data.follow_status of 1 or 3 is kept and any other value
     * becomes 0. The bar, if it still shows this feed, is then rebound so the icon matches.
     */
    final void doCare(final Feed feed) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("target_id", feed.getUid());

        SignedHttpClient.requestPost("friendships/create", params,
                new JsonResponseHandler() {

                    @Override
                    public void onSuccess(String response) throws JSONException {
                        Config.putCache("FEED_CHANGE", feed.getUid());
                        JSONObject json = new JSONObject(response);
                        JSONObject data = json.optJSONObject("data");
                        // Any status other than 1 or 3, for example 2 or a missing field read as
                        // 0, is stored as 0, which shows the add icon.
                        int status = data.optInt("follow_status");
                        if (status == 1) {
                            feed.setFollow_status(1);
                        } else if (status == 3) {
                            feed.setFollow_status(3);
                        } else {
                            feed.setFollow_status(0);
                        }
                        // Rebinding through set reapplies every view, including initFollowStatus,
                        // so the icon follows the new status.
                        if (value != null && value.getFeed() == feed) {
                            set(handler, feed.getFeedCommentBar(), showFollowStatus);
                        }
                    }
                });
    }

    private void initFollowStatus() {
        if (followLayoutView == null)
            return;

        // 是自己，不作处理
        if (value.getUser().getUid() == UserSession.getUserId() || !showFollowStatus) {
            // INVISIBLE also hides the button when showFollowStatus is false, and its space stays
            // reserved.
            followLayoutView.setVisibility(INVISIBLE);
            return;
        }
        followLayoutView.setVisibility(VISIBLE);

        int status = value.getFeed().getFollow_status();
        // Status 1 shows the followed icon, 3 a different following icon, and anything else the
        // add icon. The click listener treats the same values, 1 and 3, as following.
        if (status == 1) {
            attentionImageView.setImageResource(R.drawable.followed_round);
        } else if (status == 3) {
            attentionImageView.setImageResource(R.drawable.round_follow);
        } else {
            attentionImageView.setImageResource(R.drawable.add_round_follow);
        }
    }

    /**
     * Yes dismisses the dialog and then unfollows; No only dismisses it.
     */
    final void showDialog(final Feed feed) {
        new CustomAlertDialog(getContext(), CustomAlertDialog.DialogStyle.ALERT)
                .setMessage(
                        getContext().getString(R.string.destroy_follow_confirm))
                .setCustomTitle(getContext().getString(R.string.alert_title))
                .setPositiveButton(getContext().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                doCancelCare(feed);

                            }
                        })
                .setNegativeButton(getContext().getString(R.string.no),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            profileView = (CircularImageView) findViewById(R.id.profile_icon);
            badgeView = (ImageView) findViewById(R.id.badge);
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int uid = value.getUser().getUid();
                    // The value tagged on this view under R.id.position is cached under POSITION
                    // before the profile message is sent. That message's arg1 is the author uid,
                    // arg2 the feed id and obj the author.
                    Config.putCache("POSITION", getTag(R.id.position));
                    handler.obtainMessage(100001, uid, value.getFeed().getFeed_id(),
                            value.getUser()).sendToTarget();
                }
            });
            nameView = (TextView) findViewById(R.id.name);
            timeView = (TextView) findViewById(R.id.time);

            attentionImageView = (ImageView) findViewById(R.id.attention_image);
            followLayoutView = findViewById(R.id.follow_layout);
            if (followLayoutView != null) {
                followLayoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Feed feed = value.getFeed();
                        int status = feed.getFollow_status();
                        if (status == 1 || status == 3) {
                            showDialog(feed);
                        } else {
                            doCare(feed);
                        }
                    }
                });
            }
        }
    }

    /**
     * Needs onFinishInflate to have found the child views. The three fields are stored first
     * because initFollowStatus and the listeners read them.
     */
    public void set(Handler handler, FeedCommentBar value, boolean showFollowStatus) {
        this.value = value;
        this.handler = handler;
        this.showFollowStatus = showFollowStatus;

        timeView.setText(DateUtil.getDiff(value.getFeed().getCreated_time()));
        User user = value.getUser();

        String avatar = user.getAvatar();
        // A failure while building or loading the avatar URL is printed and ignored, so the rest
        // of the bar still binds.
        try {
            int width = (int) getResources().getDimension(R.dimen.profile_avatar);
            String avatarUrl = ApiUrls.getImageUrl(avatar, width, width);
            MyPicasso.getInstance(getContext())
                    .load(avatarUrl)
                    .placeholder(R.drawable.default_portrait)
                    .error(R.drawable.default_portrait).fit()
                    .tag(getContext()).into(profileView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        nameView.setText(user.getNickname());
        initFollowStatus();
        if (user.is_coach == 1) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBackgroundResource(R.drawable.icon_auth_coach);
        } else if (user.is_expert == 1) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBackgroundResource(R.drawable.daren);
        } else {
            // Unlike the follow button, a missing badge uses GONE and frees its space.
            badgeView.setVisibility(GONE);
        }
    }
}
