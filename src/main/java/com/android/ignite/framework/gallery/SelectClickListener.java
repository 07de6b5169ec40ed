/*
 * Toggles one grid image in the activity's selectedItems when its select area is tapped, updates
 * that badge in place, and then refreshes the done count. The position comes from the
 * R.id.position tag that GalleryImageAdapter sets.
 */
package com.android.ignite.framework.gallery;

import android.view.View;

import com.android.ignite.R;

class SelectClickListener implements View.OnClickListener {
    final GalleryImageAdapter adapter;

    SelectClickListener(GalleryImageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v){
        int position = (Integer) v.getTag(R.id.position);
        Boolean selectState = adapter.activity.selectedItems.get(adapter.activity.imageAdapter.getPath(position));
        View selecttion = v.findViewById(R.id.select_icon);
        if ( selectState == null) {
            // Example: with maxSelect 9 and 9 paths already selected, a tenth tap only shows the
            // max_select_photos toast and returns before the count update.
            if (adapter.activity.selectedItems.size() >= adapter.activity.maxSelect) {
                //判断已经选择多少图片,如果达到设置值,则提示并返回
                String tip = adapter.activity.getString(R.string.max_select_photos, adapter.activity.maxSelect);
                adapter.activity.showToast(tip);
                return;

            } else {
                //添加图片至选中集合
                adapter.activity.selectedItems.put(adapter.activity.imageAdapter.getPath(position), true);
                //选中图片设置为选中状态
                selecttion.setBackgroundResource(R.drawable.clan_image_selected);
            }
        } else {
            //已经选中状态改为未选中
            selecttion.setBackgroundResource(R.drawable.clan_image_normal);
            //移除相应的位置
            adapter.activity.selectedItems.remove(adapter.activity.imageAdapter.getPath(position));
        }
        adapter.activity.updateSelectCount();
    }
}
