package com.android.ignite.adapter;

import android.view.View;

import com.android.ignite.ui.customView.VideoPlayTextureView;

/**
 * Toggles the video controller when the video area is tapped.
 */
class ControllerToggleListener implements View.OnClickListener {
    final PostDetailAdapter adapter;
    final View controlView;
    final VideoPlayTextureView videoView;

    ControllerToggleListener(PostDetailAdapter adapter, View view, VideoPlayTextureView videoPlayTextureView) {
        this.adapter = adapter;
        this.controlView = view;
        this.videoView = videoPlayTextureView;
    }

    public void onClick(View view) {
        // 0 is View.VISIBLE and 8 is View.GONE. A visible controlView hides the controls; GONE or
        // INVISIBLE shows them.
        if (this.controlView.getVisibility() == 0) {
            this.videoView.setControllViewVisibility(8);
        } else {
            this.videoView.setControllViewVisibility(0);
        }
    }
}
