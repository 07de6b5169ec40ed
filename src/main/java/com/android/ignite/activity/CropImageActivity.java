/*
 * Lets the user pick a crop region of an image file and writes the result to a save path. doCreate
 * decodes a screen-width preview, rotates it to match the file's EXIF orientation and shows it in
 * the crop view. The save button posts SAVE to the base handler, and handleMessage runs save once
 * while the process flag is set. save reads the region as fractions of the preview and decodes a
 * rotated copy of the original through initSourceBitmap. It cuts the same fractions out of that
 * copy, or copies the file when the region spans the whole image, then returns the save path as
 * the activity result.
 */
package com.android.ignite.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.android.ignite.customView.clip.ClipSquareImageView;
import com.android.ignite.customView.clip.Dimension;
import com.android.ignite.framework.base.BaseActivity;
import com.android.ignite.framework.util.BitmapUtil;
import com.android.ignite.framework.util.FileUtil;
import com.android.ignite.framework.util.ImageViewUtil;
import com.android.ignite.util.Config;

import java.io.File;
import java.io.FileInputStream;

/**
 * CropImageActivity.<br>
 * 自定义裁剪头像界面
 *
 */
@SuppressLint("NewApi")
public class CropImageActivity extends BaseActivity
{
    /**
     * Intent key for the source image path on input, and also for the saved file path in the
     * result intent.
     */
    public static final String IMAGE_PATH = "image-path";
    public static final String IMAGE_SAVE_PATH = "image_save_path";

    /**
     * Caller string that is handed back as received in the result intent.
     */
    public static final String EXTRA = "EXTRA";

    /**
     * Handler message code that triggers save.
     */
    public static final int SAVE = 11;

    // 裁剪框
    private ClipSquareImageView cropImageView;

    private String mImagePath; // 原始图片地址

    private String mImageSavePath; // 图片保存地址

    /**
     * Decoded lazily on the first save, rotated and scaled to the configured dimension; stays null
     * when the region spans the whole image, in which case save copies the file instead.
     */
    private Bitmap sourceBitmap; // 被裁剪处理后的原图

    private int sourceBitmapHeight; // 原图高度

    private int sourceBitmapWidth; // 原图宽度

    private Bitmap croppedImage; // 裁剪后保存的剪下的部分

    // 原图的Exif信息，用于处理旋转
    private ExifInterface exifinterface;

    @Override
    public void doCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_cropimage);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras there are no paths to work with, so the screen closes before any view is
        // set up.
        if (bundle == null)
        {
            finish();
            return;
        }

        mImagePath = bundle.getString(IMAGE_PATH);
        mImageSavePath = bundle.getString(IMAGE_SAVE_PATH);
        if (TextUtils.isEmpty(mImageSavePath))
        {
            // When no save path is given, one is derived from the source path by FileUtil.getFile.
            mImageSavePath = FileUtil.getFile(mImagePath);
        }

        findViewById(R.id.discard).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

        cropImageView = (ClipSquareImageView) findViewById(R.id.CropImageView);

        try
        {
            // 先计算预览的图片
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the size, so no pixel memory is allocated for this pass.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(mImagePath), null, options);
            int mImageWidth = Config.getScreenWidth();
            // Preview height keeps the aspect ratio at screen width: a 3000x4000 file on a
            // 1080-wide screen gives 4000*1080/3000.0 = 1440.
            int mImageHeight = (int) (options.outHeight*mImageWidth/(options.outWidth*1.0));
            
            // 按预览尺寸解码原图
            Bitmap mBitmapTemp = BitmapUtil.decodeSampledBitmapFromResource(mImagePath, mImageWidth, mImageHeight);

            exifinterface = new ExifInterface(mImagePath);
            Matrix m = new Matrix();
            int degree = -1;
            // Only the three rotation tags are mapped; normal or missing orientation leaves degree
            // at -1 and the bitmap as decoded. getRotateBitmap uses the same mapping, so the
            // preview and the saved source share one orientation.
            int orientation = exifinterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation)
            {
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
            // 根据旋转角度，生成旋转矩阵
            if (degree != -1)
            {
                m.postRotate(degree);
                mBitmapTemp = Bitmap.createBitmap(mBitmapTemp, 0, 0, mBitmapTemp.getWidth(), mBitmapTemp.getHeight(), m, true);
            }
            cropImageView.setImageBitmap(mBitmapTemp);
            
            
            
        } catch (Exception e)
        {
            // A failure here leaves the crop view without an image while the screen stays open.
            e.printStackTrace();
        }
    }

    @Override
    protected void doDestroy()
    {
        super.doDestroy();
    }

    @Override
    protected void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        switch (msg.what)
        {
            case SAVE:
                // The flag drops repeated SAVE messages while a save runs; it is cleared only on
                // failure, because success finishes the activity.
                if (!isProcess())
                {
                    setProcess(true);
                    save();
                }
                break;
        }
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.discard)
        {
            finish();
        } else if (id == R.id.save)
        {
            // Saving goes through the handler so that the process-flag check in handleMessage
            // applies.
            baseHandler.sendEmptyMessage(SAVE);
        }
    }

    private void save()
    {
        try
        {
            // 计算保存的图片
            Dimension dimension = new Dimension();
            // The crop view fills dimension with the region's left, top, width and height as
            // fractions of the displayed image.
            croppedImage = cropImageView.getCroppedImage(dimension);
            // After a failed save, a source that was already decoded is reused on retry.
            if (sourceBitmap == null)
            {
                // A source is decoded only when the region is narrower or shorter than the whole
                // image; a full-size region keeps sourceBitmap null.
                initSourceBitmap(dimension.getCrop_height() < 1 || dimension.getCrop_width() < 1);
            }
            if (sourceBitmap != null)
            {
                // 左上角坐标
                int x = (int)(dimension.getX() * sourceBitmapWidth);
                // Negative offsets are clamped to 0, and width and height fractions above 1 are
                // clamped to 1 below.
                if(x < 0 ){
                	x = 0; 
                }  
                
                int y = (int)(dimension.getY() * sourceBitmapHeight); 
                if(y < 0 ){
                	y = 0; 
                }  
                
                // 裁剪框占原图宽高的比例
                float croppedImageWidth = dimension.getCrop_width(); 
                if(croppedImageWidth > 1 ){
                	croppedImageWidth = 1; 
                } 
                float croppedImageHeight = dimension.getCrop_height();
                if(croppedImageHeight > 1 ){
                	croppedImageHeight = 1; 
                } 
                
                // 裁剪框宽高
                int width = (int)(sourceBitmapWidth*croppedImageWidth) ; 
                int height = (int)(sourceBitmapHeight*croppedImageHeight);
                
                // 把原图的裁剪框剪出来
                croppedImage = Bitmap.createBitmap(sourceBitmap, x, y, width, height);

                // 保存成文件
                ImageViewUtil.saveImage(croppedImage, new File(mImageSavePath));
            } else
            {
                // Whole-image region: the original file is copied to the save path instead of
                // being re-encoded.
                FileUtil.copyFile(mImagePath, mImageSavePath);
            }
            Intent intent = new Intent();
            intent.putExtra(CropImageActivity.IMAGE_PATH, mImageSavePath);
            intent.putExtra(CropImageActivity.EXTRA, getIntent().getStringExtra(CropImageActivity.EXTRA));
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e)
        {// 失败则恢复状态并提示
            // On any failure the flag is cleared so the user can press save again.
            e.printStackTrace();
            setProcess(false);
            Toast.makeText(context, R.string.save_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param isCrop
     *            是否裁剪原图
     * @throws OutOfMemoryError
     */
    private void initSourceBitmap(boolean isCrop) throws OutOfMemoryError
    {
        try
        {
            // 处理原图
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
            // returns null, so sourceBitmap is null at this point.
            sourceBitmap = BitmapFactory.decodeStream(new FileInputStream(mImagePath), null, options);
            sourceBitmapWidth = options.outWidth;
            sourceBitmapHeight = options.outHeight;
            int maxOne = Config.getImageDimension();
            if (isCrop)
            { // 剪裁原图
                int mImageWidth = maxOne;
                // Target height keeps the aspect ratio at the configured width; for example,
                // 4000x3000 with a width of 1000 gives 750.
                int mImageHeight = (int) (mImageWidth*sourceBitmapHeight*1.0/sourceBitmapWidth);
                
                options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                sourceBitmap = BitmapUtil.decodeSampledBitmapFromResourceMemOpt(new FileInputStream(mImagePath), mImageWidth, mImageHeight);
                // Sizes are read back from the decoded bitmap, because the crop arithmetic in save
                // works on the pixels actually held.
                sourceBitmapWidth = sourceBitmap.getWidth();
                sourceBitmapHeight = sourceBitmap.getHeight();
            } else
            {
                sourceBitmap = null;
            }
            if (sourceBitmap != null)
            {
                // A 90 or 270 degree rotation swaps width and height, so both are read again
                // afterwards.
                sourceBitmap = getRotateBitmap(sourceBitmap, exifinterface);
                sourceBitmapWidth = sourceBitmap.getWidth();
                sourceBitmapHeight = sourceBitmap.getHeight();
            }
        } catch (Exception e)
        {
            // An exception is swallowed here; if sourceBitmap is still null, save falls through to
            // copying the file.
            e.printStackTrace();
        }
    }

    /**
     * 处理图片旋转
     */
    private Bitmap getRotateBitmap(Bitmap b, ExifInterface mExif)
    {
        // A null bitmap stays null, and a missing EXIF reader returns the input unrotated.
        if (b == null)
            return null;
        if (mExif == null)
            return b;
        Matrix m = new Matrix();
        int degree = -1;
        int orientation = mExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        // 获取旋转角度
        switch (orientation)
        {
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

        // 根据旋转角度，生成旋转矩阵
        if (degree != -1)
        {
            m.postRotate(degree);
            b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        }
        return b;
    }
}
