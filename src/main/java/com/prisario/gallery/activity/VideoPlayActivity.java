package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.play.view.VideoOverlayView;
import com.prisario.gallery.module.video.subtitle.view.SubtitleView;

import app.dialog.SubtitleSearchDialog;
import app.res.PlayerLayouts;
import app.util.ToastUtil;
import player.VideoPlayer;
import video.VideoPlayerManager;

/**
 * Plays the video that VideoPlayerManager.play was given, full screen, with its subtitle and the
 * controls overlay. The subtitle button pauses the video and opens the online subtitle search;
 * the search's dialogs ask needResumePlay() whether to play on when they close without a new
 * subtitle. Leaving the screen pauses the video, coming back plays on; closing it ends playback.
 */
public class VideoPlayActivity extends BaseActivity implements VideoPlayer.Listener, SurfaceHolder.Callback,
        View.OnClickListener {
    private SurfaceView surfaceView;
    private VideoOverlayView overlayView;
    private int videoWidth;
    private int videoHeight;
    /** The video was playing when the subtitle search opened. */
    private boolean needResumePlay;
    /** The video was playing when the screen was left. */
    private boolean resumeOnReturn;

    /**
     * Opens the player on the video VideoPlayerManager.play has just been given; with autoPlay
     * false the video waits paused at its start.
     */
    public static void start(Activity activity, boolean autoPlay) {
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra("auto_play", autoPlay);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return PlayerLayouts.activity_video_play;
    }

    @Override
    protected boolean onInitData(Bundle savedInstanceState) {
        // Nothing was handed over to play: the screen closes.
        return player().getEntity() == null || super.onInitData(savedInstanceState);
    }

    @Override
    protected void onInitView(View rootView, Bundle savedInstanceState) {
        surfaceView = findViewById(PlayerLayouts.video_play_surface);
        surfaceView.getHolder().addCallback(this);
        overlayView = findViewById(PlayerLayouts.video_play_overlay);
        findViewById(PlayerLayouts.video_overlay_back).setOnClickListener(this);
        findViewById(PlayerLayouts.video_overlay_subtitle).setOnClickListener(this);
        // The surface is sized again whenever the screen's size changes (rotation).
        findViewById(PlayerLayouts.video_play_root).addOnLayoutChangeListener(
                (v, l, t, r, b, oldL, oldT, oldR, oldB) -> fitSurface());
        VideoPlayer player = player();
        player.setListener(this);
        player.setSubtitleView((SubtitleView) findViewById(PlayerLayouts.video_play_subtitle));
        if (savedInstanceState == null && !getIntent().getBooleanExtra("auto_play", true)) {
            player.pause();
        }
        showEntity();
        onStateChanged(player.getState());
        onProgress(player.getCurrentPosition(), player.getDuration());
    }

    /** The video's name, and whether the playlist goes on from it. */
    private void showEntity() {
        overlayView.setTitle(player().getEntity().getName());
        VideoPlayerManager manager = VideoPlayerManager.getInstance();
        overlayView.setNavigation(manager.hasPrevious(), manager.hasNext());
    }

    private static VideoPlayer player() {
        return VideoPlayerManager.getInstance().getPlayer();
    }

    /** Whether the video should play on when the subtitle search closes without a result. */
    public boolean needResumePlay() {
        return needResumePlay;
    }

    public boolean isPlaying() {
        return player().isPlaying();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == PlayerLayouts.video_overlay_back) {
            finish();
        } else if (id == PlayerLayouts.video_overlay_subtitle) {
            ImageEntity entity = player().getEntity();
            needResumePlay = isPlaying();
            player().pause();
            new SubtitleSearchDialog(this, entity).show();
        }
    }

    @Override
    public void onStateChanged(int state) {
        overlayView.setState(state);
        if (state == VideoPlayer.STATE_PREPARING) {
            // Another video (previous or next).
            showEntity();
        } else if (state == VideoPlayer.STATE_ERROR) {
            ToastUtil.show(this, android.R.string.VideoView_error_text_unknown);
        }
        // The screen stays on only while the video plays.
        if (state == VideoPlayer.STATE_PLAYING) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onProgress(int position, int duration) {
        overlayView.setProgress(position, duration);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        fitSurface();
    }

    /** Sizes the surface to the video's shape, as large as the screen allows. */
    private void fitSurface() {
        View parent = (View) surfaceView.getParent();
        int width = parent.getWidth();
        int height = parent.getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || width == 0 || height == 0) {
            return;
        }
        float scale = Math.min((float) width / videoWidth, (float) height / videoHeight);
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        int fitWidth = Math.round(videoWidth * scale);
        int fitHeight = Math.round(videoHeight * scale);
        if (params.width != fitWidth || params.height != fitHeight) {
            params.width = fitWidth;
            params.height = fitHeight;
            surfaceView.setLayoutParams(params);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player().setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        player().setDisplay(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isFinishing()) {
            resumeOnReturn = isPlaying();
            player().pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeOnReturn) {
            resumeOnReturn = false;
            player().resume();
        }
    }

    @Override
    protected void onDestroy() {
        VideoPlayer player = player();
        // A screen re-created meanwhile (rotation) has taken the player over already.
        if (player.getListener() == this) {
            player.setListener(null);
            player.setSubtitleView(null);
            if (isFinishing()) {
                VideoPlayerManager.getInstance().stop();
            }
        }
        super.onDestroy();
    }
}
