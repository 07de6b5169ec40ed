/*
 * Responds to playback callbacks from VideoPlayTextureView by updating the cover, loading image,
 * seek bar, play button and progress bar of one video. The prepare callback starts playback
 * itself. The completion callback resets the player and returns the views to their idle look.
 */
package com.android.ignite.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.android.ignite.R;
import com.android.ignite.model.entity.PostListResponseEntity;
import com.android.ignite.ui.customView.VideoPlayTextureView;
import com.android.ignite.utils.AppUtils;

class VideoStateListener implements VideoPlayTextureView.MediaStateLitenser {
    final PostDetailAdapter adapter;
    final VideoPlayTextureView videoView;
    final ImageView coverView;
    final ImageView loadingView;
    final SeekBar seekBar;
    final ImageView playButton;
    final ProgressBar progressBar;
    final PostListResponseEntity.TextComposedEntity entity;

    VideoStateListener(PostDetailAdapter adapter, VideoPlayTextureView videoView, ImageView coverView, ImageView loadingView, SeekBar seekBar, ImageView playButton, ProgressBar progressBar, PostListResponseEntity.TextComposedEntity entity) {
        this.adapter = adapter;
        this.videoView = videoView;
        this.coverView = coverView;
        this.loadingView = loadingView;
        this.seekBar = seekBar;
        this.playButton = playButton;
        this.progressBar = progressBar;
        this.entity = entity;
    }

    /**
     * Called when playback starts: it shows the pause icon, hides the cover and shows the
     * controls.
     */
    public void OnPlayListener() {
        this.playButton.setImageResource(R.drawable.video_controller_pause);
        this.coverView.setVisibility(View.GONE);
        this.videoView.setControllViewVisibility(View.VISIBLE);
    }

    /**
     * Once the media is prepared, this hides the loading and progress indicators, shows the video,
     * enables seeking and starts playback. It then reports the entity's key as played.
     */
    public void OnPrepareListener() {
        this.loadingView.setVisibility(View.INVISIBLE);
        this.videoView.setVisibility(View.VISIBLE);
        // play() is called here, so playback begins as soon as preparation ends, with no second
        // tap.
        this.videoView.play();
        this.progressBar.setVisibility(View.GONE);
        this.seekBar.setEnabled(true);
        AppUtils.reportVideoPlayed(this.entity.data.key);
    }

    /**
     * Download progress is received but has no visible effect.
     */
    public void OnDownLoadingListener() {
    }

    /**
     * After playback finishes, the player is reset, the cover comes back and the seek bar returns
     * to 0, so the next tap starts from the beginning.
     */
    public void OnCompletionListener() {
        this.videoView.reset();
        this.coverView.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.INVISIBLE);
        this.seekBar.setProgress(0);
        this.playButton.setImageResource(R.drawable.video_controller_play);
    }

    /**
     * On pause, the cover is shown again and the play icon replaces pause; the seek position is
     * left as it is.
     */
    public void OnPauseListener() {
        this.coverView.setVisibility(View.VISIBLE);
        this.playButton.setImageResource(R.drawable.video_controller_play);
    }
}
