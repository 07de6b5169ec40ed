/*
 * Shows a horizontal strip of avatars. set wraps a list in an adapter whose items must implement
 * IImage. For each item, getView turns the item's name into an avatar URL and loads it into the
 * item view, so the root of the item layout must be an ImageView. itemResource must hold a layout
 * id before the first item is drawn.
 */
package com.android.ignite.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.ignite.R;
import com.android.ignite.framework.util.MyPicasso;
import com.android.ignite.framework.widget.HorizontalListView;
import com.android.ignite.util.URLConfig;

import java.util.ArrayList;

public class HorizontalImagesListView extends HorizontalListView {
	
	/**
	 * The single item layout; stays 0 until setItemResource is called.
	 */
	private int itemResource;
	
	public HorizontalImagesListView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	/**
	 * A new adapter is built on every call, and the given list is held, not copied.
	 */
	public void set(ArrayList<Object> data){
		setAdapter(new CustomAdapter(data));
	}
	/**
	 * The position is ignored, so every item uses the same layout.
	 */
	public int getItemResource(int position) {
		return itemResource;
	}
	public void setItemResource(int item_resource) {
		itemResource=item_resource;
	}
	
	public class CustomAdapter extends BaseAdapter {
		
		public LayoutInflater mInflater;
		private ArrayList<Object> data;
    	
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public int getItemViewType(int position) {
			// Positions 7 and up form their own view type, so recycled views are only reused
			// within the same group, even though both groups inflate the same layout.
			return position>=7?0:1;
		}
		public CustomAdapter(ArrayList<Object> values)
    	{
    		mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		data = values;
    		
    	}
    	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	// Delegates to the outer view's getView, which needs the adapter for its inflater and
	    	// items.
	    	return HorizontalImagesListView.this.getView(position, convertView, parent, this);
	    }
	    
	    @Override public int getCount() {
    		return data.size();
    	}

    	/**
    	 * An out-of-range position returns null after printing the exception.
    	 */
    	@Override public Object getItem(int position) {
    		Object object = null;
    		try {
    			object = data.get(position);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return object;
    	}

    	@Override public long getItemId(int position) {
    		return position;
    	}
    	
	}
	
	/**
	 * Inflates only when there is no view to recycle, then reloads the avatar each time.
	 */
	public View getView(int position, View convertView, ViewGroup parent, CustomAdapter customadapter){
		
		if (convertView == null) {
			convertView = customadapter.mInflater.inflate(getItemResource(position),parent, false);
		}
		
		Object item = customadapter.getItem(position);
		
		String image_name = ((IImage)item).getName();
		int width = (int)getResources().getDimension(R.dimen.profile_avatar);
		int height = width;
		String file = URLConfig.getUrlDownloadAvatarImage(image_name, width, height);
		MyPicasso.with(getContext()).load(file).placeholder(R.drawable.default_portrait)
		.error(R.drawable.default_portrait)
		.fit()
		.tag(getContext())
		.into((ImageView)convertView);
		// The item is stored as the view's tag, so click handlers can get it back.
		convertView.setTag(item);
		
		return convertView;

	}
	
	/**
	 * Gives the avatar image name for each item in the strip.
	 */
	public interface IImage {
		String getName();
	}
}
