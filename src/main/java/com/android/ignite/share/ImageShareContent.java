/*
 * Carries a local image file for sharing: type 2 routes it to WeixinShare's image path,
 * getLocation returns the file path, and it supplies no thumbnail bitmap. The one-argument
 * constructor sets title and description to empty strings.
 */
package com.android.ignite.share;

import android.graphics.Bitmap;

public class ImageShareContent extends ShareContent {
	private String title;

	private String description;

	private String imagePath;

	/**
	 * 分享图片数据
	 */
	public ImageShareContent(String title, String description, String imagePath) {
		super();
		this.title = title;
		this.description = description;
		this.imagePath = imagePath;
	}

	public ImageShareContent(String imagePath) {
		super();
		
		this.title = "";
		this.description = "";
		this.imagePath = imagePath;
	}

	@Override
	protected int getType() {
		return 2;
	}

	@Override
	protected Bitmap getThumbnail() {
        return null;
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
		return imagePath;
	}
}
