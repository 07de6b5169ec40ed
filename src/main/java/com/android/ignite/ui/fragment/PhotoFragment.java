/*
 * Shows a grid of the device's MP4/3GP videos and JPEG/PNG images and lets the user pick one.
 * onCreateView finds the views, reads the "photo" argument and builds the adapter. It then starts
 * a background thread that fills the static allList from MediaStore, videos first and then images,
 * and caches a JPEG thumbnail for each video. A Handler message later hands the finished list to
 * the adapter and dismisses the dialog. Picking a photo, or a video of at most 50 MiB, either
 * opens an editing screen or returns the path to the calling activity; tapping a cell opens a
 * preview at that position.
 */
package com.android.ignite.ui.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Media;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.ignite.R;
import com.android.ignite.adapter.base.AdapterHelper;
import com.android.ignite.adapter.base.MultiItemAdapter;
import com.android.ignite.framework.gallery.SquaredImageView;
import com.android.ignite.ui.activity.CropImageActivity;
import com.android.ignite.ui.activity.PhotoAndVideoActivity;
import com.android.ignite.ui.activity.PostVideoActivity;
import com.android.ignite.ui.activity.PreviewImageActivity;
import com.android.ignite.ui.activity.SubmitBonfireActivity;
import com.android.ignite.utils.Md5Utils;
import com.android.ignite.utils.MyPicasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class PhotoFragment extends BaseFragment {

	private GridView gridView;
	/**
	 * Static so other screens can read it. getImages rebuilds it, and it is replaced with the
	 * adapter's list before a preview opens. The worker thread fills it, and the handler reads it
	 * only after the worker sends its message.
	 */
	public static ArrayList<PhotoEntity> allList;
	MultiItemAdapter<PhotoEntity> adapter;
	/**
	 * Starts at 0; every select tap clears the entity at this position, so the previous pick loses
	 * its flag.
	 */
	int lastSelectPosition;
	/**
	 * Comes from the "photo" argument: true opens an editing screen, false returns the chosen path
	 * as an activity result.
	 */
	boolean isCrop;

	/**
	 * find views
	 */
	private void findViews() {
		gridView = (GridView) findView(R.id.gridView);
	}

	/**
	 * Resets the list before the worker starts, so each run begins empty. The query runs off the
	 * calling thread because it reads MediaStore and writes thumbnail files.
	 */
	private void getImages() {
		allList = new ArrayList<PhotoEntity>();
		new Thread(new Runnable() {
            @Override
            public void run() {
                queryVideos();
            }
        }).start();
	}

	/**
	 * Handles the one message sent at the end of a query run: it dismisses the progress dialog and
	 * adds the whole list to the adapter in a single call.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancelDialog();
			adapter.addAll(allList);
		}
	};

	/**
	 * init datas
	 */
	private void initDatas() {
		adapter = new MultiItemAdapter<PhotoEntity>(baseAct, R.layout.clan_image_view) {
			@Override
			protected void convert(final AdapterHelper helper, final PhotoEntity entity) {
				SquaredImageView mImageView = helper.getView(R.id.image);
				final ImageView selectImg = helper.getView(R.id.select_icon);
				final Context mContext = baseAct;
				// For videos imagePath is the cached thumbnail from saveBmp; for photos it is the
				// image file itself.
				MyPicasso.getInstance(mContext).load(new File(entity.imagePath)).centerCrop().fit()
						.placeholder(R.color.place_img_color).error(R.color.place_img_color)
						.tag(mContext).into(mImageView);
				if (entity.fileType == PhotoEntity.TYPE_PHOTO)
					helper.setVisible(R.id.videoImg, false);
				else
					helper.setVisible(R.id.videoImg, true);
				if (entity.isSelect)
					selectImg.setBackgroundResource(R.drawable.clan_image_selected);
				else
					selectImg.setBackgroundResource(R.drawable.clan_image_normal);
				helper.setOnClickListener(R.id.select_layout, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears the earlier pick before the new one is evaluated, so at most the
						// latest tapped entity keeps the flag.
						adapter.getItem(lastSelectPosition).isSelect = false;
						if (entity.isSelect) {
							entity.isSelect = false;
							selectImg.setBackgroundResource(R.drawable.clan_image_normal);
						} else {
							if (entity.fileType == PhotoEntity.TYPE_PHOTO) {
								entity.isSelect = true;
								selectImg.setBackgroundResource(R.drawable.clan_image_selected);
								lastSelectPosition = helper.getPosition();

								Intent intent = baseAct.getIntent();
								if (isCrop) {
									intent.setClass(baseAct, CropImageActivity.class);
									intent.putExtra("image-path", entity.filePath);
									startActivity(intent);
								} else {
									intent.setClass(baseAct, SubmitBonfireActivity.class);
									intent.putExtra("DATA", entity.filePath);
									// The request-code constant is passed as the result code, and
									// the path travels in "DATA" on the reused launch intent.
									baseAct.setResult(PhotoAndVideoActivity.GALLERY_REQUESTCODE, intent);
									baseAct.finish();
								}
							} else {
								// 1024*1024*50 = 52,428,800 bytes. A video of exactly that size
								// passes; one byte more only shows the toast and flags nothing.
								if (entity.size > 1024 * 1024 * 50) {
									showToast("Sorry，视频太大，无法上传，请压缩至50M以下~");
								} else {
									entity.isSelect = true;
									selectImg.setBackgroundResource(R.drawable.clan_image_selected);
									lastSelectPosition = helper.getPosition();

									Intent intent = baseAct.getIntent();
									// Already whole seconds, converted in queryVideos.
									intent.putExtra("totalTime", entity.duration);
									if (isCrop) {
										intent.setClass(baseAct, PostVideoActivity.class);
										intent.putExtra("path", entity.filePath);
										intent.putExtra("width", entity.width);
										intent.putExtra("height", entity.height);
										startActivity(intent);
									} else {
										intent.setClass(baseAct, SubmitBonfireActivity.class);
										intent.putExtra("DATA", entity.filePath);
										baseAct.setResult(PhotoAndVideoActivity.VIDEO_REQUESTCODE, intent);
										baseAct.finish();
									}
								}
							}
						}
					}
				});
			}
		};
		gridView.setAdapter(adapter);
		getImages();
	}

	private void queryImages(boolean isFirst) {
		Uri mImageUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = baseAct.getContentResolver();
		// Selects only JPEG and PNG rows, newest modification first; DISTINCT on the data column
		// drops repeated paths.
		Cursor mCursor = mContentResolver.query(mImageUri, new String[] { "DISTINCT " + MediaStore.Images.Media.DATA },
				MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png" },
				MediaStore.Video.Media.DATE_MODIFIED + " DESC");
		if (null != mCursor) {
			while (mCursor.moveToNext()) {
				// 获取图片的路径
				String path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

				// 获取该图片的父路径名
				new File(path).getParentFile().getName();

				PhotoEntity entity = this.new PhotoEntity();
				entity.fileType = PhotoEntity.TYPE_PHOTO;
				entity.imagePath = path;
				entity.filePath = path;
				allList.add(entity);
			}
			// Sends the finishing message only when called on its own, which happens when the
			// video cursor was null. After a video scan, queryVideos sends it instead, so a run
			// sends at most one message.
			if (isFirst) handler.obtainMessage().sendToTarget();
			mCursor.close();
		}
	}

	final void queryVideos() {
		Uri mImageUri = Video.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = baseAct.getContentResolver();
		Cursor mCursor = mContentResolver.query(mImageUri, null,
				Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?", new String[] { "video/mp4", "video/3gp" },
				MediaStore.Video.Media.DATE_MODIFIED + " DESC");
		// A null video cursor skips straight to images, and queryImages then sends the message
		// itself.
		if (null == mCursor) {
			queryImages(true);
		} else {
			while (mCursor.moveToNext()) {
				// 获取视频的路径
				String path = mCursor.getString(mCursor.getColumnIndex(Media.DATA));
				int mageId = mCursor.getInt(mCursor.getColumnIndex(Media._ID));
				int duration = mCursor.getInt(mCursor.getColumnIndex(Media.DURATION));
				long size = mCursor.getLong(mCursor.getColumnIndex(Media.SIZE));
				int width = mCursor.getInt(mCursor.getColumnIndex(Media.WIDTH));
				int height = mCursor.getInt(mCursor.getColumnIndex(Media.HEIGHT));
				String resolution = mCursor.getString(mCursor.getColumnIndex(Media.RESOLUTION));

				// 获取该视频的父路径名
				new File(path).getParentFile().getName();

				PhotoEntity entity = this.new PhotoEntity();
				entity.fileType = PhotoEntity.TYPE_VIDEO;
				entity.filePath = path;
				// saveBmp names the file after the media id, so later runs reuse the stored
				// thumbnail instead of encoding it again.
				entity.imagePath = saveBmp(ThumbnailUtils.createVideoThumbnail(path, 3), mageId);
				// MediaStore reports milliseconds; integer division truncates, for example 65,432
				// becomes 65.
				entity.duration = duration / 1000;
				entity.width = width;
				entity.height = height;
				entity.size = size;
				// Fallback when both dimensions are zero. A resolution such as "1280x720" splits
				// into width 1280 and height 720; any split that does not give two parts leaves
				// both at zero.
				if (width == 0 && height == 0 && !TextUtils.isEmpty(resolution)) {
					String[] tmpWidthHeight = resolution.split("x");
					if (tmpWidthHeight != null && tmpWidthHeight.length == 2) {
						int widthTemp = Integer.parseInt(tmpWidthHeight[0]);
						int heightTemp = Integer.parseInt(tmpWidthHeight[1]);
						entity.width = widthTemp;
						entity.height = heightTemp;
					}
				}

				allList.add(entity);
			}
			// Images are appended after every video, so videos lead the grid.
			queryImages(false);
			handler.obtainMessage().sendToTarget();
			mCursor.close();
		}
	}

	/**
	 * set events
	 */
	private void setEvents() {
		// The fragment must be created with an arguments Bundle; a missing "photo" key reads as
		// false.
		isCrop = this.getArguments().getBoolean("photo");

		findView(R.id.closeLayout).setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copies the adapter's current list into the static field, so the list matches the
				// grid order that position refers to.
				allList = (ArrayList<PhotoEntity>) adapter.getList();

				Intent intent = baseAct.getIntent();
				intent.setClass(baseAct, PreviewImageActivity.class);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeLayout:
			getActivity().finish();
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		currentView = inflater.inflate(R.layout.fragment_photo, null);

		// findViews must run first: it sets gridView, which initDatas needs for setAdapter.
		findViews();
		setEvents();
		initDatas();
		return currentView;
	}

	/**
	 * One grid cell. imagePath is what the cell displays and filePath is the media file that is
	 * returned or forwarded; duration (seconds), size (bytes) and the dimensions are filled only
	 * for videos.
	 */
	public class PhotoEntity implements Serializable {
		public final static int TYPE_PHOTO = 1;
		public final static int TYPE_VIDEO = 2;
		public int fileType;
		public String imagePath, filePath;
		public boolean isSelect;
		public int width, height, duration;
		public long size;
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG into the "ran/thumb" folder on external storage,
	 * named by the MD5 of the media id, and returns the file's path. It returns "" when the bitmap
	 * is null or the file cannot be opened. An existing file with that name is returned without
	 * being rewritten. The bitmap is recycled on both early returns and after a successful close.
	 */
	public String saveBmp(Bitmap bitmap, int mageId) {
		if (bitmap == null) return "";
		String filename = Md5Utils.md5(String.valueOf(mageId)) + ".jpg";
		File tmf = new File(Environment.getExternalStorageDirectory() + "/ran/thumb/");
		if (!tmf.exists()) tmf.mkdirs();
		File file = new File(tmf, filename);
		if (file.exists()) {
			bitmap.recycle();
			return file.getPath();
		}
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// the thumbnail file could not be opened for writing
		if (fileOutputStream == null) {
			bitmap.recycle();
			return "";
		}
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
		if (fileOutputStream != null) {
			try {
				fileOutputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			fileOutputStream.close();
			bitmap.recycle();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getPath();
	}
}
