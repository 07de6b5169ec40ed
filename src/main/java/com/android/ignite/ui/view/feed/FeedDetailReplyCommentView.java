/*
 * Shows one reply comment in a feed's detail list: the author's avatar, name, relative time, an
 * optional coach or expert badge and the comment text. onFinishInflate looks up the child views
 * and attaches their listeners once. set then binds a FeedReplyComment and a Handler, and every
 * listener reads those two fields, so set must run before any tap. Taps and long presses are not
 * acted on here but are turned into Handler messages for opening a profile, confirming a delete or
 * starting a reply. The one exception is the login screen, which is started directly when a reply
 * is tried without a token.
 */
package com.android.ignite.ui.view.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.feed.FeedReplyComment;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.ui.activity.login.LoginActivity;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.UserSession;

import java.util.Stack;

/**
 * 答复评论
 */
public class FeedDetailReplyCommentView extends RelativeLayout {

    /**
     * Used to start LoginActivity from the text click listener.
     */
    Context context;

    /**
     * Bound by set() together with handler; the listeners below dereference both, so both are null
     * until set() runs.
     */
    FeedReplyComment comment;

    Handler handler;

    HotCommentTextView descView;

    View avatarView;

    private TextView nameView;

    private TextView timeView;

    private View badgeView;

    private TextView replyedNameView;

    private RelativeLayout comment_view;

    public FeedDetailReplyCommentView(Context context) {
        this(context, null);
    }

    public FeedDetailReplyCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedDetailReplyCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    private String parse(String content) {
        Stack<Character> stack = new Stack<Character>();
        char[] chars = content.toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (char c : chars) {
            if (c == '#') {
                if (!stack.isEmpty()) {
                    stack.pop();
                    buffer.append(c).append("</font>");
                } else {
                    stack.push(c);
                    buffer.append("<font color='#FF5A00'>").append(c);
                }
            } else {
                buffer.append(c);
            }
        }

        return stack.isEmpty() ? buffer.toString() : content;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            badgeView = findViewById(R.id.badge);
            replyedNameView = (TextView) findViewById(R.id.replyed_name);
            // Opens the replied-to user's profile. Only a nickname and uid are known, so a bare
            // User is built from them and sent as message 100001 with arg1 the uid and arg2 the
            // feed id.
            replyedNameView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String name = comment.getReply_to_name();
                    int uid = comment.getReply_to_uid();
                    User user = new User();
                    user.setNickname(name);
                    user.setUid(uid);
                    handler.obtainMessage(100001, uid, comment.getFeed().getFeed_id(),
                            user).sendToTarget();
                }
            });
            avatarView = findViewById(R.id.avatar);
            // Sends the same 100001 message as the reply-name click, but with the comment author's
            // full User object.
            avatarView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    User user = comment.getUser();
                    int uid = user.getUid();
                    handler.obtainMessage(100001, uid, comment.getFeed().getFeed_id(),
                            user).sendToTarget();
                }
            });
            comment_view = (RelativeLayout) findViewById(R.id.comment_view);
            descView = (HotCommentTextView) findViewById(R.id.text);
            // Deletion is offered only to the comment's author or the feed's owner. Message 4443
            // carries arg1 92 and an Object[] of the confirmation text, the comment and null.
            // Returning true consumes every long press, including those from other users, so no
            // click follows it.
            comment_view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int con_sender_uid = comment.getUser().getUid();
                    int sender_uid = comment.getFeed().getUid();
                    int user_uid = UserSession.getUserId();
                    if (con_sender_uid == user_uid || user_uid == sender_uid) {
                        String confirmMsg = getResources().getString(R.string.confirm_delete);
                        handler.obtainMessage(4443, 92, -1, new Object[]{confirmMsg, comment, null}).sendToTarget();
                    }
                    return true;
                }
            });
            descView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag under link_movement_method_touch_event is true when the touch landed
                    // on a link in the text; the link then handles it and no reply input opens. A
                    // missing tag counts as false.
                    Object obj = descView.getTag(R.id.link_movement_method_touch_event);
                    if (obj == null || !(Boolean) obj) {
                        // Replying to one's own comment does nothing. Otherwise a user without a
                        // token goes to LoginActivity, and a signed-in user gets an INPUT message
                        // with TYPE_COMMENT and the comment.
                        if (UserSession.getUserId() != comment.getUser().getUid()) {
                            if (UserSession.getToken() == null) {
                                context.startActivity(new Intent(context, LoginActivity.class));
                            } else {
                                handler.obtainMessage(FeedDetailListActivity.INPUT, FeedDetailListActivity.TYPE_COMMENT, 0, comment)
                                        .sendToTarget();
                            }
                        }
                    }
                }
            });
            // Taps anywhere on the row and on the name reuse the text and avatar behaviour through
            // performClick, so each action lives in one listener.
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    descView.performClick();
                }
            });
            nameView = (TextView) findViewById(R.id.name);
            nameView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    avatarView.performClick();
                }
            });
            timeView = (TextView) findViewById(R.id.time);
        }
    }

    public void set(FeedReplyComment comment, Handler handler) {
        this.comment = comment;
        this.handler = handler;

        User user = comment.getUser();
        nameView.setText(user.getNickname());
        timeView.setText(DateUtil.getDiff(comment.getCreated_time()));
        String text = comment.getText();
        if (comment.getReply_to_cmt_id() != 0) {

            text = "回复<a href=ran://jump?act=user&id=" + comment.getReply_to_uid() + ">"
                    + comment.getReply_to_name() + "</a>:" + text;
        }
        descView.set(text, handler);

        String avatar = user.getAvatar();
        // The image is requested at the profile_avatar dimension in pixels for both sides. Tagging
        // the request with this view groups its loads per row.
        int width = (int) getResources().getDimension(R.dimen.profile_avatar);
        String avatarUrl = ApiUrls.getImageUrl(avatar, width, width);
        MyPicasso.getInstance(getContext())
                .load(avatarUrl)
                .placeholder(R.drawable.default_portrait)
                .error(R.drawable.default_portrait).fit()
                .tag(this).into((ImageView) avatarView);
        // Coach wins over expert when both flags are 1. INVISIBLE, unlike GONE, keeps the badge's
        // space, so the layout does not shift between rows.
        if (user.is_coach == 1) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBackgroundResource(R.drawable.icon_auth_coach);
        } else if (user.is_expert == 1) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBackgroundResource(R.drawable.daren);
        } else {
            badgeView.setVisibility(View.INVISIBLE);
        }
    }
}
