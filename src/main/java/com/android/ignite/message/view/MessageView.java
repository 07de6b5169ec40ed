package com.android.ignite.message.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.framework.util.DateUtil;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.message.bo.MessageBean;
import com.android.ignite.profile.activity.FollowProfileActivity;
import com.android.ignite.user.bo.User;
import com.android.ignite.util.URLConfig;

/**
 * Row view for one MessageBean. Child views are found in onFinishInflate, so set must not run
 * before inflation, and in edit mode they stay null.
 */
public class MessageView extends RelativeLayout {
	private ImageView portraitView;
	private TextView messageView;
	private TextView timeView;
	private View badgeView;
	private ImageView rightImageView;
	private TextView titleView;
	
	private MessageBean messageBean;
	
	public MessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessageView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			portraitView = (ImageView) findViewById(R.id.portrait);
			portraitView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Types 4 and 8 are system messages with no profile to open. Other types open
					// the sender's profile, or do nothing without a user.
					int type = messageBean.getType();
					if(type==4 || type==8){
						//不需要处理
					} else {
						User user = messageBean.getUser();
						if(user==null) return;
						int uid = user.getUid();
						String avatar = user.getAvatar();
						String nickname = user.getNickname();
						Intent intent = new Intent(getContext(), FollowProfileActivity.class);
						intent.putExtra("U_ID", uid);
						intent.putExtra("AVATAR", avatar);
						intent.putExtra("NICKNAME", nickname);
						getContext().startActivity(intent);
					}
				}
			});
			
			messageView = (TextView) findViewById(R.id.message);					
			timeView = (TextView) findViewById(R.id.time);
			badgeView = findViewById(R.id.badge);
			rightImageView = (ImageView) findViewById(R.id.right_image);
			titleView = (TextView) findViewById(R.id.title);
		}
	}

    public void set(MessageBean messageData) {
    	this.messageBean = messageData;
    	int type = messageData.getType();
    	User user = messageData.getUser();
    	
		// Reset optional views first, so a previous set call's image and title don't remain.
		if(rightImageView!=null){
			rightImageView.setVisibility(View.GONE);
		}
		
		if(titleView!=null){
			titleView.setVisibility(View.GONE);
		}
		
		// System types, and messages without a user, show the message icon instead of an avatar.
		if(type==8 || type==4){
			portraitView.setImageResource(R.drawable.icon_message);
		} else {
			int width = (int)getResources().getDimension(R.dimen.profile_avatar);
	        int  height = width;
	        if(user!=null){
	        	String url = URLConfig.getUrlDownloadAvatarImage(user.getAvatar(), width, height);
	        	MyPicasso.with(getContext()).load(url).placeholder(R.drawable.default_portrait)
				 .error(R.drawable.default_portrait).fit().tag(getContext()).into(portraitView);
	        } else {
	        	portraitView.setImageResource(R.drawable.icon_message);
	        }
		}
        
        // Collects the body text, which may contain HTML markup.
        StringBuffer content = new StringBuffer();
        
        if(type==8 || type==4){
        	String title = "系统消息";
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
			content.append(messageData.getText());
        } else {
        	String title = "";
            if(user!=null) title = user.getNickname();
            // The follow title wraps the nickname in a coloured font tag through getName.
            if(type==1){
            	title = getResources().getString(R.string.argument_follow, getName(title));
            	content.append(messageData.getTitle());
            } else if(type==2 || type==16 || type==32){
            	String action = messageData.getAction();
            	if("clan_feed_edit".equals(action)){
            		title= messageData.getTitle();
            		if(TextUtils.isEmpty(title)){
            			title="系统消息";
            		}
            		content.append(messageData.getText());
            	} else if("fav".equals(action)){
            		title = getResources().getString(R.string.argument_fav, getName(title));
            		content.append(messageData.getTitle());
            	} else if("reply".equals(action)){
            		title = getResources().getString(R.string.argument_reply, getName(title));
            		content.append(messageData.getTitle());
            	} else if("clan_feed_essence".equals(action)){
            		title= messageData.getTitle();
            		if(TextUtils.isEmpty(title)){
            			title="系统消息";
            		}
            		content.append(messageData.getText());
            	} else if("clan_feed_delete".equals(action)){
            		title= messageData.getTitle();
            		if(TextUtils.isEmpty(title)){
            			title="系统消息";
            		}
            		content.append(messageData.getText());
            	} else if("clan_feed_move".equals(action)){
            		title= messageData.getTitle();
            		if(TextUtils.isEmpty(title)){
            			title="系统消息";
            		}
            		content.append(messageData.getText());
            	} else if("feed_delete".equals(action)){
            		title= messageData.getTitle();
            		if(TextUtils.isEmpty(title)){
            			title="系统消息";
            		}
            		content.append(messageData.getText());
            	} else {
            		title = getResources().getString(R.string.argument_cmt, getName(title));
            		content.append(messageData.getTitle());
            	}
            	
            	if(!TextUtils.isEmpty(title)){
            		// Text containing "<" is parsed as HTML so getName's font tag renders as
            		// colour; other text is set as is.
            		if(title.contains("<")){
            			titleView.setText(Html.fromHtml(title));
            		} else {
            			titleView.setText(title);
            		}
            		titleView.setVisibility(View.VISIBLE);
            	}  else {
            		titleView.setVisibility(View.GONE);
            	}
            	
            	String image = messageData.getImage();
            	
            	if(!TextUtils.isEmpty(image)){
            		rightImageView.setVisibility(View.VISIBLE);
    	    		int imgSize = (int)getResources().getDimension(R.dimen.avatar_small);
    	      		String file = URLConfig.getUrlDownloadFeedImage(image,imgSize,imgSize);
    	      		MyPicasso.with(getContext()).load(file).fit().centerCrop().placeholder(R.color.place_img_color)
    	  				.error(R.color.place_img_color).fit().tag(getContext()).into(rightImageView);
            	} else {
            		rightImageView.setVisibility(View.GONE);
            	}
            }
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            if(user!=null && user.is_coach==1){
              	badgeView.setVisibility(View.VISIBLE);
            } else {
            	badgeView.setVisibility(View.INVISIBLE);
      		}
        }
        
        if(content.toString().contains("<")){
        	messageView.setText(Html.fromHtml(content.toString()));
        } else {
        	messageView.setText(content.toString());
        }
        
        // The message line collapses when it has no text.
        if(!TextUtils.isEmpty(messageView.getText())){
        	messageView.setVisibility(View.VISIBLE);
        } else {
        	messageView.setVisibility(View.GONE);
        }
        
        timeView.setText(DateUtil.getDiff(messageData.getCreated_time()));
    }
    
    /**
     * The tag only takes effect when the result contains "<" and goes through Html.fromHtml.
     */
    private String getName(String name){
    	return "<font color=\"#507daf\" >"+name+"</font>";
    }

    public MessageBean get(){
    	return this.messageBean;
    }
}
