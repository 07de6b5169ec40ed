/*
 * Click handler for a video item that shows or hides the player's controller. The current
 * visibility of controlView decides which way to switch.
 */
package com.android.ignite.adapter;

import android.view.View;

import com.android.ignite.ui.customView.VideoPlayTextureView;

class ControllerToggleListener2 implements View.OnClickListener {

    final PostDetailAdapter owner;

    final View controlView;

    final VideoPlayTextureView videoView;

    ControllerToggleListener2(PostDetailAdapter owner, View controlView, VideoPlayTextureView videoView) {

        this.owner = owner;
        this.controlView = controlView;
        this.videoView = videoView;

    }
    
    @Override
    public void onClick(View v) {
        // Only VISIBLE counts as shown. An INVISIBLE or GONE controlView leads to the controller
        // being made visible.
        if (controlView.getVisibility() == View.VISIBLE) {
            videoView.setControllViewVisibility(View.GONE);
        } else {
            videoView.setControllViewVisibility(View.VISIBLE);
        }
    }

}
