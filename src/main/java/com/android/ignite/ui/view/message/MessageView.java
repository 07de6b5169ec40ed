/*
 * Binds a MessageBean into one row of a message list: portrait, optional title line, body text, a
 * thumbnail with an optional video mark, a role badge and a relative time. onFinishInflate looks
 * up the child views once and wires a portrait tap that opens FollowProfileActivity for the
 * sender. set() then stores the bean and rebuilds the row from its type and, for types 2, 16 and
 * 32, its action string. Types 4 and 8 are drawn as system messages with a fixed icon and title,
 * and type 1 shows only the bean's title as its body. The views must be inflated before set()
 * runs, since set() dereferences them without checks.
 */
package com.android.ignite.ui.view.message;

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
import com.android.ignite.model.bo.message.MessageBean;
import com.android.ignite.model.bo.user.User;
import com.android.ignite.ui.activity.profile.FollowProfileActivity;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.MyPicasso;

public class MessageView extends RelativeLayout {
    private ImageView portraitView;
    private TextView messageView;
    private TextView timeView;
    /**
     * Last bean passed to set(); the portrait listener reads it at tap time, so a tap acts on the
     * current bean, and a tap before the first set() finds it null.
     */
    MessageBean messageBean;

    private ImageView rightImageView;
    private View badgeView;
    private ImageView message_video;

    private TextView titleView;


    /**
     * Wraps a nickname in an HTML font tag with a fixed blue colour; the '<' this adds is what
     * later sends the title through Html.fromHtml.
     */
    private String getName(String name) {
        return "<font color=\"#507daf\" >" + name + "</font>";
    }

    public MessageView(Context context) {
        super(context);
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the bean last passed to set(), or null before the first call.
     */
    public MessageBean get() {
        return messageBean;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout-editor preview the lookups and the click listener are skipped, so every
        // view field stays null there.
        if (!isInEditMode()) {

            portraitView = (ImageView) findViewById(R.id.portrait);
            portraitView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // System types 4 and 8 have no profile to open, so their portrait ignores
                    // taps; other types open the profile only when the bean carries a user,
                    // passing its id, avatar and nickname as extras.
                    int type = messageBean.getType();
                    if(type != 4 && type != 8) {
                        User user = messageBean.getUser();
                        if (user != null) {
                            int uid = user.getUid();
                            String avatar = user.getAvatar();
                            String nickname = user.getNickname();
                            Intent userIntent = new Intent(getContext(), FollowProfileActivity.class);
                            userIntent.putExtra("U_ID", uid);
                            userIntent.putExtra("AVATAR", avatar);
                            userIntent.putExtra("NICKNAME", nickname);
                            getContext().startActivity(userIntent);
                        }
                    }
                }
            });
            messageView = (TextView) findViewById(R.id.message);
            timeView = (TextView) findViewById(R.id.time);

            badgeView = findViewById(R.id.badge);
            rightImageView = (ImageView) findViewById(R.id.right_image);
            message_video = (ImageView)findViewById(R.id.message_video);
            titleView = (TextView) findViewById(R.id.title);

        }
    }

    /**
     * Title and thumbnail are hidden first and shown again only by the branches that need them, so
     * state from an earlier bean does not carry over. Types outside 1, 2, 4, 8, 16 and 32 append
     * no body text, which leaves the body hidden.
     */
    public void set(MessageBean messageBean) {
        this.messageBean = messageBean;
        int type = messageBean.getType();
        User user = messageBean.getUser();
        if(rightImageView != null) {
            rightImageView.setVisibility(GONE);
        }
        if(titleView != null){
            titleView.setVisibility(GONE);
        }
        // System types get the fixed message icon instead of a network avatar; a non-system
        // message without a user falls back to the same icon.
        if(type == 8 || type == 4) {
            portraitView.setImageResource(R.drawable.icon_message);
        } else {
            // The avatar dimension is truncated to whole pixels and requested as both width and
            // height; Picasso shows the default portrait while loading and on failure, and the
            // Context tag groups the request with others from the same screen.
            int avatarResultId = (int) getResources().getDimension(R.dimen.profile_avatar);
            if (user != null) {
                String avatarUrl = ApiUrls.getImageUrl(user.getAvatar(), avatarResultId, avatarResultId);
                MyPicasso.getInstance(getContext())
                        .load(avatarUrl)
                        .placeholder(R.drawable.default_portrait)
                        .error(R.drawable.default_portrait)
                        .fit()
                        .tag(getContext())
                        .into(portraitView);
            } else {
                portraitView.setImageResource(R.drawable.icon_message);
            }
        }

        // Collects the body text, which may contain HTML; whether it does decides how it is set at
        // the end.
        final StringBuffer sb = new StringBuffer();
        String action;
        if (type == 8 || type == 4) {
            titleView.setText("系统消息");
            titleView.setVisibility(VISIBLE);
            sb.append(messageBean.getText());
        } else {
            // Stays empty when there is no user, so the argument strings below wrap an empty
            // coloured name.
            String userName = "";
            if (user != null) {
                userName = user.getNickname();
            }
            // Type 1 uses the bean's title as body; the title line stays hidden because this
            // branch never shows it.
            if (type == 1) {
                String follow_str = getResources().getString(R.string.argument_follow, getName(userName));
                sb.append(messageBean.getTitle());
            } else if (type == 2 || type == 16 || type == 32) {
                // The action picks both title and body: clan_feed_edit, clan_feed_essence,
                // clan_feed_delete, clan_feed_move and feed_delete show the plain nickname, or the
                // fixed system title when it is empty, over the bean's text; fav, reply and any
                // other action format a string resource around the coloured name, over the bean's
                // title.
                action = messageBean.getAction();
                String cmt_str;
                if("clan_feed_edit".equals(action)){
                    if(TextUtils.isEmpty(userName)) {
                        userName = "系统消息";
                    }
                    cmt_str = userName;
                    sb.append(messageBean.getText());
                }else if ("fav".equals(action)) {
                    cmt_str = getResources().getString(R.string.argument_fav, getName(userName));
                    sb.append(messageBean.getTitle());
                } else if ("reply".equals(action)) {
                    cmt_str = getResources().getString(R.string.argument_reply, getName(userName));
                    sb.append(messageBean.getTitle());
                } else if ("clan_feed_essence".equals(action)) {
                    if(TextUtils.isEmpty(userName)) {
                        userName = "系统消息";
                    }
                    cmt_str = userName;
                    sb.append(messageBean.getText());
                } else if ("clan_feed_delete".equals(action)) {
                    if(TextUtils.isEmpty(userName)) {
                        userName = "系统消息";
                    }
                    cmt_str = userName;
                    sb.append(messageBean.getText());
                } else if ("clan_feed_move".equals(action)) {
                    if(TextUtils.isEmpty(userName)) {
                        userName = "系统消息";
                    }
                    cmt_str = userName;
                    sb.append(messageBean.getText());
                }else if ("feed_delete".equals(action)) {
                    if(TextUtils.isEmpty(userName)) {
                        userName = "系统消息";
                    }
                    cmt_str = userName;
                    sb.append(messageBean.getText());
                }else {
                    cmt_str = getResources().getString(R.string.argument_cmt, getName(userName));
                    sb.append(messageBean.getTitle());
                }
                // Only strings containing '<', such as those built with getName, are parsed as
                // HTML; the plain nickname of the clan and feed actions is set as it is.
                if (!TextUtils.isEmpty(cmt_str)) {
                    if (cmt_str.contains("<")) {
                        titleView.setText(Html.fromHtml(cmt_str));
                    } else {
                        titleView.setText(cmt_str);
                    }
                    titleView.setVisibility(VISIBLE);
                }else{
                    titleView.setVisibility(GONE);
                }

                // A thumbnail appears only when the bean has an image, and video_image_type 2 also
                // shows the video mark over it; with no image, both are hidden.
                String image = messageBean.getImage();
                if (!TextUtils.isEmpty(image)) {
                    rightImageView.setVisibility(VISIBLE);
                    if(messageBean.getVideo_image_type() == 2){
                        message_video.setVisibility(View.VISIBLE);
                    } else {
                        message_video.setVisibility(View.GONE);
                    }
                    // The thumbnail is requested as a square of the small-avatar size in whole
                    // pixels, centre-cropped into the view, with the placeholder colour shown
                    // while loading and on error.
                    int thumbnail = (int) getResources().getDimension(R.dimen.avatar_small);
                    String imageThumbnail = ApiUrls.getThumbnailUrl(image, thumbnail, thumbnail);
                    MyPicasso.getInstance(getContext())
                            .load(imageThumbnail)
                            .fit()
                            .centerCrop()
                            .placeholder(R.color.place_img_color)
                            .error(R.color.place_img_color)
                            .fit()
                            .tag(getContext())
                            .into(rightImageView);
                } else {
                    rightImageView.setVisibility(GONE);
                    message_video.setVisibility(GONE);
                }

            }

            // Coach status wins over expert status when both are 1; with neither, or with no user,
            // the badge becomes INVISIBLE, so it still keeps its space in the layout.
            if (user != null && user.is_coach == 1) {
                badgeView.setVisibility(VISIBLE);
                badgeView.setBackgroundResource(R.drawable.icon_auth_coach);
            } else if (user != null && user.is_expert == 1) {
                badgeView.setVisibility(VISIBLE);
                badgeView.setBackgroundResource(R.drawable.daren);
            } else {
                badgeView.setVisibility(INVISIBLE);
            }
        }
        // Body text without "<" is set as is, so entities like &amp; in it stay undecoded.
        if(sb.toString().contains("<")) {
            messageView.setText(Html.fromHtml(sb.toString()));
        }else {
            messageView.setText(sb.toString());
        }
        // Visibility follows the text actually set, so a body that is empty, even after HTML
        // parsing, collapses the body view.
        if (!TextUtils.isEmpty(messageView.getText()))
            messageView.setVisibility(VISIBLE);
        else
            messageView.setVisibility(GONE);
        // Refreshed for every type from the bean's creation time through DateUtil.getDiff.
        timeView.setText(DateUtil.getDiff(messageBean.getCreated_time()));
    }
}
