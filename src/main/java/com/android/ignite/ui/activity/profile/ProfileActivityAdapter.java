/*
 * Supplies grid cells of square thumbnails built from a user's feeds. The feed constructor
 * flattens each feed into ProfileImage items. Type 1 feeds add every image of every comment-image
 * group as type 1. Type 2 feeds add one item from the first video: its first thumbnail as type 2,
 * or the video key as type 3 when there are no thumbnails. Other feed types are skipped. getView
 * sizes each load from itemWidth and itemHeight, so the setters should be called before the
 * adapter is shown.
 */
package com.android.ignite.ui.activity.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.ignite.R;
import com.android.ignite.framework.gallery.SquaredImageView;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.model.bo.feed.FeedCommentImage;
import com.android.ignite.model.bo.profile.ProfileImage;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.MyPicasso;

import java.util.ArrayList;

public class ProfileActivityAdapter extends BaseAdapter
{
	private ArrayList<ProfileImage> list = new ArrayList<ProfileImage>();
	/**
	 * Integer.MAX_VALUE means no cap. After setMaxSize(9), a 20-item list reports 9.
	 */
	private int maxSize = Integer.MAX_VALUE;
	private int itemWidth;
	private int itemHeight;

	public ProfileActivityAdapter()
	{
	}

	public ProfileActivityAdapter(ArrayList<Feed> feeds)
	{
		for (Feed feed : feeds)
		{
			if (feed.getType() == 1)
			{
				int feedid = feed.getFeed_id();
				ArrayList<FeedCommentImage> fcis = feed.getFeedCommentImages();
				for (FeedCommentImage fci : fcis)
				{
					ArrayList<FeedCommentImage.FeedImageEntity> fies = fci.getImages();
					int size = fies.size();
					for (int i = 0; i < size; i++)
					{
						ProfileImage pi = new ProfileImage(feedid, fies.get(i).key);
						pi.setType(1);
						getList().add(pi);
					}
				}
			}
			else
			{
				if (feed.getType() == 2)
				{
					int feedid = feed.getFeed_id();
					ArrayList<Feed.VideoEntity> fcis = feed.videos;
					// Only the first video is used, so type 2 feeds must carry at least one video.
					ArrayList<String> fciurl = fcis.get(0).thumbs;
					if (fciurl.size() == 0)
					{
						ProfileImage pi = new ProfileImage(feedid, fcis.get(0).key);
						pi.setType(3);
						getList().add(pi);
					}
					else
					{
						ProfileImage pi = new ProfileImage(feedid, fciurl.get(0));
						pi.setType(2);
						getList().add(pi);
					}
				}
			}
		}
	}

	@Override
	public int getCount()
	{
		// Caps the count without trimming the list. With 4 items and maxSize 9, it returns 4.
		return Math.min(getList().size(), maxSize);
	}

	@Override
	public Object getItem(int position)
	{
		return getList().get(position);
	}

	public int getItemHeight()
	{
		return itemHeight;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public int getItemWidth()
	{
		return itemWidth;
	}

	public ArrayList<ProfileImage> getList()
	{
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Context context = parent.getContext();
		ViewHolder vh;
		// Inflates once per recycled cell and caches the two child views in the tag. Later calls
		// reuse them, which is why every branch below sets the icon's visibility explicitly.
		if (convertView == null)
		{
			vh = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.squared_image_video_view, parent, false);
			vh.imageView = (SquaredImageView) convertView.findViewById(R.id.image);
			vh.iv_video = (ImageView) convertView.findViewById(R.id.video_icon);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		vh.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ProfileImage pi = (ProfileImage) getItem(position);
		int itemWidth = getItemWidth();
		int itemHeight = getItemHeight();
		String url = pi.getImage();
		// Types 2 and 3 come from videos and show the play icon; type 1 hides it.
		if (pi.getType() == 2||pi.getType()==3)
			vh.iv_video.setVisibility(View.VISIBLE);
		else
			vh.iv_video.setVisibility(View.GONE);
		// A digits-only image string is loaded as a resource id; any other string is a key that is
		// turned into a sized URL.
		if (TextUtils.isDigitsOnly(url))
		{
			MyPicasso.getInstance(context).load(Integer.parseInt(url)).placeholder(R.color.place_img_color).error(R.color.place_img_color).resize(itemWidth, itemHeight).tag(context)
					.into(vh.imageView);
		}
		else
		{
			String imageUrl;
			// Type 3 items hold a video key with no thumbnail, so a frame URL is requested instead
			// of an image thumbnail URL.
			if (pi.getType()==3) imageUrl = ApiUrls.getVideoFrameUrl(pi.getImage(), itemWidth, itemHeight);
			else imageUrl = ApiUrls.getThumbnailUrl(pi.getImage(), itemWidth, itemHeight);
			MyPicasso.getInstance(context).load(imageUrl).placeholder(R.color.place_img_color).error(R.color.place_img_color).resize(itemWidth, itemHeight).centerCrop().tag(context)
					.into(vh.imageView);
		}
		return convertView;
	}

	public void setItemHeight(int itemHeight)
	{
		this.itemHeight = itemHeight;
	}

	public void setItemWidth(int itemWidth)
	{
		this.itemWidth = itemWidth;
	}

	public void setMaxSize(int maxSize)
	{
		this.maxSize = maxSize;
	}

	class ViewHolder
	{
		SquaredImageView imageView;
		ImageView iv_video;
	}
}
