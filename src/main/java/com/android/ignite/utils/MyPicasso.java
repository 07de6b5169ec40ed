/*
 * Wraps one shared Picasso instance, built with an LRU memory cache and RGB_565 default bitmaps,
 * and forwards load and cancel calls to it. getInstance creates the wrapper once under the class
 * lock, and the constructor builds Picasso only while the static field is null, so the first
 * context passed in is the one used. getCache exposes the memory cache and returns null until the
 * first with or getInstance call.
 */
package com.android.ignite.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class MyPicasso {
    private static MyPicasso myPicasso = null;
    private static Picasso picasso = null;
    private static LruCache cache;

    public static MyPicasso with(Context ctx){
        return getInstance(ctx);
    }

    public static LruCache getCache() {
        return cache;
    }

    public RequestCreator load(String path){
        return picasso.load(path);
    }

    public RequestCreator load(Uri uri){
        return picasso.load(uri);
    }

    public RequestCreator load(File file){
        return picasso.load(file);
    }

    public RequestCreator load(int resourceId){
        return picasso.load(resourceId);
    }

    public void cancelRequest(ImageView view){
        picasso.cancelRequest(view);
    }

    private MyPicasso(Context context){
        // picasso配置
        if(picasso == null) {
            Picasso.Builder builder = new Picasso.Builder(context);
            cache = new LruCache(context);
            builder.memoryCache(cache);
            builder.defaultBitmapConfig(Bitmap.Config.RGB_565);

            picasso = builder.build();
        }
    }

    public static synchronized MyPicasso getInstance(Context context) {
        if (myPicasso == null) {
            myPicasso = new MyPicasso(context);
        }
        return myPicasso;
    }

    /**
     * Returns the MD5 of the URL followed by the suffix .1.
     */
    public static String getCacheName(String url) {
        String file_name = Md5Utils.md5(url);
        return file_name + ".1";
    }
}
