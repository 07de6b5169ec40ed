/*
 * Receives player state callbacks for one video item and updates its cover image, loading
 * indicator, seek bar, play button and progress bar. Preparing shows the video, starts playback,
 * enables seeking and reports the play by the video's key. Play and pause switch the button icon
 * and the cover. Completion resets the player and returns the item to its cover with progress at
 * zero.
 */
package com.android.ignite.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.android.ignite.R;
import com.android.ignite.model.bo.feed.Feed;
import com.android.ignite.ui.customView.VideoPlayTextureView;
import com.android.ignite.utils.AppUtils;

class VideoStateListener2 implements VideoPlayTextureView.MediaStateLitenser {

    final PostDetailAdapter owner;

    final VideoPlayTextureView videoView;

    final ImageView coverView;

    final ImageView loadingView;

    final SeekBar seekBar;

    final ImageView playButton;

    final ProgressBar progressBar;

    final Feed.VideoEntity video;

    VideoStateListener2(PostDetailAdapter owner,
                        VideoPlayTextureView videoView, ImageView coverView, ImageView loadingView, SeekBar seekBar,
                        ImageView playButton, ProgressBar progressBar, Feed.VideoEntity video) {

        this.owner = owner;
        this.videoView = videoView;
        this.coverView = coverView;
        this.loadingView = loadingView;
        this.seekBar = seekBar;
        this.playButton = playButton;
        this.progressBar = progressBar;
        this.video = video;
    }

    @Override
    public void OnCompletionListener() {
        // After a reset the video view is made invisible and the cover shown, so the item looks as
        // it did before playback. The button shows play again so the next tap starts over.
        videoView.reset();
        videoView.setVisibility(View.INVISIBLE);
        coverView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        seekBar.setProgress(0);
        playButton.setImageResource(R.drawable.video_controller_play);
    }

    @Override
    public void OnDownLoadingListener() {

    }

    @Override
    public void OnPauseListener() {
        // The cover is shown over the paused frame, and the controls are left as they are.
        coverView.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.video_controller_play);
    }

    @Override
    public void OnPlayListener() {
        // The cover is hidden and the controller forced visible, so the pause button can be seen
        // once playback starts.
        playButton.setImageResource(R.drawable.video_controller_pause);
        coverView.setVisibility(View.GONE);
        videoView.setControllViewVisibility(View.VISIBLE);
    }

    @Override
    public void OnPrepareListener() {
        // Preparation finishing starts playback at once. Seeking is enabled only from here on, and
        // the play is reported using the video's key.
        loadingView.setVisibility(View.INVISIBLE);
        videoView.setVisibility(View.VISIBLE);
        videoView.play();
        progressBar.setVisibility(View.GONE);
        seekBar.setEnabled(true);
        AppUtils.reportVideoPlayed(video.key);
    }
}
