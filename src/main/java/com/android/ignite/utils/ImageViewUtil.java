/*
 * Loads images into ImageViews and writes views or bitmaps out as JPEG files. The name-based
 * setter tries a drawable resource first, then a file of that name under the feed image directory,
 * and finally the default portrait drawable. The stream-based setter reads the image bounds, picks
 * a subsampling factor from the view's measured size, rereads the same buffered stream to decode,
 * and rotates by the EXIF orientation of the given file path. The Uri variant opens the stream
 * through the content resolver and hands it over. Saving a view renders it into a bitmap of its
 * current size and compresses that at quality 80.
 */
package com.android.ignite.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.android.ignite.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图像处理相关函数
 */
public class ImageViewUtil {
    public static void setImageDrawable(ImageView imageView, String image_name) {
        setImageDrawable(imageView, image_name,1);
    }

    /**
     * Each failure falls to the next source: a missing resource id throws into the file branch,
     * and any failure there, including a missing file, ends in the default portrait. inSampleSize
     * is used only by the file branch, so resources are always set unscaled.
     */
    public static void setImageDrawable(ImageView imageView, String image_name,int inSampleSize) {
        try {
            int r = string2Resource(imageView.getContext(), image_name);
            if (r == 0)
                throw new FileNotFoundException("can not found," + image_name);
            Resources res = imageView.getResources();
            Drawable d = res.getDrawable(r);
            imageView.setImageDrawable(d);
        } catch (Exception e){
            // 资源中没有时从本地图片目录加载
            try {
                // The same name used for the resource lookup serves as the file name under
                // Config.getBaseFeedImagePath().
                File file = new File(Config.getBaseFeedImagePath(), image_name);
                if (!file.exists()) {
                    throw new FileNotFoundException("can not found," + image_name);
                }
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = inSampleSize;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getCanonicalPath(),opts);
                Drawable d = new BitmapDrawable(imageView.getResources(), bitmap);
                imageView.setImageDrawable(d);
            } catch (Exception e1) {
                imageView.setImageDrawable(imageView.getResources().getDrawable(R.drawable.default_portrait));
            }
        }
    }

    /**
     * 字符串转化为资源Id
     *
     * @param image_name
     * @return
     * @throws Exception
     */
    public static int string2Resource(Context context, String image_name) throws Exception {
        // getIdentifier returns 0 when no drawable of that name exists in this package, and that
        // case is turned into an exception so callers can handle it in a single catch.
        int r = context.getResources().getIdentifier(image_name, "drawable", context.getPackageName());
        if (r == 0)
            throw new Exception("not fond resource:" + image_name);
        return r;
    }

    public static void saveImageBitmap(View v, File file) throws  Exception{
        Bitmap bitmap = loadBitmapFromView(v);
        saveImage(bitmap, file);
    }

    /**
     * The bitmap takes the view's current width and height, so the view must already be laid out.
     * Laying it out at its own bounds and then drawing paints it onto the canvas.
     */
    public static Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();

        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);

        return b;
    }

    /**
     * Writes a JPEG at the given quality, from 0 to 100, replacing any existing file.
     */
    public static void saveImage(Bitmap bitmap, File file,   int quality) throws  Exception{
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        out.flush();
        out.close();
    }

    public static void saveImage(Bitmap bitmap, File file) throws  Exception{
        saveImage(bitmap, file,   80);
    }

    /**
     * The stream is wrapped and marked so it can be read twice: once with inJustDecodeBounds to
     * learn the image size, then again for the real decode. The stream is closed in finally. Any
     * failure only prints a stack trace and leaves the view unchanged.
     */
    public static void setImageBitmap(ImageView imageView,InputStream in,String file_path){
        BufferedInputStream in1 = new BufferedInputStream(in);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            // 获取itemview的宽度和高度
            int dw = imageView.getMeasuredWidth();
            int dh = imageView.getMeasuredHeight();
           // A view that has not been laid out reports 0, and measure(0, 0) passes UNSPECIFIED
           // specs so the view reports the size it wants.
           if( dw==0 || dh==0){ // 如果界面没有绘制需要调用measure方法测量出大小
               imageView.measure(0, 0);
               dw = imageView.getMeasuredWidth();
               dh = imageView.getMeasuredHeight();
           }
            // A mark limit of Integer.MAX_VALUE lets reset() work however many bytes the bounds
            // pass reads.
            in1.mark(Integer.MAX_VALUE);
            BitmapFactory.decodeStream(in1, null, options);
            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = (int) Math.ceil((float) options.outHeight
                    / (float) dh);
            final int widthRatio = (int) Math.ceil((float) options.outWidth
                    / (float) dw);
            // Sampling applies only when both sides exceed the view, and it uses the larger ratio.
            // An 800x200 image in a 400x300 view gives a width ratio of 2 and a height ratio of 1,
            // so it decodes at full size.
            if (heightRatio > 1 && widthRatio > 1) {
                if (heightRatio > widthRatio) {
                    options.inSampleSize = heightRatio;
                } else {
                    options.inSampleSize = widthRatio;
                }
            }
            options.inJustDecodeBounds = false;

            // Orientation is read from the file path, not from the stream. Any value other than
            // the three rotations, including flips, leaves degree at 0.
            ExifInterface exifInterface = new ExifInterface(file_path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int degree =0;
            if(orientation== ExifInterface.ORIENTATION_ROTATE_90 ){
                degree =90;
            }else if(orientation== ExifInterface.ORIENTATION_ROTATE_180 ){
                degree=180;
            }else if(orientation== ExifInterface.ORIENTATION_ROTATE_270 ){
                degree=270;
            }
            // reset the inputstream
            in1.reset();
            // After the reset, this second decode starts from the first byte and uses the chosen
            // sample size.
            Bitmap bmp = BitmapFactory.decodeStream(in1, null, options);
            if(degree>0){
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                // The rotated copy replaces bmp, and the filter flag smooths the rotated pixels.
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            }
            imageView.setImageBitmap(bmp);
        }catch(Exception e){
            e.printStackTrace();

        }finally {
            if (in1 != null) {
                try {
                    in1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static void setImageBitmap(ImageView imageView,Uri imageFileUri){
        try {
             InputStream in = imageView.getContext().getContentResolver().openInputStream(imageFileUri);
             // The Uri's path is passed on as the file whose EXIF orientation is read. A failure
             // to open the stream only prints a stack trace.
             setImageBitmap(imageView,in,imageFileUri.getPath());

        }catch(Exception e){

            e.printStackTrace();

        }
    }

}
