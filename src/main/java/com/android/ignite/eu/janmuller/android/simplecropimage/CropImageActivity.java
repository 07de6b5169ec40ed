/*
 * Lets the user pick a square region of an image file, writes the result to a save path and
 * returns that path to the caller. doCreate reads the source path and an optional save path from
 * the intent extras, shows a screen-width downsampled copy in the crop view, and keeps the file's
 * EXIF data. Tapping save posts SAVE through baseHandler, and handleMessage skips the save when
 * isProcess reports one under way. save either crops a re-decoded, rotation-corrected copy of the
 * file or copies the file unchanged when the frame covers the whole image.
 */
package com.android.ignite.eu.janmuller.android.simplecropimage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.ignite.R;
import com.android.ignite.edmodo.cropper.CropImageView;
import com.android.ignite.edmodo.cropper.Dimension;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.util.BitmapUtil;
import com.android.ignite.framework.util.FileUtil;
import com.android.ignite.framework.util.ImageViewUtil;
import com.android.ignite.util.Config;

import java.io.File;
import java.io.FileInputStream;

/**
 *  功能描述：图片裁切
 */
@SuppressLint("NewApi")
public class CropImageActivity extends BaseActivity {

    /**
     * Message code that handleMessage maps to a save; save clicks go through baseHandler to reach
     * it.
     */
    public final static int SAVE = 11;

    private CropImageView cropImageView;

    private String mImagePath;

    private String mImageSavePath;

    /**
     * Stays null until save decodes it; if it is still null at that point, the source file is
     * copied instead of cropped.
     */
    private Bitmap sourceBitmap, croppedImage;
    // Bitmap原始宽高
    private int sourceBitmapWidth, sourceBitmapHeight;

    /** 图片路径 */
    public final static String IMAGE_PATH = "image-path";
    /** 图片保存路径 */
    public final static String IMAGE_SAVE_PATH = "image_save_path";

    /** 额外的信息 */
    public static final String EXTRA = "EXTRA";

    /**
     * Read in doCreate and reused when save re-decodes the image, so rotation is corrected from
     * the original file's tags.
     */
    private ExifInterface exifinterface;

    @Override
    public void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cropimage);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        mImagePath = extras.getString(IMAGE_PATH);

        mImageSavePath = extras.getString(IMAGE_SAVE_PATH);
        // An empty or missing save path falls back to one derived from the source path.
        if (TextUtils.isEmpty(mImageSavePath)) {
            // 未指定保存路径时由原文件路径得出
            mImageSavePath = FileUtil.getFile(mImagePath);
        }

        findViewById(R.id.discard).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setAspectRatio(100, 100);
        cropImageView.setGuidelines(1);

        try {
            // 获取Bitmap 宽高比
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // 获取图片
            BitmapFactory.decodeStream(new FileInputStream(mImagePath), null, opts);

            // 裁切框尺寸
            int reqWidth = Config.getScreenWidth();
            // Keeps the image's aspect at screen width: a 4000 by 3000 image on a 1080-wide screen
            // gives decodeHeight 810.
            int decodeHeight = (int) (reqWidth * opts.outHeight / (opts.outWidth * 1.0));

            // 显示小图（用于裁切）
            Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromResource(mImagePath, reqWidth, decodeHeight);
            exifinterface = new ExifInterface(mImagePath);
            cropImageView.setImageBitmap(bitmap, exifinterface, mImagePath);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void doDestroy() {
        super.doDestroy();
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SAVE:
                /** 保存图片 */
                if (!isProcess()) {
                    // Marks a save in progress before starting; save clears the mark only on
                    // failure, because success finishes the activity.
                    setProcess(true);
                    save();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {

        super.onClick(view);

        switch (view.getId()) {
            case R.id.discard:
                /** 返回 */
                finish();
                break;

            case R.id.save:
                /** 保存图片 */
                baseHandler.sendEmptyMessage(SAVE);
                break;
        }
    }

    private void save() {
        try {
            Dimension dimension = new Dimension();
            // The crop view fills dimension with the frame's position and size, which the code
            // below treats as fractions of the image.
            croppedImage = cropImageView.getCroppedImage(dimension);

            // 如果打开的是大图，则需要获取了Bitmap大概宽高比
            if (sourceBitmap == null) {
                // A frame narrower or shorter than the whole image needs a real crop, so a
                // downsized copy is decoded; otherwise initSourceBitmap(false) leaves sourceBitmap
                // null and the file is copied.
                if (dimension.getCrop_height() < 1.0f || dimension.getCrop_width() < 1.0f) {
                    initSourceBitmap(true);
                } else {
                    initSourceBitmap(false);
                }
            }

            // 通过sourceBitmap重新获取croppedImage
            if (sourceBitmap != null) {
                // 裁切框在大图中的位置（根据比列裁切）
                int x = (int) (dimension.getX() * sourceBitmapWidth);
                // Negative offsets become zero, and size fractions above one become one.
                if (x < 0)
                    x = 0;
                int y = (int) (dimension.getY() * sourceBitmapHeight);
                if (y < 0)
                    y = 0;
                float sWidth = dimension.getCrop_width();
                if (sWidth > 1.0f)
                    sWidth = 1.0f;
                float sHeight = dimension.getCrop_height();
                if (sHeight > 1.0f)
                    sHeight = 1.0f;
                // For example, a 1000 by 750 source with x 0.25, y 0.1 and width and height 0.5
                // crops 500 by 375 pixels at (250, 75).
                int width = (int) (sourceBitmapWidth * sWidth);
                int height = (int) (sourceBitmapHeight * sHeight);

                // 从大图中裁剪出来
                croppedImage = Bitmap.createBitmap(sourceBitmap,
                        x,
                        y,
                        width,
                        height);

                // 保存裁切后的图片
                ImageViewUtil.saveImage(croppedImage, new File(mImageSavePath));

            } else { // 直接复制文件
                FileUtil.copyFile(mImagePath, mImageSavePath);
            }

            Intent intent = new Intent();

            // The caller receives the save path under IMAGE_PATH, plus its own EXTRA value echoed
            // back.
            intent.putExtra(IMAGE_PATH, mImageSavePath);

            intent.putExtra(EXTRA, getIntent().getStringExtra(EXTRA));

            setResult(RESULT_OK, intent);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
            setProcess(false);
            Toast.makeText(context, R.string.save_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 如果打开的是大图，则需要获取了Bitmap大概宽高比
     *
     * @param isCompress 是否压缩后再裁切
     */
    private void initSourceBitmap(boolean isCompress) throws OutOfMemoryError {

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The bounds-only decode returns no bitmap, so sourceBitmap is null here and only the
            // original size is recorded.
            opts.inJustDecodeBounds = true;
            sourceBitmap = BitmapFactory.decodeStream(new FileInputStream(mImagePath), null, opts);
            sourceBitmapWidth = opts.outWidth;
            sourceBitmapHeight = opts.outHeight;
            int reqWidth = Config.getImageDimension();

            // 是否压缩 压缩后裁切，否则直接裁切
            if (isCompress) {
                // reqHeight keeps the aspect: 4000 by 3000 with reqWidth 1000 gives 750.
                int reqHeight = (int) (sourceBitmapHeight * reqWidth * 1.0 / sourceBitmapWidth);
                opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // 生成的小图
                sourceBitmap = BitmapUtil.decodeSampledBitmapFromResourceMemOpt(new FileInputStream(mImagePath),
                        reqWidth,
                        reqHeight);
                sourceBitmapWidth = sourceBitmap.getWidth();
                sourceBitmapHeight = sourceBitmap.getHeight();
            } else {
                // Without compression no crop is needed, so save copies the file.
                sourceBitmap = null;
            }

            if (sourceBitmap != null) {
                // 根据exif纠正旋转方向
                sourceBitmap = getRotateBitmap(sourceBitmap, exifinterface);
                // Size is read again after rotation, since 90 and 270 degrees swap width and
                // height and the crop fractions apply to the rotated image.
                sourceBitmapWidth = sourceBitmap.getWidth();
                sourceBitmapHeight = sourceBitmap.getHeight();
            }
        } catch (Exception e) {
            // Exceptions are only printed and sourceBitmap keeps its last value, so save falls
            // back to copying when it is null. An OutOfMemoryError is not an Exception and passes
            // through both this catch and the one in save.
            e.printStackTrace();
        }

    }

    /**
     * 纠正旋转方向后返回的Bitmap
     *
     * @param bm
     * @param exif
     *            根据exif 信息准确纠正bitmap旋转方向
     * @return
     */
    private Bitmap getRotateBitmap(Bitmap bm, ExifInterface exif) {
        if (bm == null)
            return null;
        Bitmap bitmap = bm;
        if (exif != null) {
            Matrix m = new Matrix();
            int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int degree = -1;
            switch (tag) {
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
            // Any other tag, including normal and the mirrored variants, returns the bitmap
            // unrotated.
            if (degree == -1)
                return bitmap;
            m.postRotate(degree);
            bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        }
        return bitmap;
    }

}
