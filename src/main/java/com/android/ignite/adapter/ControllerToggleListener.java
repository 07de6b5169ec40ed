/*
 * Toggles a video's playback controls on each tap. It reads the visibility of the control view and
 * asks the video view to set the opposite, so the two must refer to the same controller.
 */
package com.android.ignite.adapter;

import android.view.View;

import com.android.ignite.ui.customView.VideoPlayTextureView;

class ControllerToggleListener implements View.OnClickListener {
    final PostDetailAdapter adapter;
    /**
     * Read only for its current visibility; the change itself is made through videoView.
     */
    final View controlView;
    final VideoPlayTextureView videoView;

    ControllerToggleListener(PostDetailAdapter adapter, View view, VideoPlayTextureView videoPlayTextureView) {
        this.adapter = adapter;
        this.controlView = view;
        this.videoView = videoPlayTextureView;
    }

    public void onClick(View view) {
        // A visible controlView hides the controls; GONE or INVISIBLE shows them.
        if (this.controlView.getVisibility() == View.VISIBLE) {
            this.videoView.setControllViewVisibility(View.GONE);
        } else {
            this.videoView.setControllViewVisibility(View.VISIBLE);
        }
    }
}
