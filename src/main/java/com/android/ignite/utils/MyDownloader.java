/*
 * A Picasso downloader that keeps its own disk copy of each fetched URI, named by the MD5 of the
 * URI string, in Config.getPicassoCacheDir(). When that file is missing, it downloads through the
 * parent class into a _TEMP file and renames it into place, then answers from the cached file. A
 * static map shared by all instances records downloads in progress, so a concurrent request for
 * the same URI fails with an IOException instead of writing the same temp file.
 */
package com.android.ignite.utils;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.UrlConnectionDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class MyDownloader extends UrlConnectionDownloader {

    /**
     * Keys are the temp-file names of downloads in progress, and a non-null value is all that
     * matters. Every access is synchronized on the map itself.
     */
    private static HashMap<String, String> cache = new HashMap<String, String>();

    public MyDownloader(Context context) {
        super(context);
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        File picassoCacheDir = Config.getPicassoCacheDir();
        File cacheFile = new File(picassoCacheDir, Md5Utils.md5(uri.toString() ));
        String chache_file_name = Md5Utils.md5(uri.toString());

        String chache_temp_file_name = chache_file_name + "_TEMP";
        synchronized (cache) {
            if (cache.get(chache_temp_file_name) != null) {
                throw new IOException(uri + " is downloading...");
            }
        }
        if (!cacheFile.exists()) {
            try {
                synchronized (cache) {
                    cache.put(chache_temp_file_name, chache_temp_file_name);
                }
                Response response = super.load(uri, networkPolicy);
                // Writing under the temp name and then renaming keeps a partly written file from
                // appearing under the final name that the exists() check looks for.
                File cacheFileTemp = new File(picassoCacheDir, chache_temp_file_name);
                InputStream in = response.getInputStream();
                FileUtils.writeStreamToFile(in, cacheFileTemp);
                cacheFileTemp.renameTo(cacheFile);
            } finally {
                synchronized (cache) {
                    cache.remove(chache_temp_file_name);
                }
            }

            synchronized (cache) {
                cache.remove(chache_temp_file_name);
            }
        }

        FileInputStream in = new FileInputStream(cacheFile);

        long length = cacheFile.length();

        // The response is flagged as not loaded from cache, with the file length as its content
        // length.
        return new Response(in, false, length);
    }
}
