/*
 * Shows a swipeable full-screen gallery of the image strings passed in DATA, opening at POSITION,
 * with a title of the form "n/total" kept in step with the selected page. Each page treats an
 * entry without "/" as a remote image id loaded by thumbnail URL and an entry with "/" as a local
 * file sized by its EXIF orientation. For any type other than local file it then loads a thumbnail
 * or cover URL as well. After the delete dialog confirms with message 56987, `handleMessage`
 * removes the current image and records it in `deleteImages`. `finish` then returns the removed
 * entries to the caller as DATA with `RESULT_OK`.
 */
package com.android.ignite.ui.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.utils.ApiUrls;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.log.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ViewImagesActivity extends BaseActivity {

	public static final int VIEWIMAGE_REQUESTCODE = 5412;

	private int position;

	ArrayList<CharSequence> images = new ArrayList<CharSequence>();

	TextView titleView;

	private View deleteView;

	private ViewPager viewPager;

	private ViewPagerAdapter viewPagerAdapter;
	/**
	 * Pages are always as wide as the screen; `init` derives `targetHeight` from the RATIO extra.
	 */
	private int targetWidth = Config.getScreenWidth(), targetHeight;

	int currentPosition = 0;

	// 本地文件
	public static final int TYPE_LOCAL_FILE = 100;
	// 资源图片
	public static final int TYPE_FEED_FILE = 300;
	// 访问其它用户的 feed 图片
	public static final int TYPE_OTHER_FILE = 200;
	private int type = TYPE_LOCAL_FILE;

	private void init() {
		findViewById(R.id.cancel).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setOnClickListener(this);
		deleteView = findViewById(R.id.delete);
		deleteView.setOnClickListener(this);
		images = getIntent().getCharSequenceArrayListExtra("DATA");
		if (images == null) {
			images = new ArrayList<CharSequence>();
		}
		// POSITION defaults to 1, so without the extra the pager opens on the second image.
		position = getIntent().getIntExtra("POSITION", 1);
		type = getIntent().getIntExtra("TYPE", TYPE_LOCAL_FILE);
		boolean delete = getIntent().getBooleanExtra("DELETE", true);
		if (delete) {
			deleteView.setVisibility(View.VISIBLE);
		} else {
			deleteView.setVisibility(View.GONE);
		}
		float ratio = getIntent().getFloatExtra("RATIO", 1.0f);
		// Example: a screen width of 1080 and a RATIO of 1.5 give a target height of 720.
		targetHeight = (int) (targetWidth / ratio);

		// Holds per-page heights indexed like `images`. Because `targetHeight` is a shared field,
		// a non-zero entry stays in force for later pages whose entry is 0.
		Iheight = getIntent().getIntegerArrayListExtra("editHeight");

		titleView.setText((position + 1) + "/" + images.size());
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// Tracks the selected page so the delete handler removes the image being shown.
				currentPosition = position;
				titleView.setText((position + 1) + "/" + images.size());
			}
		});
		viewPagerAdapter = new ViewPagerAdapter();
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(position);
	}

	@Override
	public void finish() {
		// A result is set only when something was deleted; otherwise the caller gets the default
		// result.
		if (deleteImages.size() > 0) {
			Intent data = new Intent();
			data.putCharSequenceArrayListExtra("DATA", deleteImages);
			setResult(Activity.RESULT_OK, data);
		}
		super.finish();
	}

	private ArrayList<CharSequence> deleteImages = new ArrayList<CharSequence>();

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 56987) {
			// Removing by `currentPosition` shifts later images down, and the removed entry is
			// kept for the result.
			CharSequence image = images.remove(currentPosition);
            deleteImages.add(image);
			// Deleting the last image closes the gallery, which also returns the deletions through
			// `finish`.
			if (images.size()==0) {
				finish();
			} else {
				viewPagerAdapter.notifyDataSetChanged();
				int curP = currentPosition+1;
				titleView.setText(curP + "/" + images.size());
			}
		}
	}

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.gallery_photo_view);
		init();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.delete:
			// The delete only happens after the ALERT_DIALOG confirmation returns 56987, which
			// handleMessage processes.
			baseHandler.obtainMessage(ALERT_DIALOG,
					56987, 0, new Object[] {
							getString(R.string.image_delete_confirm),
							null,
							null,
							getString(R.string.confirm),
							getString(R.string.cancel),
							null }).sendToTarget();
			break;
		}
	}

	ArrayList<Integer> Iheight;
	int iHeight;

	class ViewPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.squared_photo_view, container, false);
			PhotoView photoView = (PhotoView) view.findViewById(R.id.image);
			photoView.setMinimumScale(1.0f);
			
			
			// A zero height keeps whatever `targetHeight` already holds.
			iHeight = Iheight.get(position);
			if(iHeight!=0){
				targetHeight = iHeight;
			}

			try {
				final String ture_fk_id = (String) images.get(position);
				// An entry with no "/" is taken as a server image id; anything else is read as a
				// file path.
				if (!ture_fk_id.contains("/")) {

					String url = ApiUrls.getThumbnailUrl(ture_fk_id,
							targetWidth, targetHeight);

					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) photoView.getLayoutParams();
					layoutParams.width = targetWidth;
					layoutParams.height = targetHeight;
					photoView.setLayoutParams(layoutParams);

					MyPicasso
							.getInstance(getBaseContext())
							.load(url)
							.placeholder(R.color.place_img_color)
							.error(R.color.place_img_color)
							.fit()
							.tag(getBaseContext())
							.into(photoView);

				} else {
					load(new File(ture_fk_id.toString()), photoView);
				}

				 // For feed and other-user images the page is resized and loaded again from a URL:
				 // `TYPE_OTHER_FILE` uses the cover URL and `TYPE_FEED_FILE` the thumbnail URL.
				 if (type != TYPE_LOCAL_FILE) { // 访问其他用户的 feed ，根据实际情况在网络图片和封面之间切换

					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) photoView.getLayoutParams();
					layoutParams.width = targetWidth;
					layoutParams.height = targetHeight;
					photoView.setLayoutParams(layoutParams);

					String url = ApiUrls.getThumbnailUrl(ture_fk_id
							.toString(), targetWidth, targetHeight);
					if (type == TYPE_OTHER_FILE) {
						url = ApiUrls.getCoverImageUrl(ture_fk_id.toString(),
								targetWidth, targetHeight);
					}
					MyPicasso
							.getInstance(getBaseContext())
							.load(url)
							.placeholder(R.color.place_img_color)
							.error(R.color.place_img_color)
							.fit()
							.tag(getBaseContext())
							.into(photoView);
				}
			} catch (Exception e) {
				// Any failure is logged, and the page is still added to the container without an
				// image.
				ErrorLogger.log(e);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning `POSITION_NONE` makes the pager rebuild every page after a delete, so the
			// pages match the shortened list.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return images.size();
		}
	}

	private void load(File cacheFile, PhotoView imageView) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding only the bounds reads the image dimensions without allocating its pixels.
			options.inJustDecodeBounds = true;
			InputStream stream = new FileInputStream(cacheFile);
			BitmapFactory.decodeStream(stream, null, options);
			int iWidth = Config.getScreenWidth();
			int iHeight = options.outHeight;
			int outWidth = options.outWidth;
			ExifInterface exif = new ExifInterface(cacheFile.getPath());
			if (exif != null) {
				int orientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);

				int rotationAngle = -1;
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotationAngle = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotationAngle = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotationAngle = 270;
					break;
				}
				// Images rotated by 90 or 270 degrees display with width and height swapped, so
				// the raw bounds are swapped first.
				if (rotationAngle == 90 || rotationAngle == 270) {
					int temp = iHeight;
					iHeight = outWidth;
					outWidth = temp;
				}
				// Example: a 4000x3000 file with a 90-degree tag becomes 3000 wide and 4000 high,
				// so on a 1080-wide screen the height is 4000*1080/3000 = 1440.
				iHeight = (int) ((iHeight * iWidth) / (outWidth * 1.0));

			}
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
			layoutParams.width = iWidth;
			layoutParams.height = iHeight;
			imageView.setLayoutParams(layoutParams);

			// Scales the file to the computed screen-width box and keeps its aspect ratio inside
			// it.
			MyPicasso
					.getInstance(this)
					.load(cacheFile)
					.placeholder(R.color.place_img_color)
					.error(R.color.place_img_color)
					.resize(iWidth, iHeight)
					.centerInside()
					.tag(this)
					.into(imageView);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
