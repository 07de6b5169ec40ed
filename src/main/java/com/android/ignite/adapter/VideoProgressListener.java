/*
 * Seek bar listener for a video inside a post that keeps the time label and the player in step
 * while the user drags. Progress is in seconds: it is stored in the owner's videoPosition and
 * multiplied by 1000 for seekTo. The playing state is recorded when a drag starts and restored
 * when it ends. That state lives in the owner's hasLoaded, which the stop handler depends on.
 */
package com.android.ignite.adapter;

import android.widget.SeekBar;
import android.widget.TextView;

import com.android.ignite.ui.customView.VideoPlayTextureView;
import com.android.ignite.utils.DateUtil;

class VideoProgressListener implements SeekBar.OnSeekBarChangeListener {

    final PostDetailAdapter owner;

    final TextView timeText;

    final VideoPlayTextureView videoView;

    VideoProgressListener(PostDetailAdapter owner, TextView timeText, VideoPlayTextureView videoView) {
        this.owner = owner;
        this.timeText = timeText;
        this.videoView = videoView;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This fires on every progress change, including changes made in code, so videoPosition
        // always follows the bar. For example, 75 seconds shows as a time label and later seeks to
        // 75000 ms.
        owner.videoPosition = progress;
        timeText.setText(DateUtil.getMinAndSecStr(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Records whether the video was playing, so the end of the drag knows whether to resume,
        // and then pauses.
        owner.hasLoaded = videoView.getMediaPlayer().isPlaying();
        videoView.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The bar is set back to the stored position, and the player seeks there before and after
        // an optional resume. The second seek reapplies the position after play() is called.
        seekBar.setProgress(owner.videoPosition);
        videoView.getMediaPlayer().seekTo(owner.videoPosition * 1000);
        if (owner.hasLoaded) {
            videoView.play();
        }
        videoView.getMediaPlayer().seekTo(owner.videoPosition * 1000);
    }
}
