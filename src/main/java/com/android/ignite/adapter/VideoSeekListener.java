/*
 * Seek bar listener for a video inside a post, with the same behaviour as VideoProgressListener.
 * Dragging updates the owner's videoPosition in seconds and the time label. The start of a drag
 * saves the playing state in the owner's hasLoaded and pauses. The end of a drag seeks to
 * videoPosition times 1000 ms and resumes only if the video was playing.
 */
package com.android.ignite.adapter;

import android.widget.SeekBar;
import android.widget.TextView;

import com.android.ignite.ui.customView.VideoPlayTextureView;
import com.android.ignite.utils.DateUtil;

class VideoSeekListener implements SeekBar.OnSeekBarChangeListener {

    final PostDetailAdapter owner;

    final TextView timeText;

    final VideoPlayTextureView videoView;

    VideoSeekListener(PostDetailAdapter owner, TextView timeText, VideoPlayTextureView videoView) {
        this.owner = owner;
        this.timeText = timeText;
        this.videoView = videoView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This runs for changes from the user and from code alike, so the shared videoPosition and
        // the label always match the bar.
        owner.videoPosition = progress;
        timeText.setText(DateUtil.getMinAndSecStr(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Must run before onStopTrackingTouch, because that method reads the hasLoaded value set
        // here to decide whether to resume.
        owner.hasLoaded = videoView.getMediaPlayer().isPlaying();
        videoView.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek is issued both before and after the optional play() call. For example, a
        // position of 42 seeks to 42000 ms.
        seekBar.setProgress(owner.videoPosition);
        videoView.getMediaPlayer().seekTo(owner.videoPosition * 1000);
        if (owner.hasLoaded) {
            videoView.play();
        }
        videoView.getMediaPlayer().seekTo(owner.videoPosition * 1000);
    }
}
