package player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.view.SubtitleView;

import java.io.IOException;

import app.subtitle.SubtitleLoader;

/**
 * The one video playing: Android's MediaPlayer on the player screen's surface. It is kept apart
 * from the screen so the dialogs the screen opens can pause and resume it, and so the preview can
 * ask whether a video is playing. While it plays it ticks several times a second: the subtitle
 * view shows the cue at the position and the listener (the player screen) moves its seek bar.
 * Everything runs on the main thread.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_COMPLETED = 4;
    public static final int STATE_ERROR = 5;
    private static final long TICK_MILLIS = 200;
    private static VideoPlayer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = this::tick;
    private MediaPlayer mediaPlayer;
    private ImageEntity entity;
    private int state = STATE_IDLE;
    /** Whether preparation ends in playing; pause() during preparation clears it. */
    private boolean playWhenReady;
    private int startPosition;
    private float speed = 1f;
    private SurfaceHolder display;
    private SubtitleView subtitleView;
    private Listener listener;

    public static synchronized VideoPlayer getInstance() {
        if (instance == null) {
            instance = new VideoPlayer();
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    /** The video playing, or the last one played; null before the first. */
    public ImageEntity getEntity() {
        return entity;
    }

    /**
     * Loads the video and plays it from position (milliseconds) once prepared. The video before
     * it is released; the speed chosen stays.
     */
    public void open(ImageEntity entity, int position) {
        releasePlayer();
        this.entity = entity;
        startPosition = position;
        playWhenReady = true;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        loadSubtitle();
        try {
            mediaPlayer.setDataSource(entity.getPath());
            if (display != null) {
                mediaPlayer.setDisplay(display);
            }
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (IOException | RuntimeException e) {
            setState(STATE_ERROR);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (startPosition > 0) {
            mp.seekTo(startPosition);
        }
        if (playWhenReady) {
            start();
        } else {
            setState(STATE_PAUSED);
            tick();
        }
    }

    private void start() {
        mediaPlayer.start();
        applySpeed();
        setState(STATE_PLAYING);
        tick();
    }

    /** Pauses; during preparation the video then stays paused once ready. */
    public void pause() {
        if (state == STATE_PREPARING) {
            playWhenReady = false;
        } else if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
            tick();
        }
    }

    /** Plays on after a pause; after the end it plays again from the start. */
    public void resume() {
        if (state == STATE_PREPARING) {
            playWhenReady = true;
        } else if (state == STATE_PAUSED || state == STATE_COMPLETED) {
            start();
        }
    }

    /** Moves to the position in milliseconds; a video at its end then waits paused there. */
    public void seekTo(int position) {
        if (state == STATE_PREPARING) {
            startPosition = position;
        } else if (state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED) {
            mediaPlayer.seekTo(position);
            if (state == STATE_COMPLETED) {
                setState(STATE_PAUSED);
            }
            showPosition(position);
        }
    }

    /** Playback speed needs PlaybackParams (Android 6); below that the video plays at 1x. */
    public static boolean isSpeedSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        // Set only while playing: on a paused MediaPlayer a non-zero speed starts playback.
        if (state == STATE_PLAYING) {
            applySpeed();
        }
    }

    private void applySpeed() {
        if (isSpeedSupported()) {
            try {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            } catch (RuntimeException e) {
                // The decoder cannot play at this speed: the video goes on at its own.
            }
        }
    }

    public int getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    private boolean isPrepared() {
        return mediaPlayer != null && (state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED);
    }

    /** The surface to draw on (null when it is gone); kept for the videos opened later. */
    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDisplay(holder);
            } catch (RuntimeException e) {
                // The player was released meanwhile; the next video takes the surface.
            }
        }
    }

    /** The view that shows the subtitle; the current video's subtitle is loaded into it. */
    public void setSubtitleView(SubtitleView view) {
        subtitleView = view;
        loadSubtitle();
    }

    /**
     * Shows another subtitle for the video (a downloaded one, say) when it is the one playing:
     * the playing copy takes its subtitle settings and the file is loaded again.
     */
    public void refreshSubtitle(ImageEntity changed) {
        if (entity == null || !entity.equals(changed)) {
            return;
        }
        if (entity != changed) {
            entity.setSubtitlePath(changed.getSubtitlePath());
            entity.setSubtitleOffset(changed.getSubtitleOffset());
            entity.setSubtitleIndex(changed.getSubtitleIndex());
        }
        loadSubtitle();
    }

    private void loadSubtitle() {
        if (subtitleView != null && entity != null) {
            SubtitleLoader.loadSubtitle(entity, subtitleView);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    /** Stops and frees the media player; the last video stays as getEntity(). */
    public void release() {
        releasePlayer();
        setState(STATE_IDLE);
    }

    private void releasePlayer() {
        handler.removeCallbacks(ticker);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void tick() {
        handler.removeCallbacks(ticker);
        if (isPrepared()) {
            showPosition(mediaPlayer.getCurrentPosition());
            if (state == STATE_PLAYING) {
                handler.postDelayed(ticker, TICK_MILLIS);
            }
        }
    }

    private void showPosition(int position) {
        if (subtitleView != null) {
            subtitleView.update(position);
        }
        if (listener != null) {
            listener.onProgress(position, getDuration());
        }
    }

    private void setState(int state) {
        this.state = state;
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(ticker);
        setState(STATE_COMPLETED);
        showPosition(getDuration());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        releasePlayer();
        setState(STATE_ERROR);
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChanged(width, height);
        }
    }

    /** Told on the main thread. */
    public interface Listener {
        void onStateChanged(int state);

        /** The position and the length, in milliseconds. */
        void onProgress(int position, int duration);

        void onVideoSizeChanged(int width, int height);
    }
}
