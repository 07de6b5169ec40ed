/*
 * Decodes images in two passes: the bounds first, then the pixels at the power-of-two sample size
 * that sampleSize picks. fit then scales the result down exactly into the requested box.
 * scaleImageToFile uses this path to write a size-limited copy of a picture. toRoundBitmap makes a
 * circular crop, and recycleView walks a view tree, dropping drawable callbacks and children.
 */
package com.android.ignite.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Bitmap decoding at a bounded size, round avatars, and freeing a screen's drawables.
 */
public class BitmapUtils {

    /**
     * Crops the centre square of the bitmap into a circle on a transparent background.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);
        // These offsets centre the square. For example, a 300 by 200 bitmap gives size 200, left
        // 50 and top 0.
        int left = (width - size) / 2;
        int top = (height - size) / 2;

        // ARGB_8888 keeps an alpha channel, which the transparent corners outside the circle need.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle was painted. The mode is set
        // after the circle is drawn, so the circle itself is drawn normally and then acts as the
        // mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * Detaches the drawables of the view and all its children and empties the view groups, so a
     * closed screen's bitmaps can be collected.
     */
    public static void recycleView(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            // Clearing the callback drops the drawable's reference back to this view.
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited before the group is emptied; after removeAllViews the loop
            // would find none.
            for (int i = 0; i < group.getChildCount(); i++) {
                recycleView(group.getChildAt(i));
            }
            // AdapterView throws on removeAllViews, so its children are only visited and left in
            // place.
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }

    /**
     * Decodes the image file no larger than maxWidth x maxHeight, keeping its aspect ratio.
     * Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeFileScaled(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this set, the first decode fills only outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // For a file that cannot be decoded, outWidth stays -1 and sample stays 1. The second
        // decode then returns null, which fit passes through unchanged.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return fit(BitmapFactory.decodeFile(path, options), maxWidth, maxHeight);
    }

    /**
     * As decodeFileScaled, for an image read from the stream. The stream is read to its end but
     * not closed.
     */
    public static Bitmap decodeStreamScaled(InputStream in, int maxWidth, int maxHeight) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The whole stream is buffered in memory because the two decode passes need to read the
        // same bytes twice.
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        byte[] data = buffer.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return fit(BitmapFactory.decodeByteArray(data, 0, data.length, options), maxWidth, maxHeight);
    }

    /**
     * Writes a JPEG copy of the image, its longer side at most Config.getImageDimension(), to a
     * new file in the feed image directory. The map holds "new_file" (the path), "targetWidth" and
     * "targetHeight".
     */
    public static HashMap<String, Object> scaleImageToFile(String path) throws Exception {
        // The same limit is used for both sides, so the longer side ends at most max and the
        // aspect ratio is kept.
        int max = Config.getImageDimension();
        Bitmap bitmap = decodeFileScaled(path, max, max);
        if (bitmap == null) {
            throw new IOException("can not decode " + path);
        }
        String newFile = FileUtils.generateImagePath(path);
        File file = new File(newFile);
        // Missing parent directories are created before the save; mkdirs' result is not checked.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        ImageViewUtil.saveImage(bitmap, file);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("new_file", newFile);
        // The sizes stored are those of the decoded bitmap that was saved, not those of the source
        // file.
        map.put("targetWidth", bitmap.getWidth());
        map.put("targetHeight", bitmap.getHeight());
        return map;
    }

    /**
     * The largest power of 2 that keeps the decoded image at least as large as the bounds, so
     * fit only ever scales down a little.
     */
    private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        // A non-positive bound means no limit, so the image is decoded at full size.
        if (maxWidth <= 0 || maxHeight <= 0) {
            return sample;
        }
        // For example, 4000 by 3000 into 1000 by 1000: at sample 1, 2000 and 1500 both reach 1000,
        // so sample becomes 2. At sample 2, 3000/4 = 750 falls short, so the loop stops. The
        // decode gives 2000 by 1500, and fit then scales that to 1000 by 750.
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight) {
        // A null bitmap or a non-positive bound is returned unchanged.
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        // The smaller ratio keeps the aspect ratio, so 2000 by 1500 in 1000 by 1000 uses 0.5.
        float scale = Math.min(maxWidth / (float) width, maxHeight / (float) height);
        // The floor of 1 keeps a very thin image from rounding to zero width or height, which
        // createScaledBitmap rejects.
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        // createScaledBitmap may return the same instance, so the source is recycled only when a
        // new bitmap was made. After that, the caller's original bitmap must not be used.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
