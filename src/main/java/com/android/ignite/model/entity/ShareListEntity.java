/*
 * Plain share-option item with an id, an image int and a label; two items are equal when their ids
 * match, and anything else falls back to identity.
 */
package com.android.ignite.model.entity;

public class ShareListEntity {
	public int id;
	public int image;
	public String text;

	public ShareListEntity() {

	}

	public ShareListEntity(int id, int image, String text) {
		this.id = id;
		this.image = image;
		this.text = text;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ShareListEntity) {
			return id == ((ShareListEntity) obj).id;
		}
		return super.equals(obj);
	}
}
