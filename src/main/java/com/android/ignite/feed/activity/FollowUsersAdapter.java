/*
 * Adapter for a row of user avatars. Positions 0 to 6 inflate the icon layout and show each avatar
 * image loaded through Picasso. Position 7 and later inflate the text layout and show the user's
 * avatar field as text. The caller can set the item size and both layouts; a size of zero falls
 * back to dimension_40.
 */
package com.android.ignite.feed.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.user.bo.User;
import com.android.ignite.util.URLConfig;

import java.util.ArrayList;

public class FollowUsersAdapter extends BaseAdapter{

	/**
	 * The adapter keeps its own list, so later additions to or removals from the caller's list
	 * don't reach it.
	 */
	private ArrayList<User> list = new ArrayList<User>();
	protected int iconLayout = R.layout.profile_cycle_image;
	protected int textLayout = R.layout.profile_cycle_text;
	private int itemWidth, itemHeight;
	public FollowUsersAdapter(ArrayList<User> data) {
		list.addAll(data);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Puts text rows and icon rows in separate recycle pools, so a recycled view matches the
		// layout chosen for its position.
		return getLayout(position)==textLayout?1:0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context=parent.getContext();
		if (convertView==null) {
			LayoutInflater mInflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(getLayout(position), parent, false);
		}
		// Looked up before the branch. In a text row it may be null, but it is used only in the
		// icon branch.
		ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
		if (getLayout(position)==textLayout) {
			// The text layout's root must be a TextView; it shows the text of the user's avatar
			// field.
			final String text = (((User) getItem(position)).getAvatar());
			((TextView)convertView).setText(text);
		}else {
			iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			final User user=((User) getItem(position));
			
			ImageView badge = (ImageView) convertView.findViewById(R.id.badge);
			if (badge!=null) {
				if (user.is_coach==1) {
					badge.setVisibility(View.VISIBLE);
				}else {
					// INVISIBLE rather than GONE keeps the badge's space, so the layout doesn't
					// shift between coach and non-coach rows.
					badge.setVisibility(View.INVISIBLE);
				}
			}
			// A width or height of zero means unset and falls back to dimension_40. Example: width
			// set to 120 with height unset requests 120 by dimension_40.
			int width = getItemWidth();
			if (width==0) {
				Resources resources = parent.getResources();
				width = (int) resources
						.getDimension(R.dimen.dimension_40);
			}
			int height = getItemHeight();
			if (height==0) {
				Resources resources = parent.getResources();
				height = (int) resources
						.getDimension(R.dimen.dimension_40);
			}
			String url = URLConfig
					.getUrlDownloadAvatarImage(user.getAvatar(), width,
							height);
			// fit sizes the image to the view; tagging with the context lets loads be paused or
			// cancelled per context.
			MyPicasso.with(context).load(url)
					.placeholder(R.color.place_img_color).error(R.color.place_img_color)
					.fit().tag(context).into(iconView);
			
		}
		return convertView;
	}
	
	public int getLayout(int position) {
		// Example: with 10 users, positions 0 to 6 are icons and positions 7 to 9 are text rows.
		return position>=7?textLayout:iconLayout;
	}
	public int getItemWidth() {
		return itemWidth;
	}
	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}
	public int getItemHeight() {
		return itemHeight;
	}
	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}
	public void setIconLayout(int layout){
		iconLayout = layout;
	}
	public void setTextLayout(int textLayout) {
		this.textLayout = textLayout;
	}

}
