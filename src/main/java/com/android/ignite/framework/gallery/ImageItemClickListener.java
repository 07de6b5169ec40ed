/*
 * Handles grid taps in GalleryActivity according to cameraMode. In camera mode only position 0
 * acts, creating a time-stamped output file under basePath and starting the camera. Otherwise the
 * tapped image's path is opened in ImageActivity as a local file.
 */
package com.android.ignite.framework.gallery;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.ignite.ui.activity.profile.ImageActivity;
import com.android.ignite.utils.MediaHelper;

import java.io.File;

class ImageItemClickListener implements AdapterView.OnItemClickListener {
    final GalleryActivity activity;
    final String basePath;
    final String fileFormat;

    ImageItemClickListener(GalleryActivity activity, String basePath, String fileFormat) {
        this.activity = activity;
        this.basePath = basePath;
        this.fileFormat = fileFormat;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.cameraMode) {
            //拍照模式
            if (position == 0) {
                //pos为0代表拍照,其余响应为图片
                String currentTimeMills = "" + System.currentTimeMillis();
                // Stored on the activity so onActivityResult can return its path once the camera
                // finishes.
                activity.outputFile = new File(basePath, fileFormat.replaceAll("@STAMP", currentTimeMills));
                MediaHelper.captureImage(activity, activity.outputFile);
            }
        } else {
            //图片浏览模式
            Intent pick = new Intent(activity.getBaseContext(), ImageActivity.class);
            //传递图片路径及类型
            pick.putExtra("KEY", activity.imageAdapter.getPath(position));
            pick.putExtra("TYPE", "TYPE_LOCAL_FILE");
            activity.startActivity(pick);
        }
    }
}
