/*
 * Plays a video preview full-width from the path passed in the launching Intent, with a seek bar,
 * a play overlay and a toggleable controller bar. setLayout stores the path, duration and frame
 * size, and findViews uses them to size the texture view and the seek bar, so it relies on
 * setLayout having run first. setEvents wires the listeners and, after a delay, prepares the
 * video; the prepare callback starts playback and enables the controls. Each view that plays is
 * recorded under its path in the shared ExtraUtil.videos map, and leaving the screen through
 * onPause stops playback and finishes the activity.
 */
package com.android.ignite.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.ignite.R;
import com.android.ignite.ui.customView.VideoPlayTextureView;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.DensityUtils;
import com.android.ignite.utils.ExtraUtil;
import com.android.ignite.utils.http.BaseActivity;

public class PostVideoPreviewActivity extends BaseActivity {

    private TextView totalTimeTv;
    ImageView playImg, controllerPlayImg;
    View controllerLayout;
    TextView playTimeTv;
    VideoPlayTextureView videoView;
    SeekBar seekBar;
    String path;
    int progress = 0;
    View videoLayout;
    /**
     * The frame size defaults to 480 by 480 and totalTime defaults to 0 when the extras are
     * absent; totalTime becomes the seek bar maximum.
     */
    private int totalTime, width, height;

    @Override
    protected void setLayout() {
        setContentView(R.layout.layout_post_video_preview);
        Intent data = getIntent();
        path = data.getStringExtra("path");
        totalTime = data.getIntExtra("totalTime", 0);
        width = data.getIntExtra("width", 480);
        height = data.getIntExtra("height", 480);

    }

    @Override
    protected void findViews() {
        videoView = (VideoPlayTextureView) findView(R.id.textureView);
        playImg = (ImageView) findView(R.id.playImg);
        controllerLayout = findView(R.id.controllerLayout);
        controllerPlayImg = (ImageView) findView(R.id.controllerPlayImg);
        playTimeTv = (TextView) findView(R.id.playTimeTv);
        totalTimeTv = (TextView) findView(R.id.totalTimeTv);
        seekBar = (SeekBar) findView(R.id.seekBar);

        videoLayout = findView(R.id.videoLayout);
        // The tap area and seek bar stay disabled until OnPrepareListener enables them, so a tap
        // before then does not toggle the controller.
        videoLayout.setEnabled(false);
        controllerLayout.setVisibility(View.GONE);
        playTimeTv.setText("00:00");
        seekBar.setEnabled(false);
        videoView.setControllView(controllerLayout);
        seekBar.setMax(totalTime);
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        int screenWidth = DensityUtils.getScreenWidth(baseAct);
        lp.width = screenWidth;
        // The height keeps the video's aspect ratio at screen width, e.g. 1920x1080 on a
        // 1080-pixel-wide screen gives 1080 / 1.7778 = 607. The zero check avoids dividing by zero
        // and falls back to a square.
        if (width != 0 && height != 0) {
            lp.height = (int) (screenWidth / ((float) width / (float) height));
        } else {
            lp.height = screenWidth;
        }
        videoView.setLayoutParams(lp);
        videoView.setSeekbar(seekBar);
        totalTimeTv.setText(DateUtil.getMinAndSecStr(totalTime));
    }

    @Override
    protected void setEvents() {
        findView(R.id.closeLayout).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Uses the value saved by onProgressChanged and converts it with a factor of 1000,
                // e.g. progress 12 seeks to 12000. The seek is issued both before and after
                // play().
                seekBar.setProgress(progress);
                videoView.getMediaPlayer().seekTo(progress * 1000);
                videoView.play();
                videoView.getMediaPlayer().seekTo(progress * 1000);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is paused while the thumb is dragged, so only the label follows the
                // drag until release.
                videoView.pause();

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The outer field must be qualified because the parameter shadows it. This also
                // runs for programmatic setProgress calls, so the label resets when completion
                // rewinds the bar to 0.
                PostVideoPreviewActivity.this.progress = progress;
                playTimeTv.setText(DateUtil.getMinAndSecStr(progress));

            }
        });
        videoView.setSeekbar(seekBar);
        videoView.reset();
        videoView.setMediaStateLitenser(new VideoPlayTextureView.MediaStateLitenser() {

            @Override
            public void OnPrepareListener() {
                // Playback starts automatically once preparation finishes, and only then are the
                // seek bar, controller and tap area enabled.
                videoView.play();
                seekBar.setEnabled(true);
                videoView.setControllViewVisibility(View.VISIBLE);
                videoLayout.setEnabled(true);

            }

            @Override
            public void OnPlayListener() {
                controllerPlayImg.setImageResource(R.drawable.video_controller_pause);
                playImg.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoView.setKeepScreenOn(true);

            }

            @Override
            public void OnDownLoadingListener() {

            }

            @Override
            public void OnCompletionListener() {
                // On completion the player is reset and the bar rewound, so the next PlayClick
                // finds a state other than PAUSE and prepares the path again.
                videoView.reset();
                playImg.setVisibility(View.VISIBLE);
                seekBar.setProgress(0);
                controllerPlayImg.setImageResource(R.drawable.video_controller_play);
                videoView.setKeepScreenOn(false);
            }

            @Override
            public void OnPauseListener() {
                playImg.setVisibility(View.VISIBLE);
                controllerPlayImg.setImageResource(R.drawable.video_controller_play);
                videoView.setKeepScreenOn(false);
            }
        });

        videoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap on the video area flips the controller between visible and gone.
                if (controllerLayout.getVisibility() == View.VISIBLE) {
                    videoView.setControllViewVisibility(View.GONE);
                } else {
                    videoView.setControllViewVisibility(View.VISIBLE);
                }

            }
        });

        PlayClick click = new PlayClick();
        playImg.setOnClickListener(click);
        controllerPlayImg.setOnClickListener(click);

        // Preparation is posted to run half a second later, and the path's entry in
        // ExtraUtil.videos is then made to point at this view, replacing any earlier one.
        videoView.postDelayed(new Runnable() {

            @Override
            public void run() {
                videoView.prepare(path);
                if (!ExtraUtil.videos.containsKey(path)) {
                    ExtraUtil.videos.put(path, videoView);
                } else {
                    ExtraUtil.videos.remove(path);
                    ExtraUtil.videos.put(path, videoView);
                }
            }
        }, 500);
    }

    /**
     * Shared by the large overlay button and the controller button, so both behave the same way.
     */
    class PlayClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clicks are ignored while the player is still preparing.
            if (videoView.getMediaState() != VideoPlayTextureView.MediaState.PREPARE) {
                if (videoView.getMediaPlayer().isPlaying()) {
                    // 如果是正在播放
                    playImg.setVisibility(View.VISIBLE);
                    videoView.pause();
                } else {
                    // 开始或继续播放
                    playImg.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    if (!ExtraUtil.videos.containsKey(path)) {
                        ExtraUtil.videos.put(path, videoView);
                    } else {
                        ExtraUtil.videos.remove(path);
                        ExtraUtil.videos.put(path, videoView);
                    }
                    // This is called only once the map entry for this path refers to the current
                    // view.
                    ExtraUtil.stopAllExcept(path);
                    videoView.playImg = playImg;
                    // A paused player resumes where it stopped; any other state, such as after
                    // completion, prepares the path again with looping off, and OnPrepareListener
                    // then starts playback.
                    if (videoView.getMediaState() == VideoPlayTextureView.MediaState.PAUSE) {
                        videoView.play();
                    } else {
                        videoView.setLooping(false);
                        videoView.prepare(path);
                    }
                }
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        ExtraUtil.stopAllExcept("-1");
        // Finishing here means the preview never resumes after the activity loses the foreground.
        baseAct.finish();
    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeLayout:
                finish();
                break;
            default:
                break;
        }
    }

}
