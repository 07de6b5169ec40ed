/*
 * Pages through a fixed array of image URLs in a ViewPager, with one cropped ImageView per page.
 * Every page view is created and its load started on the first instantiateItem call, then kept in
 * viewCache. destroyItem only detaches a view, so returning to a page re-adds the same cached
 * view.
 */
package com.android.ignite.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.ignite.R;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.MyPicasso;

import java.util.HashMap;

public class ImagePagerAdapter extends PagerAdapter {
  private String[] imageUrls;
  private Activity activity;
  private HashMap<Integer, View> viewCache;
  int imageSize;

  public ImagePagerAdapter(Activity activity, String[] imageUrls) {
    this.activity = activity;
    this.imageUrls = imageUrls;

    // The screen width, halved later as the requested cover size: 1080 pixels gives 540x540.
    imageSize = DensityUtils.getScreenWidth(activity.getApplicationContext());
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public int getCount() {
    return imageUrls.length;
  }

  @SuppressWarnings("deprecation")
@SuppressLint({"UseSparseArrays", "InflateParams"})
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // Fills the cache once, so every image is requested here rather than when its page is first
    // shown.
    if (viewCache == null) {
      viewCache = new HashMap<Integer, View>();

      for (int i = 0; i < imageUrls.length; i++) {
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        String imgUrl = ApiUrls
            .getCoverImageUrl(imageUrls[i], imageSize / 2, imageSize / 2);
        // Tagging with the adapter groups these requests so Picasso can pause or cancel them
        // together.
        MyPicasso.getInstance(activity.getApplicationContext()).load(imgUrl)
            .error(R.color.place_img_color).tag(this).into(image);

        viewCache.put(i, image);
      }
    }

    View view = viewCache.get(position);

    // A view still attached from an earlier call is not added again, since a view can have only
    // one parent.
    if (view.getParent() == null) {
      container.addView(view);
    }

    return view;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // The page object is the view itself.
    return view.equals(object);
  }

}
