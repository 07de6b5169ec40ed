/*
 * Abstract share payload that WeixinShare reads: getType selects the text, image or webpage path,
 * while thumbnail URL and transaction default to null unless a subclass overrides them.
 */
package com.android.ignite.share;

import android.graphics.Bitmap;

public abstract class ShareContent {
    // 1: 文本, 2: 图片, 3: 网页
    protected abstract int getType();

    protected abstract Bitmap getThumbnail();

    protected String getThumbUrl() {
        return null;
    }

    protected abstract String getTitle();

    protected abstract String getDescription();

    // 获取图片路径或链接地址
    protected abstract String getLocation();

    /**
     * 唯一的标识
     *
     * @return 用于标识一个请求的唯一性
     */
    protected String getTransaction() {
        return null;
    }
}
