/*
 * Click handler for an image inside a post that opens the full image screen. It passes the image
 * key, the fixed type "TYPE_FEED", and the image's width and height taken from entity.data.
 */
package com.android.ignite.adapter;

import android.content.Intent;
import android.view.View;

import com.android.ignite.model.entity.PostListResponseEntity;
import com.android.ignite.ui.activity.profile.ImageActivity;

class FeedImageClickListener implements View.OnClickListener {

    final PostDetailAdapter owner;

    final PostListResponseEntity.TextComposedEntity entity;

    FeedImageClickListener(PostDetailAdapter pOwner, PostListResponseEntity.TextComposedEntity pEntity) {
        this.owner = pOwner;
        this.entity = pEntity;
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.context, ImageActivity.class);
        // entity.data supplies all three image values, so it must be set before a click happens.
        intent.putExtra("KEY", entity.data.key);
        intent.putExtra("TYPE", "TYPE_FEED");
        intent.putExtra("WIDTH", entity.data.width);
        intent.putExtra("HEIGHT", entity.data.height);
        owner.context.startActivity(intent);
    }
}
