/*
 * Shows one reply comment in a feed's detail list: the author's name, a relative time, the text,
 * the avatar and a badge. The text is shown as HTML when it is a reply or holds '#' or "</", with
 * #topic# pairs in orange. onFinishInflate wires the listeners, and they read the comment and
 * handler fields that only set() assigns, so set must run before any tap. A tap on the name acts
 * like a tap on the avatar, and a tap on the row acts like a tap on the text. Every action goes
 * out as a Message to the handler.
 */
package com.android.ignite.feed.view;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.feed.activity.FeedDetailListActivity;
import com.android.ignite.feed.bo.FeedReplyComment;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.framework.widget.LinkMovementMethodExt;
import com.android.ignite.user.bo.User;
import com.android.ignite.util.Session;
import com.android.ignite.util.URLConfig;

import java.util.Stack;

public class FeedDetailReplyCommentView extends RelativeLayout{
	/**
	 * Assigned only by set(); every listener below reads it, so it is null until set runs.
	 */
	private FeedReplyComment comment;

	private TextView nameView;
	private TextView timeView;
	private TextView descView;
	private TextView replyedNameView;
	private View avatarView;
	private View badgeView;
	/**
	 * Target of every Message this view sends; assigned by set().
	 */
	private Handler handler;

	public FeedDetailReplyCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FeedDetailReplyCommentView(Context context) {
		super(context);
	}
	
	public FeedDetailReplyCommentView(Context context, AttributeSet attributeSet, int defStyle) {
	     super(context, attributeSet, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In layout-editor previews no view is looked up or wired, so all view fields stay null.
		if(isInEditMode()){
			
		}else{
			
			badgeView = findViewById(R.id.badge);
			
			replyedNameView = (TextView)findViewById(R.id.replyed_name);
			// Builds a User from the reply-to name and uid and sends message 100001 with arg1 =
			// that uid, arg2 = the feed id and obj = the user, the same shape the avatar tap uses.
			replyedNameView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = comment.getReply_to_name();
					int uid = comment.getReply_to_uid();
					User user = new User();
					user.setNickname(name);
					user.setUid(uid);
					handler.obtainMessage(100001, uid, comment.getFeed().getFeed_id(), user).sendToTarget();
				}
			});
			
			avatarView = findViewById(R.id.avatar);
			avatarView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					User user = comment.getUser();
					int uid = user.getUid();
					handler.obtainMessage(100001, uid, comment.getFeed().getFeed_id(), user).sendToTarget();
				}

			});

			descView = (TextView)findViewById(R.id.text);
			// Returning true consumes the long press even when nothing is sent, so no click
			// follows it.
			descView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					int commentUid = comment.getUser().getUid();
					int feed_uid = comment.getFeed().getUid();
					int uid = Session.getUid();
					// only the comment author or the feed owner may delete
					if(commentUid == uid || uid == feed_uid){
						String r = getResources().getString(R.string.confirm_delete);
						// The third slot is left null; the receiver gets [confirm text, comment,
						// null] with arg1 92.
						Object[] obj = new Object[3];
						obj[0] = r;
						obj[1] = comment;
						handler.obtainMessage(4443, 92, -1, obj).sendToTarget();
					}
					return true;
				}

			});
			
			descView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is read as a Boolean, and a missing or false tag counts as a plain
					// tap.
					Object tagObj = descView.getTag(R.id.link_movement_method_touch_event);
					boolean touchEvent = false;
					if(tagObj != null && (Boolean)tagObj){
						touchEvent = true;
					}
					// ignore clicks on links and on the user's own comments
					if(!touchEvent && Session.getUid() != comment.getUser().getUid()){
				    	// Sends 2022 with arg1 TYPE_COMMENT, arg2 0 and the comment as obj.
				    	handler.obtainMessage(2022, FeedDetailListActivity.TYPE_COMMENT, 0, comment).sendToTarget();
					}
				}
			});
			
			// A tap anywhere on the row goes through the text's click path, so the same link and
			// own-comment checks apply.
			this.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					descView.performClick();
				}
				
			});

			nameView = (TextView)findViewById(R.id.name);
			// Tapping the name reuses the avatar's handler and sends the same 100001 message.
			nameView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					avatarView.performClick();
				}

			});	
			
			timeView = (TextView)findViewById(R.id.time);
		}
	}
	
	/**
	 * Needs the views found in onFinishInflate, so call it only after inflation; the stored
	 * comment and handler stay in use for later taps.
	 */
	public void set(FeedReplyComment comment, Handler handler){
		this.comment = comment;
		this.handler = handler;
		
		User user = this.comment.getUser();
		nameView.setText(user.getNickname());
		timeView.setText(DateUtil.getDiff(comment.getCreated_time()));

		String reply_comment = comment.getText();
		// A non-zero reply-to comment id marks the comment as a reply.
		boolean isReply = comment.getReply_to_cmt_id() != 0;
		// For example, plain "hi" that is not a reply goes straight to setText, while "#run#
		// today" takes the HTML path.
		boolean asHtml = isReply || reply_comment.contains("#") || reply_comment.contains("</");
		if(asHtml){
			// Encoding comes before parse, so markup typed by the user shows as text and only
			// parse's tags act as markup.
			reply_comment = parse(TextUtils.htmlEncode(reply_comment));
		}
		if(isReply){
			// Prepended after parse so the '#' in this font color is never seen as a topic marker;
			// String.valueOf turns a null name into "null".
			reply_comment = "回复<font color=\"#ff5a00\">"+TextUtils.htmlEncode(String.valueOf(comment.getReply_to_name()))+"</font>:"+reply_comment;
		}
		
		if(asHtml){
			descView.setText(Html.fromHtml(reply_comment));
			// Makes the spans tappable and passes them the handler, the comment and this TextView.
			descView.setMovementMethod(LinkMovementMethodExt.getInstance(handler, CharacterStyle.class, comment, descView));
		}else{
			descView.setText(reply_comment);
		}		

		String image_name = user.getAvatar();
		// The avatar is requested as a square whose side is the profile_avatar dimension in
		// pixels.
		int width = (int) getResources().getDimension(R.dimen.profile_avatar);
		int height = width;
		String uri = URLConfig.getUrlDownloadAvatarImage(image_name, width, height);
		// Tagged with this view; the default portrait is shown both while loading and on error.
		MyPicasso.with(getContext()).load(uri).placeholder(R.drawable.default_portrait)
		.error(R.drawable.default_portrait)
		.fit()
		.tag(this)
		.into((ImageView)avatarView);
		
		// Only is_coach == 1 shows the badge; INVISIBLE keeps its space so the layout does not
		// shift.
		if(user.is_coach==1){
			badgeView.setVisibility(View.VISIBLE);
		}else{
			badgeView.setVisibility(View.INVISIBLE);
		}
		
	}
	
	// wraps each #topic# pair in a highlight font tag; returns the input unchanged if a '#' is unmatched
	private String parse(String text){
		// The stack never holds more than one '#': a '#' is pushed when the stack is empty and
		// popped otherwise, so topic markers alternate open and close. Example: "a #b# c" becomes
		// "a <font color='#FF5A00'>#b#</font> c".
		Stack<Character> stack = new Stack<Character>();
		char[] bytes = text.toCharArray();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			char b = bytes[i];
			// a '#' right after '&' belongs to a numeric entity such as "&#39;", not a topic
			if(b == '#' && (i == 0 || bytes[i - 1] != '&')){
				if(stack.isEmpty()){
					stack.push(b);
					sb.append("<font color='#FF5A00'>").append(b);
				}else{
					stack.pop();
					sb.append(b).append("</font>");
				}
			}else{
				sb.append(b);
			}
		}
		// An odd number of topic markers leaves the stack non-empty, and the whole input comes
		// back with no highlight at all, not even for the pairs before it.
		if(!stack.isEmpty()){
			return text;
		}
		return sb.toString();
	}
		

}
