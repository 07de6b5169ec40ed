/*
 * Binds chat group records to list rows that show an avatar, a title, a time, the last message, an
 * unread count and a badge. getView reads each record through getEntity, which rewrites the
 * preview of unsupported or image messages in place before it is shown. Because of that rewrite,
 * the list the caller passed in is changed as rows are drawn. Rows are recycled, so each branch
 * sets both visibility states of every view it touches.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.framework.widget.CircularImageView;
import com.android.ignite.model.entity.ChatGroupEntity;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ViewFinder;

import java.util.List;

/**
 * 私信组适配器
 */
public class ChatGroupAdapter extends BaseAdapter {

    /**
     * The caller's list is held by reference, so later changes to it show up in getCount and in
     * the rows once the list is redrawn.
     */
    List<ChatGroupEntity> groups;

    /**
     * The avatar edge length in pixels, converted once from 35dp and used as both width and height
     * when the avatar image URL is built.
     */
    int avatarSize;

    Context context;

    public ChatGroupAdapter(Context pContext, List<ChatGroupEntity> pGroups) {
        avatarSize = DensityUtils.dpToPx(pContext.getApplicationContext(), 35);
        groups = pGroups;
        context = pContext;
    }

    /**
     * 解决当有不支持的消息的时候.
     */
    public ChatGroupEntity getEntity(int position) {
        // This changes the stored entity itself. A type outside 0 to 2 becomes 1 and gets the
        // unsupported-message text, and type 2 gets a fixed image label as its preview. Calling it
        // again gives the same result, because a rewritten unknown entity is then type 1 and keeps
        // its text.
        ChatGroupEntity entity = groups.get(position);
        int type = entity.last_msg_type;
        if (type != 0
                && type != 1
                && type != 2) {
            //未知类型用type==1,在专门处理的地方我们就直接显示提示消息内容不支持
            entity.last_msg_type = 1;
            entity.last_msg_content = context.getString(R.string.no_support_msg);
        } else if (type == 2) {
            entity.last_msg_content = "[图片]";
        }
        return entity;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        // This goes through getEntity, so callers get the same rewritten preview that the row
        // shows.
        return getEntity(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when no recycled view is passed in.
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.adapter_privatechat_item, null);
        }
        CircularImageView iconView = (CircularImageView) ViewFinder.findViewCached(convertView,
                R.id.iv_icon);
        TextView nameView = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_name);
        TextView timeView = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_time);
        TextView lastView = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_msg);
        TextView countView = (TextView) ViewFinder.findViewCached(convertView, R.id.tv_count);
        View auth_img = (View) ViewFinder.findViewCached(convertView, R.id.authImg);

        ChatGroupEntity entity = getEntity(position);
        convertView.setTag(R.id.data, entity);
        nameView.setText(entity.group_title);
        timeView.setText(DateUtil.chatShowTime(entity.updated_time));
        lastView.setText(entity.last_msg_content);
        // The badge appears only for a positive count; zero or a negative count hides it. String
        // concatenation turns the int into text, so 3 becomes "3".
        if (entity.newmsg_count > 0) {
            countView.setVisibility(View.VISIBLE);
            countView.setText("" + entity.newmsg_count);
        } else {
            countView.setVisibility(View.GONE);
        }
        // An empty or null avatar key shows the default portrait directly. Any other key is turned
        // into a URL sized avatarSize by avatarSize and loaded with the portrait as both
        // placeholder and error image.
        if (TextUtils.isEmpty(entity.group_avatar)) {
            iconView.setImageResource(R.drawable.default_portrait);
        } else {
            String url = ApiUrls.getImageUrl(entity.group_avatar, avatarSize, avatarSize);
            MyPicasso.getInstance(context.getApplicationContext()).load(url)
                    .placeholder(R.drawable.default_portrait).error(R.drawable.default_portrait)
                    .into(iconView);
        }
        // The coach flag is checked first, so an entity marked as both coach and expert shows the
        // coach badge. Any other value hides the badge.
        if (entity.is_coach == 1) {
            auth_img.setVisibility(View.VISIBLE);
            auth_img.setBackgroundResource(R.drawable.icon_auth_coach);
        } else if (entity.is_expert == 1) {
            auth_img.setVisibility(View.VISIBLE);
            auth_img.setBackgroundResource(R.drawable.daren);
        } else {
            auth_img.setVisibility(View.GONE);
        }
        // The last row shows line1 and hides line2, and every other row does the reverse. This
        // corrects a recycled view that moves to or from the end of the list.
        if(position == this.getCount() - 1){
            ViewFinder.findViewCached(convertView, R.id.line2).setVisibility(View.GONE);
            ViewFinder.findViewCached(convertView, R.id.line1).setVisibility(View.VISIBLE);
        }else{
            ViewFinder.findViewCached(convertView, R.id.line2).setVisibility(View.VISIBLE);
            ViewFinder.findViewCached(convertView, R.id.line1).setVisibility(View.GONE);
        }
        convertView.setTag(R.id.data, entity);
        return convertView;
    }
}
