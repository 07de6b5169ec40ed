/*
 * Applies a folder picked in the group popup: closes the popup, sets the title and swaps the
 * grid's items for that group's paths.
 */
package com.android.ignite.framework.gallery;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.android.ignite.R;

class GroupItemClickListener implements AdapterView.OnItemClickListener {
    final GalleryActivity activity;

    GroupItemClickListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //关闭相册选择弹窗
        activity.groupPopup.dismiss();
        GalleryActivity.PhotoGroup
                group = (GalleryActivity.PhotoGroup) view.getTag(R.id.data);
        String name = group.name;
        if(TextUtils.isEmpty(name))
            activity.titleView.setText("相机胶卷");
        else
            activity.titleView.setText(name);
        activity.imageAdapter.replaceItems(group.paths);
    }
}
