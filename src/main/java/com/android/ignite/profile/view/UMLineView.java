/*
 * A view inside a chat row whose background color decides the row's layout. setBackgroundColor
 * compares the color with two resource colors, stores the outcome in the feedback flag, then
 * rearranges the sibling avatar and reply views in the parent RelativeLayout. With feedback true,
 * the avatar goes on the right, the reply bubble sits to its left, and the session user's avatar
 * is loaded; otherwise the avatar goes on the left with the app icon. The parent must already hold
 * both sibling ids when the color is set.
 */
package com.android.ignite.profile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.user.bo.User;
import com.android.ignite.util.Session;
import com.android.ignite.util.URLConfig;

/**
 * 
 * 此控件配合xml，颜色变化完成气泡背景变换
 */
public class UMLineView extends View {
	/**
	 * 是否是反馈
	 */
	private boolean feedback = true;
	public UMLineView(Context context) {
		super(context);
	}

	public UMLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UMLineView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	@Override
	public void setBackgroundColor(int colorId) {
		super.setBackgroundColor(colorId);
		// A color matching neither resource leaves feedback as it was, so the side follows the
		// previous call or the default of true.
		if(colorId==getResources().getColor(R.color.umeng_fb_lightblue)){
			setFeedback(false);
		}else if(colorId==getResources().getColor(R.color.umeng_fb_gray)){
			setFeedback(true);
		}

		// The parent is cast to ViewGroup, so this works only once the view is attached.
		ImageView avatarView = (ImageView) ((ViewGroup)getParent()).findViewById(R.id.avatar);
		int w = (int) getResources().getDimension(R.dimen.avatar_small);
		// New params are built on each call so an old ALIGN_PARENT rule cannot linger; the reply's
		// params are reused instead, which is why the opposite rule is cleared with 0.
		RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(w, w);

		TextView reply = (TextView) ((ViewGroup)getParent()).findViewById(R.id.umeng_fb_reply_content);
		RelativeLayout.LayoutParams replyParams = (RelativeLayout.LayoutParams) reply.getLayoutParams();

		if(isFeedback()){
			avatarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			replyParams.addRule(RelativeLayout.LEFT_OF, R.id.avatar);
			// Clearing RIGHT_OF removes a rule left by an earlier call in the other mode, such as
			// in a reused row.
			replyParams.addRule(RelativeLayout.RIGHT_OF, 0);
			reply.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_chat_bg_right));
			// With no user in session, no avatar load is started and the image view keeps its
			// current content.
			User user = Session.getUser();
			if(user!=null){
				String image_name =user.getAvatar();
				int width = (int) getResources().getDimension(R.dimen.avatar_small);
				int height = width;
				String uri = URLConfig.getUrlDownloadAvatarImage(image_name,width,height);
				MyPicasso.with(getContext()).load(uri).placeholder(R.drawable.default_portrait).error(R.drawable.default_portrait).fit().tag(this).into(avatarView);
			}
		}else{
			avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			replyParams.addRule(RelativeLayout.RIGHT_OF, R.id.avatar);
			replyParams.addRule(RelativeLayout.LEFT_OF, 0);
			reply.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_chat_bg_left));
			MyPicasso.with(getContext()).load(R.drawable.ic_launcher).placeholder(R.drawable.default_portrait).error(R.drawable.default_portrait).fit().tag(this).into(avatarView);
		}
		avatarView.setLayoutParams(avatarParams);
		reply.setLayoutParams(replyParams);
	}

	public boolean isFeedback() {
		return feedback;
	}

	/**
	 * Setting the flag alone changes no layout; only setBackgroundColor applies it.
	 */
	public void setFeedback(boolean feedback) {
		this.feedback = feedback;
	}
}
