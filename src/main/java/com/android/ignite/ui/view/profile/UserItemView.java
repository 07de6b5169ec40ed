/*
 * A list row for one user. onFinishInflate binds the child views and click listeners, setHandler
 * supplies the Handler for follow taps, and set(UserItem) fills the row and stores the item those
 * taps send. set shows the avatar, a coach badge, the nickname, a follow button whose text and
 * color depend on follow_status, and an optional signature. A tap on the follow area or the button
 * posts message 55000 carrying the item, except on the session user's own row, so both setHandler
 * and set must run before the first tap.
 */
package com.android.ignite.ui.view.profile;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.model.bo.profile.UserItem;
import com.android.ignite.utils.Session;
import com.android.ignite.utils.ApiUrls;

/**
 * 文件名(英文)：UserItemView
 * 中文类名：用户Item
 * 功能：用户Item
 */
public class UserItemView extends LinearLayout {
	
	private ImageView portrait;
	private View authImg;
	private TextView name;
	private TextView followTextView;
	private TextView signatureView;
	
	/**
	 * Receives follow requests; null until setHandler is called.
	 */
	private Handler handler;
	
	/**
	 * Replaced on each set, so a reused row sends its newest item.
	 */
	private UserItem item;

	public UserItemView(Context context) {
		super(context);
	}

	public UserItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UserItemView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor preview, view lookups and listeners are skipped.
		if(isInEditMode()) return;
		
		portrait = (ImageView) findViewById(R.id.portrait);
		authImg = findViewById(R.id.authImg);
		name = (TextView) findViewById(R.id.name);
		followTextView = (TextView) findViewById(R.id.follow);
		// The wider follow_layout forwards its taps to followTextView, so both areas go through
		// the same own-row check.
		findViewById(R.id.follow_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				followTextView.performClick();
			}
		});
		followTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击关注，交给handler处理
				if(item.getUid()!=Session.getUid())
					handler.obtainMessage(55000, item).sendToTarget();
			}
		});
		signatureView = (TextView) findViewById(R.id.signature);
		
	}
	
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	public void set(UserItem item){
		this.item = item;

		String avatar = item.getAvatar();
		int width = (int) getResources().getDimension(R.dimen.profile_avatar);
		int height = width;
		// The avatar is requested as a square at the profile_avatar size; the load is tagged with
		// the context rather than the row.
		String file = ApiUrls.getImageUrl(avatar,width,height);
		//显示用户头像图像
		MyPicasso.with(getContext()).load(file).placeholder(R.drawable.default_portrait).error(R.drawable.default_portrait).fit().tag(getContext()).into(portrait);

		/*认证标签*/
		if(item.is_coach==1){
			// The badge is shown only when is_coach is exactly 1; GONE frees its space otherwise.
			authImg.setVisibility(View.VISIBLE);
		}else{
			authImg.setVisibility(View.GONE);
		}

		String nickname = item.getNickname();
		name.setText(nickname);

		int follow_status = item.getFollow_status();
		// Statuses 0 and 2 both show add-follow in orange, 1 shows followed in gray, and any other
		// value, for example 3, shows mutual follow in gray.
		if (follow_status == 0){
			followTextView.setText(R.string.add_follow);
			followTextView.setTextColor(getResources().getColor(R.color.orange));
		}else if (follow_status == 1){
			followTextView.setText(R.string.followed);
			followTextView.setTextColor(getResources().getColor(R.color.light_gray));
		}else if (follow_status == 2){
            followTextView.setText(R.string.add_follow);
            followTextView.setTextColor(getResources().getColor(R.color.orange));
		}else{
            followTextView.setText(R.string.follow_each_other);
            followTextView.setTextColor(getResources().getColor(R.color.light_gray));
		}

		if(item.getUid()== Session.getUid()){
			// INVISIBLE rather than GONE keeps the button's space, so the user's own row lines up
			// with the others.
			followTextView.setVisibility(View.INVISIBLE);
		}else{
			followTextView.setVisibility(View.VISIBLE);
		}
		/*签名内容*/
		if(signatureView!=null){
			// The signature view can be absent from the layout, hence the null check; an empty or
			// null signature hides it with GONE.
			String signature = item.getSignature();
			if(TextUtils.isEmpty(signature)){
				signatureView.setVisibility(View.GONE);
			}else{
				signatureView.setVisibility(View.VISIBLE);
				signatureView.setText(signature);
			}
		}
	}
	
	

}
