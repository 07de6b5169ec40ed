/*
 * Opens TagDetailActivity for a tag. The tag title it was built with is passed under
 * TagDetailActivity.TITLE.
 */
package com.android.ignite.adapter;

import android.content.Intent;
import android.view.View;

import com.android.ignite.ui.activity.TagDetailActivity;

class TagClickListener implements View.OnClickListener {
    final PostDetailAdapter adapter;
    final String tagTitle;

    TagClickListener(PostDetailAdapter adapter, String str) {
        this.adapter = adapter;
        this.tagTitle = str;
    }

    public void onClick(View view) {
        Intent intent = new Intent(adapter.context, TagDetailActivity.class);
        intent.putExtra(TagDetailActivity.TITLE, this.tagTitle);
        adapter.context.startActivity(intent);
    }
}
