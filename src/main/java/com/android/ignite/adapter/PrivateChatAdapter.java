/*
 * Binds chat group entries to list rows showing the group title, last update time, a preview of
 * the last message, an unread badge, an avatar and a coach marker. getView takes each entry
 * through getItem, which rewrites the entry's message type and preview text in place before it is
 * shown. Rows are recycled through convertView, and their child views are looked up with
 * ViewFinder.findViewCached. Every visibility is set in both branches, so a reused row never keeps
 * the state of an earlier entry.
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
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.ViewFinder;

import java.util.List;

public class PrivateChatAdapter extends BaseAdapter{
	List<ChatGroupEntity> lists;
	int imgW;
	Context context;

	public PrivateChatAdapter(Context context, List<ChatGroupEntity> lists) {
		// Avatar edge is 35dp converted to pixels; it is used as both width and height when the
		// sized image URL is built.
		imgW = DensityUtils.dpToPx(context.getApplicationContext(), 35);
		this.lists = lists;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the list offers no recycled view.
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_privatechat_item, null);
		}
		CircularImageView iv_icon = ViewFinder.findViewCached(convertView, R.id.iv_icon);
		TextView tv_name = ViewFinder.findViewCached(convertView, R.id.tv_name);
		TextView tv_time = ViewFinder.findViewCached(convertView, R.id.tv_time);
		TextView tv_msg = ViewFinder.findViewCached(convertView, R.id.tv_msg);
		TextView tv_count = ViewFinder.findViewCached(convertView, R.id.tv_count);
		View authImg = ViewFinder.findViewCached(convertView, R.id.authImg);
		ChatGroupEntity item = getItem(position);
		// Stores the entity on the row under R.id.data so it can be read back from the view, for
		// example in a click handler.
		convertView.setTag(R.id.data, item);
		tv_name.setText(item.group_title);
		tv_time.setText(DateUtil.chatShowTime(item.updated_time));
		tv_msg.setText(item.last_msg_content);
		// The badge appears only for positive counts; a count of zero or below hides it.
		if(item.newmsg_count > 0){
			tv_count.setVisibility(View.VISIBLE);
			tv_count.setText(item.newmsg_count + "");
		}else{
			tv_count.setVisibility(View.GONE);
		}
		// A null or empty avatar key gets the local default portrait straight away, with no
		// network load.
		if(TextUtils.isEmpty(item.group_avatar)){
			iv_icon.setImageResource(R.drawable.default_portrait);
		}else{
			String imageUrl = ApiUrls.getImageUrl(item.group_avatar,imgW, imgW);
			MyPicasso.with(context.getApplicationContext())
			.load(imageUrl)
			.placeholder(R.drawable.default_portrait)
			.error(R.drawable.default_portrait)
			.into(iv_icon);
		}
		if(item.is_coach == 1){
			authImg.setVisibility(View.VISIBLE);
		}else{
			authImg.setVisibility(View.GONE);
		}
		// The last row shows line1 and every other row shows line2, so the last item ends with a
		// different separator.
		if(position == getCount() - 1){
			ViewFinder.findViewCached(convertView, R.id.line2).setVisibility(View.GONE);
			ViewFinder.findViewCached(convertView, R.id.line1).setVisibility(View.VISIBLE);
		}else{
			ViewFinder.findViewCached(convertView, R.id.line2).setVisibility(View.VISIBLE);
			ViewFinder.findViewCached(convertView, R.id.line1).setVisibility(View.GONE);
		}
		convertView.setTag(R.id.data, item);
		return convertView;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	/**
	 * Changes the stored entity itself. Any type other than 0, 1 or 2 is forced to 1 and its
	 * preview is replaced by the unsupported-message string. Type 2 gets a fixed bracketed label.
	 * The change is written back into the list, so later calls see type 1 and skip the first
	 * branch.
	 */
	@Override
	public ChatGroupEntity getItem(int position) {
		ChatGroupEntity chatGroupEntity = lists.get(position);
		int last_msg_type = chatGroupEntity.last_msg_type;
		if ((last_msg_type != 0) && (last_msg_type != 1) && (last_msg_type != 2)) {
			chatGroupEntity.last_msg_type = 1;
			chatGroupEntity.last_msg_content = context.getString(R.string.no_support_msg);
		} else if(last_msg_type == 2){
			chatGroupEntity.last_msg_content = "[图片]";
		}
		return chatGroupEntity;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
