/*
 * Holds the data for sharing a webpage: type 3 sends it to WeixinShare's webpage path, with
 * getLocation returning the link.
 */
package com.android.ignite.share;

import android.graphics.Bitmap;

/**
 * Weixin分享网页数据Model，
 *
 */
public class WebpageShareContent extends ShareContent {
	private String title;

	private String description;

	private Bitmap thumbnail;

    private	String thumbUrl;
	private String url;
    private String transaction;

	/**
	 * 创建分享网页的数据
	 * 
	 * @param title
	 *            分享内容标题
	 * @param description
	 *            分享内容描述
	 * @param url
	 *            分享内容链接
	 * @param thumbnail
	 *            缩略图
	 */
	public WebpageShareContent(String title, String description, String url,
			Bitmap thumbnail) {
		super();
		this.title = title;
		this.description = description;
		this.url = url;
		this.thumbnail = thumbnail;
	}

	/**
	 * Sets thumbUrl instead of a bitmap; WeixinShare prefers a non-empty thumbUrl over the bitmap,
	 * loading a digits-only value as a resource id and anything else as a URL.
	 */
	public WebpageShareContent(String title, String description, String url,
							   String thumbUrl) {
		super();
		this.title = title;
		this.description = description;
		this.url = url;
		this.thumbUrl = thumbUrl;
	}
	
	@Override
	protected int getType() {
		return 3;
	}

	@Override
	protected Bitmap getThumbnail() {
		return thumbnail;
	}

    @Override
    protected String getThumbUrl() {
        return thumbUrl;
    }

    @Override
	protected String getTitle() {
		return title;
	}

	@Override
	protected String getDescription() {
		return description;
	}

	@Override
	protected String getLocation() {
		return url;
	}

    /**
     * The transaction stays null unless set here, and WeixinShare passes it unchanged as the
     * request's transaction.
     */
    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    @Override
    public String getTransaction() {
        return transaction;
    }
}
