/*
 * Opens ImageActivity full screen for a tapped feed image. The intent carries the image key, a
 * "TYPE_FEED" type, and the stored width and height.
 */
package com.android.ignite.adapter;

import android.content.Intent;
import android.view.View;

import com.android.ignite.model.entity.PostListResponseEntity;
import com.android.ignite.ui.activity.profile.ImageActivity;

class PostImageClickListener implements View.OnClickListener {
    final PostDetailAdapter adapter;
    final PostListResponseEntity.ImageEntity image;

    PostImageClickListener(PostDetailAdapter adapter, PostListResponseEntity.ImageEntity imageEntity) {
        this.adapter = adapter;
        this.image = imageEntity;
    }

    public void onClick(View view) {
        Intent intent = new Intent(adapter.context, ImageActivity.class);
        intent.putExtra("KEY", this.image.key);
        // The type tells ImageActivity which kind of image the key belongs to.
        intent.putExtra("TYPE", "TYPE_FEED");
        intent.putExtra("WIDTH", this.image.width);
        intent.putExtra("HEIGHT", this.image.height);
        adapter.context.startActivity(intent);
    }
}
