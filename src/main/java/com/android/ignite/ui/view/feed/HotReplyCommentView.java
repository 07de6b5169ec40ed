/*
 * Renders one reply under a hot feed post and turns taps on it into Handler messages.
 * onFinishInflate finds the name and text views and attaches listeners; set then stores the
 * comment and Handler those listeners read, so it must be called before any tap. The name view
 * shows either the nickname or the avatar, depending on the inflated layout, and the text goes
 * through parse so '#'-enclosed topics render in color.
 */
package com.android.ignite.ui.view.feed;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.bo.feed.FeedReplyComment;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.ui.activity.feed.FeedDetailListActivity;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.UserSession;

import java.util.Stack;

/**
 * 热门的帖子所对应的评论View
 */
public class HotReplyCommentView extends LinearLayout {
    private View nameView;
    private TextView textView;

    FeedReplyComment comment;
    Handler handler;

    public HotReplyCommentView(Context context) {
        super(context);
    }

    public HotReplyCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotReplyCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout editor preview gets no view lookups or listeners.
        if (isInEditMode()){
            return;
        }
        nameView = findViewById(R.id.name);
        nameView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                User user = comment.getUser();
                int uid = user.getUid();
                int feed_id = comment.getFeed().getFeed_id();
                // Posts 100001 with the author's uid in arg1, the feed id in arg2 and the User as
                // obj.
                handler.obtainMessage(100001, uid, feed_id,
                        user).sendToTarget();
            }
        });

        textView = (TextView) findViewById(R.id.text);
        textView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the feed detail screen a tap on the text does nothing; elsewhere it posts
                // 300003 with the comment.
                if (!(getContext() instanceof FeedDetailListActivity))
                    handler.obtainMessage(
                            300003,
                            comment).sendToTarget();
            }
        });
        textView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                User user = comment.getUser();
                // A comment by another user leaves the long press unconsumed by returning false. A
                // comment by the signed-in user, or one with no user, goes on to post the delete
                // prompt.
                if (user != null && user.getUid() != UserSession.getUserId()) {
                    return false;
                }
                String msg = getResources().getString(R.string.confirm_delete);
                // arg1 92 and arg2 -1 go out with an array holding the confirm text, the comment
                // and a null third slot.
                handler.obtainMessage(4443,
                        92,
                        -1,
                        new Object[] { msg, comment, null }).sendToTarget();
                return true;
            }
        });

    }

    public void set(FeedReplyComment comment, Handler handler) {
        this.comment = comment;
        this.handler = handler;

        String text = comment.getText();
        // Type 6001 rows show only the formatted show-more string, and the name view is left as it
        // was.
        if (comment.getType() == 6001) {
            textView.setText(getResources().getString(R.string.show_more_comments, text));
        } else {
            // highlight text enclosed in '#' pairs
            String paser = parse(text);
            if (nameView instanceof TextView) {
                ((TextView) nameView).setText(comment.getUser().getNickname() + ":");
                textView.setText(Html.fromHtml(paser));
            } else if (nameView instanceof ImageView) {
                String user = comment.getUser().getAvatar();
                int size = (int) getResources().getDimension(R.dimen.profile_avatar);
                String avatarUrl = ApiUrls.getImageUrl(user, size, size);
                // fit() waits until the ImageView has been measured, and the default portrait
                // covers both loading and failure.
                MyPicasso.getInstance(getContext())
                                .load(avatarUrl)
                                .placeholder(R.drawable.default_portrait)
                                .error(R.drawable.default_portrait)
                                .fit()
                                .tag(this)
                                .into(((ImageView) nameView));
                textView.setText(Html.fromHtml(paser));
            }
        }
    }


    /**
     * The stack acts as an open/closed flag: the first '#' opens a colored span and the next one
     * closes it. Other characters are HTML-escaped one by one, so '<' shows as text. Example:
     * a#b#<c gives a<font color='#FF5A00'>#b#</font>&lt;c, and empty input gives an empty string.
     */
    private String parse(String content) {
        Stack<Character> stack = new Stack<Character>();
        char[] contentArray = content.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (char c : contentArray) {
            if (c == '#') {
                if (stack.isEmpty()) {
                    stack.push(c);
                    sb.append("<font color='#FF5A00'>").append(c);
                } else {
                    stack.pop();
                    sb.append(c).append("</font>");
                }
            } else {
                sb.append(TextUtils.htmlEncode(String.valueOf(c)));
            }
        }

        return sb.toString();
    }
}
