/*
 * Handles taps on GridViewActivity's single-choice grid: position 0 starts the camera with a new
 * output file, and any other position is kept as selectedPosition.
 */
package com.android.ignite.framework.gallery;

import android.view.View;
import android.widget.AdapterView;

import com.android.ignite.utils.MediaHelper;

import java.io.File;

class GridItemClickListener implements AdapterView.OnItemClickListener {
    final GridViewActivity activity;
    final String basePath;
    final String fileFormat;

    GridItemClickListener(GridViewActivity activity, String basePath, String fileFormat) {
        this.activity = activity;
        this.basePath = basePath;
        this.fileFormat = fileFormat;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            //pos为0代表拍照,其余响应为图片
            String currentTimeMills = "" + System.currentTimeMillis();
            // The @STAMP placeholder becomes the current millisecond time, so each capture gets a
            // new name under basePath.
            activity.outputFile = new File(basePath, fileFormat.replaceAll("@STAMP", currentTimeMills));
            MediaHelper.captureImage(activity, activity.outputFile);
        } else activity.selectedPosition = position;
    }
}
