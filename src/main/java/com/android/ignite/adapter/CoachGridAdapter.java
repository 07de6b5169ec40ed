/*
 * Fills grid cells that each show one teacher's round avatar and an optional badge, treating every
 * element of the inherited list as a ResponseShopDetailEntity.TeacherEntity. The constructor
 * converts 68dp to pixels once. getView then uses that size both to ask for an image URL of
 * matching dimensions and to load the image into the photo view, and finally picks the badge from
 * the teacher's flags.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.ignite.R;
import com.android.ignite.framework.widget.CircularImageView;
import com.android.ignite.model.entity.CourseDetailEntity;
import com.android.ignite.model.entity.ResponseShopDetailEntity;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ViewFinder;

import java.util.ArrayList;

public class CoachGridAdapter extends BaseListAdapter {

	int avatarSize;

	public CoachGridAdapter(Context context, ArrayList<?> list) {
		super(context, list);

		avatarSize = DensityUtils.dpToPx(context, 68.0F);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_coach_grid_item, null);
		}

		CircularImageView photoImg = (CircularImageView) ViewFinder.findViewCached(convertView, R.id.photoImg);
		// The cast assumes the list holds TeacherEntity items; any other element type throws
		// ClassCastException here.
		CourseDetailEntity.Entity.Teacher teacher = ((ResponseShopDetailEntity.TeacherEntity) list.get(position)).teacher_user;
		
		String url = ApiUrls.getImageUrl(teacher.avatar, avatarSize, avatarSize);
		// The view is tagged with the URL it is currently meant to show, so other code can tell
		// which image a recycled cell expects.
		photoImg.setTag(url);
		// The default photo appears while loading and again if the load fails; the request is
		// tagged with this adapter so requests can be handled as a group.
		MyPicasso.getInstance(context)
				.load(url)
				.placeholder(R.drawable.coach_default_photo)
				.error(R.drawable.coach_default_photo)
				.fit()
				.tag(this)
				.into(photoImg);

		ImageView authImg = (ImageView) ViewFinder.findViewCached(convertView, R.id.authImg);
		// is_coach is tested first, so a teacher with both flags gets the coach badge; the GONE
		// branch resets recycled cells that showed a badge before.
		if (teacher.is_coach == 1) {
			authImg.setVisibility(View.VISIBLE);
			authImg.setBackgroundResource(R.drawable.icon_auth_coach);
		} else if (teacher.is_expert == 1) {
			authImg.setVisibility(View.VISIBLE);
			authImg.setBackgroundResource(R.drawable.daren);
		} else {
			authImg.setVisibility(View.GONE);
		}

		return convertView;
	}

}
