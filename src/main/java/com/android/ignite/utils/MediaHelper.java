/*
 * Starts the camera to save a photo into a given file and registers a finished JPEG with the media
 * store. A caller first passes an output file to captureImage, waits for onActivityResult with
 * REQUEST_CAPTURE_IMAGE, and can then hand the written path to insertImageToGallery.
 */
package com.android.ignite.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Camera capture and the system gallery.
 */
public class MediaHelper {

    /**
     * Request code under which the camera result comes back to the activity.
     */
    public static final int REQUEST_CAPTURE_IMAGE = 100;

    /**
     * Starts the camera app to take a photo into the given file; the result arrives in
     * onActivityResult with request code 100.
     */
    public static void captureImage(Activity activity, File output) {
        File parent = output.getParentFile();
        // The camera app writes to the EXTRA_OUTPUT location, so its directory must exist before
        // the intent is sent.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        activity.startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
    }

    /**
     * Adds a saved JPEG to the media store so it shows in the gallery. A dateTaken of 0 means now.
     */
    public static Uri insertImageToGallery(Context context, String path, long dateTaken, int orientation) {
        File file = new File(path);
        long time = dateTaken > 0 ? dateTaken : System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, time);
        // DATE_TAKEN is in milliseconds and DATE_ADDED in seconds, hence the division:
        // 1450000000000 becomes 1450000000.
        values.put(MediaStore.Images.Media.DATE_ADDED, time / 1000);
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // file.length() is read at this point, so the image must be fully written before this call
        // or the stored size falls short.
        values.put(MediaStore.Images.Media.SIZE, file.length());
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Besides the direct insert, asks the media scanner to scan the file by its file URI.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return uri;
    }
}
