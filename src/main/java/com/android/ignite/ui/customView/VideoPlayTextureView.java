/*
 * State lives in mediaState and changes only through setMediaState, which notifies the listener
 * each time. prepare and prepareAsync reset the player and begin async preparing (PREPARE).
 * onPrepared sets PAUSE; play and pause switch between PLAYING and PAUSE; completion returns to
 * PAUSE. Errors, stop and reset go to INIT, and release goes to RELEASE. While PLAYING, a Runnable
 * on the main-thread Handler reports the position every 500 ms. Video renders into a Surface made
 * from this view's SurfaceTexture and attached to whichever player exists.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;

/**
 * 视频播放控件: a TextureView that plays one video (a local path or a stream URL) with a
 * MediaPlayer. It reports its state to a MediaStateLitenser, keeps a seek bar (in seconds) in step
 * while playing and shows or hides a controller view for its owner.
 */
public class VideoPlayTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "VideoPlayTextureView";
    /** How often, in ms, the play position is reported while playing. */
    private static final int TIME_UPDATE_INTERVAL = 500;

    /**
     * INIT means nothing playable is loaded. PAUSE covers prepared-but-not-started, paused and
     * completed, which are the only states from which play() starts playback.
     */
    public enum MediaState {
        INIT, PREPARE, PLAYING, PAUSE, RELEASE
    }

    /**
     * Player callbacks. Every method has an empty default, so a listener implements only the ones
     * it needs.
     */
    public interface MediaStateLitenser {
        /** Preparing has finished; the video can be played. */
        default void OnPrepareListener() {
        }

        default void OnPlayListener() {
        }

        default void OnPauseListener() {
        }

        /** Loading of a stream has started. */
        default void OnDownLoadingListener() {
        }

        default void OnCompletionListener() {
        }

        /** The play position in milliseconds, while playing. */
        default void onTimeUpdate(long time) {
        }

        default void onStateChange(MediaState state) {
        }
    }

    /** The item (feed, post part) this view currently plays for; kept for the owner. */
    public Object data;
    /** The owner's play button; hidden while playing, shown again on pause and completion. */
    public View playImg;

    private MediaPlayer mediaPlayer;
    private MediaState mediaState = MediaState.INIT;
    private MediaStateLitenser mediaStateLitenser;
    private Surface surface;
    private SeekBar seekbar;
    private View controllView;
    private String uri;
    private boolean playWhenPrepared;
    /**
     * Bound to the main looper, so position updates run on the UI thread, where they touch the
     * seek bar and the listener.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Keeps itself alive by re-posting only while the state is PLAYING, and the methods that leave
     * PLAYING also remove it. At position 12750 ms it sets the seek bar to 12 by integer division
     * and reports 12750.
     */
    private final Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaState != MediaState.PLAYING || mediaPlayer == null) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            if (seekbar != null) {
                seekbar.setProgress(position / 1000);
            }
            if (mediaStateLitenser != null) {
                mediaStateLitenser.onTimeUpdate(position);
            }
            handler.postDelayed(this, TIME_UPDATE_INTERVAL);
        }
    };

    public VideoPlayTextureView(Context context) {
        super(context);
        init();
    }

    public VideoPlayTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The player exists from construction, before any surface, so setLooping or prepare can be
     * called at once.
     */
    private void init() {
        setSurfaceTextureListener(this);
        createPlayer();
    }

    private void createPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Prepared and not yet started counts as paused: play() starts it.
                setMediaState(MediaState.PAUSE);
                if (mediaStateLitenser != null) {
                    mediaStateLitenser.OnPrepareListener();
                }
                // A stream is prepared because the user asked to play it: it starts once ready.
                if (playWhenPrepared && mediaState == MediaState.PAUSE) {
                    play();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(timeUpdater);
                setMediaState(MediaState.PAUSE);
                if (playImg != null) {
                    playImg.setVisibility(View.VISIBLE);
                }
                if (mediaStateLitenser != null) {
                    mediaStateLitenser.OnCompletionListener();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, "media error " + what + "/" + extra + " for " + uri);
                handler.removeCallbacks(timeUpdater);
                setMediaState(MediaState.INIT);
                // Returning true marks the error as handled, so MediaPlayer does not follow it
                // with onCompletion.
                return true;
            }
        });
        // A player created after release gets the surface that is still on screen here.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            createPlayer();
            // Assigned directly, so the listener is not told of this INIT.
            mediaState = MediaState.INIT;
        }
        return mediaPlayer;
    }

    public MediaState getMediaState() {
        return mediaState;
    }

    private void setMediaState(MediaState state) {
        mediaState = state;
        if (mediaStateLitenser != null) {
            mediaStateLitenser.onStateChange(state);
        }
    }

    public void setMediaStateLitenser(MediaStateLitenser litenser) {
        this.mediaStateLitenser = litenser;
    }

    /** Remembers the stream address of the video this view shows. */
    public void setUri(String uri) {
        // Only log messages read it in this class; startPrepare replaces it with the path it is
        // given.
        this.uri = uri;
    }

    /** The seek bar (max = duration in seconds) that follows the play position. */
    public void setSeekbar(SeekBar seekbar) {
        this.seekbar = seekbar;
    }

    public void setControllView(View controllView) {
        this.controllView = controllView;
    }

    public void setControllViewVisibility(int visibility) {
        if (controllView != null) {
            controllView.setVisibility(visibility);
        }
    }

    public void setLooping(boolean looping) {
        getMediaPlayer().setLooping(looping);
    }

    public boolean isPlaying() {
        // The state test comes first, so after release (player null, state RELEASE) no call is
        // made on the player.
        return mediaState == MediaState.PLAYING && mediaPlayer.isPlaying();
    }

    /** Prepares a local file (or any path) for playing; OnPrepareListener follows when ready. */
    public void prepare(String path) {
        startPrepare(path, false);
    }

    /**
     * Prepares a stream and plays it when ready; the listener first hears OnDownLoadingListener,
     * then OnPrepareListener.
     */
    public void prepareAsync(String url) {
        startPrepare(url, true);
    }

    private void startPrepare(String path, boolean stream) {
        if (mediaPlayer == null) {
            createPlayer();
        }
        handler.removeCallbacks(timeUpdater);
        uri = path;
        // Only a stream starts by itself once ready; see onPrepared.
        playWhenPrepared = stream;
        try {
            // reset returns the player to idle, which setDataSource needs whatever state it was
            // in. A bad path or failing call lands in the catch and leaves the state at INIT.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            setMediaState(MediaState.PREPARE);
            if (stream && mediaStateLitenser != null) {
                mediaStateLitenser.OnDownLoadingListener();
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot prepare " + path, e);
            setMediaState(MediaState.INIT);
        }
    }

    public void play() {
        // Start is allowed only from PAUSE. A play during preparing is ignored, which is why
        // streams rely on playWhenPrepared.
        if (mediaPlayer == null || mediaState == MediaState.INIT || mediaState == MediaState.PREPARE
                || mediaState == MediaState.RELEASE
                || mediaState == MediaState.PLAYING) {
            return;
        }
        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            Log.w(TAG, "cannot play " + uri, e);
            return;
        }
        setMediaState(MediaState.PLAYING);
        if (playImg != null) {
            playImg.setVisibility(View.GONE);
        }
        if (mediaStateLitenser != null) {
            mediaStateLitenser.OnPlayListener();
        }
        // Removing before posting keeps a single update chain running.
        handler.removeCallbacks(timeUpdater);
        handler.post(timeUpdater);
    }

    public void pause() {
        if (mediaPlayer == null || mediaState != MediaState.PLAYING) {
            return;
        }
        handler.removeCallbacks(timeUpdater);
        try {
            mediaPlayer.pause();
        } catch (IllegalStateException e) {
            Log.w(TAG, "cannot pause " + uri, e);
        }
        // The state becomes PAUSE even if the player refused, so the play button and listener
        // follow the request.
        setMediaState(MediaState.PAUSE);
        if (playImg != null) {
            playImg.setVisibility(View.VISIBLE);
        }
        if (mediaStateLitenser != null) {
            mediaStateLitenser.OnPauseListener();
        }
    }

    /** Seeks to a position in milliseconds. */
    public void seekTo(int msec) {
        if (mediaPlayer == null || mediaState == MediaState.INIT || mediaState == MediaState.PREPARE
                || mediaState == MediaState.RELEASE) {
            return;
        }
        // Only PLAYING and PAUSE reach here; the seek bar catches up on the next update tick.
        mediaPlayer.seekTo(msec);
    }

    public void stop() {
        if (mediaPlayer == null) {
            return;
        }
        handler.removeCallbacks(timeUpdater);
        // stop is called only from a started or paused player. Afterwards it must be prepared
        // again, which INIT enforces because play ignores that state.
        if (mediaState == MediaState.PLAYING || mediaState == MediaState.PAUSE) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "cannot stop " + uri, e);
            }
        }
        setMediaState(MediaState.INIT);
    }

    /** Back to the idle state: nothing prepared. */
    public void reset() {
        handler.removeCallbacks(timeUpdater);
        if (mediaPlayer == null) {
            // After release there is nothing to reset, so a fresh player is built.
            createPlayer();
        } else {
            mediaPlayer.reset();
        }
        setMediaState(MediaState.INIT);
    }

    /** Frees the player; a later prepare or reset makes a new one. */
    public void release() {
        handler.removeCallbacks(timeUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Cleared so that getMediaPlayer, startPrepare or reset create a new player on next
            // use.
            mediaPlayer = null;
        }
        setMediaState(MediaState.RELEASE);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // If no player exists now, createPlayer attaches this surface later.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Playback pauses before its surface goes away. The player and its prepared video are
        // kept, so play can continue once a new texture arrives.
        pause();
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
