/*
 * Pages a fixed array of cover image keys as full-size ImageViews. The first instantiateItem call
 * creates a view for every image, starts its load and caches it by index; later calls reuse the
 * cached view, and destroyItem only detaches it, so a page comes back without reloading.
 */
package com.android.ignite.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.ignite.R;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ApiUrls;

import java.util.HashMap;

public class ViewPagerScreenAdapter extends PagerAdapter {

	private HashMap<Integer, View> viewmap;
	private Activity activity;
	private String[] images;
	int screentW;

	public ViewPagerScreenAdapter(Activity activity,String[] images) {
		this.activity = activity;
		this.images=images;
		screentW = DensityUtils.getScreenWidth(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key, so a view matches only its own
		// object.
		return arg0.equals(arg1);
	}

	@Override
	@SuppressLint({ "UseSparseArrays", "InflateParams" }) 
	public Object instantiateItem(ViewGroup container, int position) {
		if (viewmap == null) {
			viewmap = new HashMap<Integer, View>();
			for (int i = 0; i < images.length; i++) {
				ImageView imageView = new ImageView(activity);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(layoutParams);
				// Each cover is requested as a square half the screen width on a side, with the
				// adapter as the Picasso tag for all of them.
				String uri = ApiUrls.getCoverImageUrl(images[i], screentW / 2, screentW / 2);
				MyPicasso.with(activity.getApplicationContext()).
						load(uri).
						error(R.color.place_img_color).tag(ViewPagerScreenAdapter.this).
						into(imageView);
				viewmap.put(i, imageView);
			}
		}
		View vv = viewmap.get(position);
		// A cached view may still be attached to the container, so it is added only when it has no
		// parent.
		if (vv.getParent() == null) {
			container.addView(vv);
		}
		return vv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
