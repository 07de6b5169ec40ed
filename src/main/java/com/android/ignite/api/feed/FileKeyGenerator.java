/*
 * Names the resumable-upload record from the upload key, a _._ separator and the reversed absolute
 * path.
 */
package com.android.ignite.api.feed;

import com.qiniu.android.storage.KeyGenerator;

import java.io.File;

final class FileKeyGenerator implements KeyGenerator {

    @Override
    public String gen(String key, File file) {
        return key
                + "_._"
                + new StringBuffer(file.getAbsolutePath()).reverse();
    }
}
