/*
 * Holds one profile image string with its feed id, cursor and type, and hands that string to the
 * horizontal image list as the item name. Equality and hashing both use only the image string, so
 * two instances with the same string match in sets and maps.
 */
package com.android.ignite.model.bo.profile;

import com.android.ignite.ui.view.feed.HorizontalImagesListView;

public class ProfileImage implements HorizontalImagesListView.IImage {
	private int feed_id;
	private String image;

	private int cursor;

	private int type;

	public ProfileImage(int feed_id, String image) {
		this.feed_id = feed_id;
		this.image = image;
	}

	@Override
	public boolean equals(Object arg0) {
		if (arg0 instanceof ProfileImage)
			return this.getImage().equals(
					((ProfileImage) arg0).getImage());
		// Other types fall back to identity comparison.
		return super.equals(arg0);
	}

	public int getCursor() {
		return cursor;
	}

	public int getFeed_id() {
		return feed_id;
	}

	public String getImage() {
		return image;
	}

	@Override
	public String getName() {
		return getImage();
	}

	public int getType() {
		return type;
	}

	@Override
	public int hashCode() {
		return getImage().hashCode();
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}

	public void setFeed_id(int feed_id) {
		this.feed_id = feed_id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setType(int type) {
		this.type = type;
	}
}
