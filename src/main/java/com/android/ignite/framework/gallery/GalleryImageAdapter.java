/*
 * Grid adapter that draws each image thumbnail with a select badge showing whether its path is in
 * the activity's selectedItems. Each select area carries its position in a tag and a
 * SelectClickListener that toggles the selection. Thumbnails load from the file path, fitted and
 * center-cropped, with a placeholder color shown while loading or on error.
 */
package com.android.ignite.framework.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.ignite.R;
import com.android.ignite.utils.MyPicasso;
import com.android.ignite.utils.ViewFinder;

import java.io.File;

class GalleryImageAdapter extends ImageAdapter {
    final GalleryActivity activity;

    GalleryImageAdapter(GalleryActivity activity, Context context, boolean cameraMode) {
        super(context, cameraMode);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the tag, listener and badge below are reset for every position,
        // not only when a row is inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent
                    .getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.clan_image_view, parent, false);
        }
        ImageView image = (ImageView) ViewFinder.findViewCached(convertView, R.id.image);
        ImageView isSelected = (ImageView) ViewFinder.findViewCached(convertView, R.id.select_icon);
        View selectView = ViewFinder.findViewCached(convertView, R.id.select_layout);
        selectView.setTag(R.id.position, position);
        selectView.setOnClickListener(new SelectClickListener(this));
        // A missing entry counts as unselected; selected paths are stored as true.
        Boolean selectState = activity.selectedItems.get(activity.imageAdapter.getPath(position));
        if (selectState == null || !selectState) {
            isSelected.setBackgroundResource(R.drawable.clan_image_normal);
        } else {
            isSelected.setBackgroundResource(R.drawable.clan_image_selected);
        }
        String path = getPath(position);
        MyPicasso.getInstance(activity.baseAct)
                .load(new File(path))
                .centerCrop()
                .fit()
                .placeholder(R.color.place_img_color)
                .error(R.color.place_img_color)
                .tag(activity.baseAct)
                .into(image);
        return convertView;
    }
}
