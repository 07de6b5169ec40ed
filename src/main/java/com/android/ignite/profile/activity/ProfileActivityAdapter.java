/*
 * Turns a list of feeds into a flat grid of image cells. The constructor walks every feed and
 * every comment image in it, and makes one ProfileImage per entry of its JSON image array, keeping
 * the feed id with each one. getView then binds one entry per cell through MyPicasso. A
 * digits-only key is loaded as an int resource; any other key is turned into a download URL. The
 * cell size and the item cap are set from outside through setters and are read on every bind.
 */
package com.android.ignite.profile.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.ignite.R;
import com.android.ignite.feed.bo.Feed;
import com.android.ignite.feed.bo.FeedCommentImage;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.profile.bo.ProfileImage;
import com.android.ignite.util.URLConfig;

import java.util.ArrayList;

import org.json.JSONArray;

public class ProfileActivityAdapter extends BaseAdapter{
	/**
	 * Owned by the adapter and exposed by getList. Entries stay in feed order, then comment-image
	 * order, then array order.
	 */
	private ArrayList<ProfileImage> list=new ArrayList<ProfileImage>();
	private int itemWidth;
	private int itemHeight;
	private int layout=R.layout.squared_image_view;
	/**
	 * Caps what getCount reports without trimming the list. For example, 12 images with maxSize 9
	 * show 9 cells.
	 */
	private int maxSize=Integer.MAX_VALUE;
	public ProfileActivityAdapter(){
		
	}
	
	public ProfileActivityAdapter(ArrayList<Feed> data){
		for(Feed feed:data){
			int feed_id=feed.getFeed_id();
			ArrayList<FeedCommentImage>images=feed.getFeedCommentImages();
			for(FeedCommentImage feedcommentimage:images){
				JSONArray image_array=feedcommentimage.getImages();
				// A comment image with a null array adds nothing; empty-array entries are skipped
				// the same way because the loop runs zero times.
				if(image_array!=null){
					int size=image_array.length();
					for(int i=0;i<size;i++){
						ProfileImage profileimage=new ProfileImage(feed_id,image_array.optString(i));
						getList().add(profileimage);
					}
				}
			}			
		}
	}
	@Override
	public int getCount() {
		// Only the first min(size, maxSize) positions are ever requested, so getItem never sees an
		// index past the cap.
		return Math.min(getList().size(),maxSize);
	}

	@Override
	public Object getItem(int position) {
		return getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context=parent.getContext();
		if(convertView==null){
			LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The inflated layout's root is cast to ImageView, so any layout passed to setLayout
			// has to have an ImageView as its root.
			convertView=(ImageView)mInflater.inflate(getLayout(), parent,false);
			((ImageView)convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		ProfileImage profileImage = (ProfileImage) getItem(position);
		
		// These stay 0 until setItemWidth and setItemHeight are called, and both branches below
		// pass them to resize and to the URL builder.
		int width=getItemWidth();
        int height=getItemHeight();
        String image_key=profileImage.getImage();
		if(TextUtils.isDigitsOnly(image_key)){
			// A digits-only key is parsed as an int and handed to load as a resource id. The color
			// is used as both the placeholder and the error image, and tag(context) groups the
			// request under the hosting context.
			MyPicasso.with(context).load(Integer.parseInt(image_key)).placeholder(R.color.place_img_color).error(R.color.place_img_color).resize(width, height).tag(context).into((ImageView)convertView);
		}else{
			String url_image=URLConfig.getUrlDownloadFeedImage(image_key, width,height);
			MyPicasso.with(context).load(url_image).placeholder(R.color.place_img_color).error(R.color.place_img_color).resize(width, height).tag(context).into((ImageView)convertView);
		}
		// The bound ProfileImage is stored on the view, so code holding only the cell can recover
		// its item and feed id.
		convertView.setTag(profileImage);
		return convertView;
	}
	public int getLayout() {
		return layout;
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
	public void setLayout(int layout) {
		this.layout = layout;
	}
	public void setMaxSize(int maxSize){
		this.maxSize=maxSize;
	}

	public ArrayList<ProfileImage> getList() {
		return list;
	}
}
