/*
 * Shows one reply under a feed entry and forwards taps to a Handler. The reply is shown as either
 * a nickname label or a small avatar, followed by the reply text. onFinishInflate wires listeners
 * on the name view and the text view. set later supplies the FeedReplyComment and Handler those
 * listeners read, so no tap should arrive before set. In the reply text, parse wraps #-delimited
 * spans in orange font tags, and Html.fromHtml renders the result. A long press requests deletion
 * only for the signed-in user's reply or one without a user.
 */
package com.android.ignite.feed.view;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.feed.activity.FeedDetailListActivity;
import com.android.ignite.feed.bo.FeedReplyComment;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.user.bo.User;
import com.android.ignite.util.Session;
import com.android.ignite.util.URLConfig;

import java.util.Stack;

public class HotReplyCommentView extends LinearLayout {
	/**
	 * Typed as View because the layout may provide either a TextView or an ImageView under
	 * R.id.name, and set branches on which one it is.
	 */
	private View nameView;
	private TextView textView;

	private FeedReplyComment comment;
	private Handler handler;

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
		if (!super.isInEditMode()) {
			nameView = findViewById(R.id.name);
			nameView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					User user = comment.getUser();
					int uid = user.getUid();
					//查看用户
					int feed_id = comment.getFeed().getFeed_id();
					// Same message code and argument layout as the author tap in HotFollowBarView:
					// uid, then feed id, then the User.
					handler.obtainMessage(100001, uid, feed_id, user).sendToTarget();
				}
			});
			textView = ((TextView) findViewById(R.id.text));
			textView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//回复评论
					if (!(getContext() instanceof FeedDetailListActivity)) {
						handler.obtainMessage(300003, comment).sendToTarget();
					}
				}
			});

			textView.setOnLongClickListener(new View.OnLongClickListener(){
				public boolean onLongClick(View v) {
					//长按事件

					boolean del = false;
					User user = comment.getUser();
					// A null user counts as deletable here. Returning true only in this case
					// consumes the long press; otherwise it falls through to normal handling.
					if(user==null || user.getUid()==Session.getUid()){
						String confirm_delete = getResources().getString(R.string.confirm_delete);
						handler.obtainMessage(4443,
								92,
								-1,
								new Object[]{confirm_delete, comment, null}).sendToTarget();
						del = true;
					}
					return del;
				}
			});
		}
	}

	public void set(FeedReplyComment comment, Handler handler) {
		this.comment = comment;
		this.handler = handler;
		String reply_comment = comment.getText();
		// Type 6001 rows only insert their text into the show_more_comments string. The name view
		// is left untouched and parse is not applied.
		if (comment.getType() == 6001) {
			textView.setText(getResources().getString(R.string.show_more_comments, reply_comment));
		}else{
			String reply_com = parse(reply_comment);
			// If nameView is neither a TextView nor an ImageView, textView keeps whatever it
			// showed before.
			if(nameView instanceof TextView){
				((TextView) nameView).setText(comment.getUser().getNickname() + ":");
				textView.setText(Html.fromHtml(reply_com));
			}else if(nameView instanceof ImageView){
				String image_name = comment.getUser().getAvatar();
				int width = (int) getResources().getDimension(R.dimen.profile_avatar);
				int height = width;
				String uri = URLConfig.getUrlDownloadAvatarImage(image_name,width,height);
				MyPicasso.with(getContext()).load(uri)
						.placeholder(R.drawable.default_portrait)
						.error(R.drawable.default_portrait).fit()
						.tag(this)
						.into((ImageView)nameView);
				textView.setText(Html.fromHtml(reply_com));
			}

		}

	}

	/**
	 * Pairs up # characters. The first one opens an orange font tag before itself, and the next
	 * closes the tag after itself. For example, "go #run# now" becomes "go <font
	 * color='#FF5A00'>#run#</font> now". An unmatched last # leaves the tag open. The stack holds
	 * at most one element and acts as an open/closed flag. All other characters are copied as they
	 * are.
	 */
	private String parse(String s) {
		Stack<Character> stack = new Stack<Character>();
		char[] bytes = s.toCharArray();
		StringBuffer sb = new StringBuffer();
		for (char b : bytes) {
			if (b == '#') {
				if (stack.isEmpty()) {
					stack.push(b);
					sb.append("<font color='" + "#FF5A00" + "'>").append(b);
				} else {
					stack.pop();
					sb.append(b).append("</font>");
				}
			} else {
				sb.append(b);
			}
		}
		return sb.toString();
	}
}
