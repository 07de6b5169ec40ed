/*
 * Builds grid cells for tagged feeds, choosing layout and content from each entry's numeric type.
 * getItemViewType parses the type string of the entry, and getView inflates a new layout on each
 * call: an image cell, a square video thumbnail cell, or a text cell on a cycling background
 * colour.
 */
package com.android.ignite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.model.entity.TagAllEntity;
import com.android.ignite.utils.AppUtils;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.ViewFinder;

import java.util.ArrayList;

public class TagListAdapter extends BaseListAdapter{
	private LayoutInflater mInflater;
	private ArrayList<TagAllEntity.Feeds> data;
	/**
	 * Colour resource ids; text cells take one by position modulo the array length.
	 */
	int[] resColor;
	public TagListAdapter(Context context, ArrayList<?> list) {
		super(context, list);
		// The list passed in must hold TagAllEntity.Feeds, since getItemViewType reads types
		// through this cast reference.
		data = (ArrayList<TagAllEntity.Feeds>) list;
		mInflater = LayoutInflater.from(context);
		resColor = AppUtils.getFeedArticleColors();
	}

	@Override
	public int getViewTypeCount() {
		// Types are used as parsed (1, 2, 11), so the count must cover 0..11.
		return 12;
	}

	@Override
	public int getItemViewType(int position) {
		return Integer.parseInt(data.get(position).type);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		TagAllEntity.Feeds feeds_data = (TagAllEntity.Feeds) getItem(position);
		int screenHeight = DensityUtils.getScreenHeight(context) / 2;
		int itemWidth = DensityUtils.getScreenWidth(context) / 3;
		// Square side for image URLs: the smaller of half the screen height and a third of the
		// screen width, e.g. 360px on a 1080x1920 screen.
		int width = Math.min(screenHeight, itemWidth);
		int height = width;
		// 1 = image, 2 = video, 11 = text
		if (type == 1) {
			// The layout's root is cast straight to ImageView, so item_grid_img must have an
			// ImageView as its root.
			convertView = mInflater.inflate(R.layout.item_grid_img, null);
			String image_name = feeds_data.content.images.get(0).key;
			String file = ApiUrls.getFeedImageUrl(image_name, width, height);
			MyPicasso.with(context).
					load(file).
					placeholder(R.color.place_img_color).
					error(R.color.place_img_color).
					fit().
					tag(context).
					into((ImageView)convertView);
		} else if (type == 2) {
			convertView = mInflater.inflate(R.layout.item_grid_img_video, null);
			ImageView video_img = ViewFinder.findViewCached(convertView, R.id.video_img);
			TagAllEntity.Content.VideoEntity videoEntity = feeds_data.content.videos.get(0);
			int video_width = feeds_data.content.videos.get(0).resolution.width;
			int video_height = feeds_data.content.videos.get(0).resolution.height;
			android.view.ViewGroup.LayoutParams params = video_img.getLayoutParams();
			float scale = (float) video_width / video_height;
			int w = itemWidth;
			// w and h keep the video's aspect ratio for the requested URL, e.g. 1280x720 gives
			// 360x202, while the view itself is set to a square of itemWidth that centerCrop
			// fills.
			int h = (int) (w / scale);
			params.width = itemWidth;
			params.height = itemWidth;
			video_img.setLayoutParams(params);
			String file;
			if (videoEntity.thumbs == null || videoEntity.thumbs.size() == 0) {
				file = ApiUrls.getVideoFrameUrl(videoEntity.key, w, h);
			} else {
				file = ApiUrls.getFeedImageUrl(videoEntity.thumbs.get(0), w, h);
			}
			MyPicasso.with(context).
					load(file).
					placeholder(R.color.place_img_color).
					error(R.color.place_img_color).
					fit().centerCrop().
					tag(context).
					into(video_img);
		} else if (type == 11) {
			convertView = mInflater.inflate(R.layout.item_text, null);
			TextView titleView = ViewFinder.findViewCached(convertView, R.id.item_title);
			ViewGroup.LayoutParams titleWidth = titleView.getLayoutParams();
			// The 60 is subtracted in raw pixels, not dp.
			titleWidth.width = DensityUtils.getScreenWidth(context) / 3 - 60;
			titleView.setLayoutParams(titleWidth);
			titleView.setText(feeds_data.content.title);
			convertView.setBackgroundColor(context.getResources().getColor(resColor[position % resColor.length]));
		}
		// For any type other than 1, 2 and 11 the passed convertView is returned unchanged.
		return convertView;
	}
}
