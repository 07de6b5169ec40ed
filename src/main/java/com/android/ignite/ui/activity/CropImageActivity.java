/*
 * Crops a local image and hands the result on. doCreate decodes the file at IMAGE_PATH, scaled to
 * screen width and rotated by its EXIF orientation, into a ClipSquareImageView. Save posts SAVE to
 * the handler, and handleMessage uses the process flag so that save runs once. save reads the crop
 * as fractions of the image. It then either writes the view's own cropped bitmap, or re-decodes
 * the source at Config.getImageDimension width and cuts the same fractions from it, or copies the
 * file unchanged. The saved path goes back to the caller when FROM is "photo"; otherwise
 * EditImageActivity is opened.
 */
package com.android.ignite.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.ignite.R;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.ui.activity.post.EditImageActivity;
import com.android.ignite.ui.customView.clip.ClipSquareImageView;
import com.android.ignite.ui.customView.clip.Dimension;
import com.android.ignite.utils.Config;
import com.android.ignite.utils.BitmapUtils;
import com.android.ignite.utils.ImageViewUtil;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;

@SuppressLint("NewApi")
public class CropImageActivity extends BaseActivity {

	private ClipSquareImageView cropImageView;
	private String mImagePath, mImageSavePath;
	private Bitmap sourceBitmap, croppedImage;
	private int sourceBitmapWidth, sourceBitmapHeight;
	private int recordDegree;

	/**
	 * Created in doCreate and reused by getRotateBitmap during save, so the re-decoded source is
	 * rotated the same way as the preview.
	 */
	private ExifInterface exifinterface;
	public static final String IMAGE_PATH = "image-path";
	public static final String IMAGE_SAVE_PATH = "image_save_path";
	public static final String EXTRA = "EXTRA";
	public static final int SAVE = 11;

	/**
	 * Maps EXIF rotations of 90, 180 and 270 to a matrix rotation; any other orientation, or a
	 * null input, returns the bitmap unchanged.
	 */
	private Bitmap getRotateBitmap(Bitmap b, ExifInterface exif) {
		if (b == null || exif == null)
			return b;
		Matrix m = new Matrix();
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		int degree = -1;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degree = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degree = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degree = 270;
			break;
		}

		if (degree != -1) {
			m.postRotate(degree);
			b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m,
					true);
		}
		return b;
	}

	/**
	 * The first decode only reads bounds (inJustDecodeBounds) to get the source size. With crap
	 * true, the image is decoded scaled to maxWidth with its aspect ratio kept; a 3000x4000 source
	 * with maxWidth 1080 gives maxHeight 1440. With crap false, sourceBitmap stays null and save
	 * copies the file instead.
	 */
	private void initSourceBitmap(boolean crap) {
		// / 壓縮圖片
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			sourceBitmap = BitmapFactory.decodeStream(new FileInputStream(mImagePath), null,
					options);

			sourceBitmapWidth = options.outWidth;
			sourceBitmapHeight = options.outHeight;

			int maxWidth = Config.getImageDimension();
			if (crap) {
				int maxHeight = (int) (maxWidth * sourceBitmapHeight * 1.0 / sourceBitmapWidth);
				options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				sourceBitmap = BitmapUtils.decodeStreamScaled(
						new FileInputStream(mImagePath), maxWidth, maxHeight);
				sourceBitmapWidth = sourceBitmap.getWidth();
				sourceBitmapHeight = sourceBitmap.getHeight();
			} else {
				sourceBitmap = null;
			}
			if (sourceBitmap != null) {
				sourceBitmap = getRotateBitmap(sourceBitmap, exifinterface);
				// Sizes are read again after rotation, because 90 and 270 swap width and height
				// and the crop fractions apply to the displayed orientation.
				sourceBitmapWidth = sourceBitmap.getWidth();
				sourceBitmapHeight = sourceBitmap.getHeight();
				recordDegree = getIntent().getIntExtra("degree", 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void save() {
		try {
			Dimension size = new Dimension();
			croppedImage = cropImageView.getCroppedImage(size);

			// When the view's static isClipImage flag is set, its own cropped bitmap is saved as
			// is. The flag is cleared first so that later saves do not reuse it.
			if (ClipSquareImageView.isClipImage == true) {
				ClipSquareImageView.isClipImage = false;
				ImageViewUtil.saveImage(croppedImage, new File(mImageSavePath)); // 裁剪图片保存
				String from =  getIntent().getStringExtra("FROM");
				if (!TextUtils.isEmpty(from) && from.equals("photo")){
					Intent intent = new Intent();
					intent.putExtra(IMAGE_PATH, mImageSavePath);
					intent.putExtra(EXTRA, getIntent().getStringExtra(EXTRA));
					setResult(RESULT_OK, intent);
					finish();
				}else{
					Intent intent = getIntent();
					intent.setClass(this, EditImageActivity.class);
					intent.putExtra("URI",Uri.fromFile(new File(mImageSavePath)));
					startActivity(intent);
				}
				finish();
				return;
			}

			// Decoding happens only when the crop is smaller than the full image in either
			// direction; a full-frame crop (both fractions at least 1.0) leaves sourceBitmap null
			// and falls to the file copy.
			if (sourceBitmap == null) {
				boolean isCrap = false;
				if (size.getCrop_height() < 1.0f || size.getCrop_width() < 1.0f) {
					isCrap = true;
				}
				initSourceBitmap(isCrap);
			}
			if (sourceBitmap != null) {
				// Fractions are scaled to bitmap pixels, so x 0.25 on a 1080-wide bitmap gives
				// left 270. Negative offsets clamp to 0 and fractions above 1 clamp to 1.
				int left = (int) (size.getX() * sourceBitmapWidth);
				if (left < 0) {
					left = 0;
				}
				int top = (int) (size.getY() * sourceBitmapHeight);
				if (top < 0) {
					top = 0;
				}
				float cropWidthPer = size.getCrop_width();
				if (cropWidthPer > 1.0f) {
					cropWidthPer = 1.0f;
				}
				float cropHeightPer = size.getCrop_height();
				if (cropHeightPer > 1.0f) {
					cropHeightPer = 1.0f;
				}
				int cropWidth = (int) (cropWidthPer * sourceBitmapWidth);
				int cropHeight = (int) (cropHeightPer * sourceBitmapHeight);
				croppedImage = Bitmap.createBitmap(sourceBitmap, left, top,
						cropWidth, cropHeight);
				ImageViewUtil.saveImage(croppedImage, new File(mImageSavePath));
			} else {
				FileUtils.copyFile(mImagePath, mImageSavePath);
			}
			String from =  getIntent().getStringExtra("FROM");
			if (!TextUtils.isEmpty(from) && from.equals("photo")){
				Intent intent = new Intent();
				intent.putExtra(IMAGE_PATH, mImageSavePath);
				intent.putExtra(EXTRA, getIntent().getStringExtra(EXTRA));
				setResult(RESULT_OK, intent);
				finish();
			}else{
				Intent intent = getIntent();
				intent.setClass(this, EditImageActivity.class);
				intent.putExtra("URI", Uri.fromFile(new File(mImageSavePath)));
				startActivity(intent);
				finish();
			}
		} catch (Exception e) {
			// Clears the process flag so that Save can be pressed again after a failure.
			e.printStackTrace();
			setProcess(false);
			Toast.makeText(context, R.string.save_fail, Toast.LENGTH_SHORT)
					.show();
			return;
		}
	}

	@Override
	public void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cropimage);

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
			return;
		} else {
			mImagePath = extras.getString(IMAGE_PATH); // 原图路径
			mImageSavePath = extras.getString(IMAGE_SAVE_PATH); // 裁剪后存储路径
			// Without an explicit save path, one is generated from the source path.
			if (TextUtils.isEmpty(mImageSavePath))
				mImageSavePath = FileUtils.generateImagePath(mImagePath);
			findViewById(R.id.discard).setOnClickListener(this);
			findViewById(R.id.save).setOnClickListener(this);
			cropImageView = (ClipSquareImageView) findViewById(R.id.CropImageView);
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new FileInputStream(mImagePath),
						null, options);

				int maxWidth = Config.getScreenWidth();
				// Keeps the source aspect ratio at screen width: a 3000x4000 image on a 1080
				// screen gives maxHeight 1440.
				int maxHeight = (int) (maxWidth * options.outHeight * 1.0 / options.outWidth);
				Bitmap b = BitmapUtils.decodeFileScaled(mImagePath, maxWidth,
						maxHeight);

				exifinterface = new ExifInterface(mImagePath);
				Matrix m = new Matrix();
				int orientation = exifinterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				int degree = -1;

				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
				if (degree != -1) {
					m.postRotate(degree);
					b = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
							b.getHeight(), m, true);
				}
				DensityUtils.adaptDensity(this);
				// Only non-square images get a minimum scale of 0.8; a square image keeps the
				// view's default.
				if (b.getWidth() > b.getHeight()) {
					cropImageView.setMinScale(0.8f);
				} else if (b.getWidth() < b.getHeight()) {
					cropImageView.setMinScale(0.8f);
				}
				cropImageView.setImageBitmap(b);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	@Override
	protected void doDestroy() {
		super.doDestroy();
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == SAVE) {
			// 正在保存...
			if (isProcess())
				return;
			// 保存裁剪图片
			setProcess(true);
			save();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.discard: // 取消
			finish();
			break;
		case R.id.save: // 保存
			// Saving goes through the handler so that handleMessage's process check covers every
			// tap.
			baseHandler.sendEmptyMessage(SAVE);
			break;

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// isClipImage is static, so it is cleared here to keep the next crop screen from
		// inheriting it.
		ClipSquareImageView.isClipImage = false;
	}
}
