package com.prisario.gallery.module.video.play.view;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.res.PlayerLayouts;
import app.video.PlaySpeedSettings;
import player.VideoPlayer;
import video.VideoPlayerManager;

/**
 * The player's controls over the video: close, title, speed and subtitle search on top, the
 * play/pause button in the middle, previous, position, seek bar, length and next below. A tap on
 * the video shows or hides them; while the video plays they hide by themselves after a few
 * seconds. The bars are drawn in the overlay style chosen in the settings.
 */
public class VideoOverlayView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /** Names of the overlay styles, by the index PlaySpeedSettings stores: dark, light, clear. */
    public static final int[] STYLE_NAMES = {PlayerLayouts.overlay_style_dark, PlayerLayouts.overlay_style_light,
            PlayerLayouts.overlay_style_clear};
    /** Bar background and text colour of each style. */
    private static final int[] STYLE_BACKGROUNDS = {0x99000000, 0xCCFFFFFF, Color.TRANSPARENT};
    private static final int[] STYLE_TEXT_COLORS = {Color.WHITE, 0xDE000000, Color.WHITE};
    /** The speeds the speed button steps through. */
    private static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};
    private static final long AUTO_HIDE_MILLIS = 3000;

    private final View topBar;
    private final View bottomBar;
    private final ImageView playButton;
    private final TextView titleText;
    private final TextView speedText;
    private final TextView positionText;
    private final TextView durationText;
    private final SeekBar seekBar;
    private final View previousButton;
    private final View nextButton;
    private final Runnable autoHide = () -> setControlsShown(false);
    /** While the user drags the seek bar, the player's ticks leave it alone. */
    private boolean tracking;

    public VideoOverlayView(Context context) {
        this(context, null);
    }

    public VideoOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, PlayerLayouts.view_video_overlay, this);
        topBar = findViewById(PlayerLayouts.video_overlay_top);
        bottomBar = findViewById(PlayerLayouts.video_overlay_bottom);
        playButton = findViewById(PlayerLayouts.video_overlay_play);
        titleText = findViewById(PlayerLayouts.video_overlay_title);
        speedText = findViewById(PlayerLayouts.video_overlay_speed);
        positionText = findViewById(PlayerLayouts.video_overlay_position);
        durationText = findViewById(PlayerLayouts.video_overlay_duration);
        seekBar = findViewById(PlayerLayouts.video_overlay_seek);
        previousButton = findViewById(PlayerLayouts.video_overlay_previous);
        nextButton = findViewById(PlayerLayouts.video_overlay_next);
        setOnClickListener(this);
        playButton.setOnClickListener(this);
        speedText.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        speedText.setVisibility(VideoPlayer.isSpeedSupported() ? VISIBLE : GONE);
        showSpeed(VideoPlayer.getInstance().getSpeed());
        applyStyle(PlaySpeedSettings.getInstance().getOverlayStyle());
    }

    /** Colours the bars and their texts and icons in the style (an index into STYLE_NAMES). */
    public void applyStyle(int style) {
        int index = style >= 0 && style < STYLE_NAMES.length ? style : 0;
        topBar.setBackgroundColor(STYLE_BACKGROUNDS[index]);
        bottomBar.setBackgroundColor(STYLE_BACKGROUNDS[index]);
        int textColor = STYLE_TEXT_COLORS[index];
        for (TextView text : new TextView[]{titleText, speedText, positionText, durationText}) {
            text.setTextColor(textColor);
        }
        for (int id : new int[]{PlayerLayouts.video_overlay_back, PlayerLayouts.video_overlay_subtitle,
                PlayerLayouts.video_overlay_previous, PlayerLayouts.video_overlay_next}) {
            ((ImageView) findViewById(id)).setColorFilter(textColor);
        }
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    /** Previous and next are usable only where the playlist goes on. */
    public void setNavigation(boolean hasPrevious, boolean hasNext) {
        previousButton.setEnabled(hasPrevious);
        previousButton.setAlpha(hasPrevious ? 1f : 0.4f);
        nextButton.setEnabled(hasNext);
        nextButton.setAlpha(hasNext ? 1f : 0.4f);
    }

    /** Shows the player's state (VideoPlayer.STATE_*): pause while playing, play otherwise. */
    public void setState(int state) {
        boolean playing = state == VideoPlayer.STATE_PLAYING;
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        removeCallbacks(autoHide);
        if (playing) {
            postDelayed(autoHide, AUTO_HIDE_MILLIS);
        } else {
            setControlsShown(true);
        }
    }

    public void setProgress(int position, int duration) {
        if (!tracking) {
            seekBar.setMax(Math.max(duration, 0));
            seekBar.setProgress(position);
        }
        positionText.setText(DateUtils.formatElapsedTime(position / 1000));
        durationText.setText(DateUtils.formatElapsedTime(duration / 1000));
    }

    public boolean isControlsShown() {
        return playButton.getVisibility() == VISIBLE;
    }

    private void setControlsShown(boolean shown) {
        int visibility = shown ? VISIBLE : GONE;
        topBar.setVisibility(visibility);
        bottomBar.setVisibility(visibility);
        playButton.setVisibility(visibility);
    }

    private void showSpeed(float speed) {
        speedText.setText(speed + "x");
    }

    @Override
    public void onClick(View v) {
        VideoPlayer player = VideoPlayer.getInstance();
        if (v == this) {
            setControlsShown(!isControlsShown());
            removeCallbacks(autoHide);
            if (isControlsShown() && player.isPlaying()) {
                postDelayed(autoHide, AUTO_HIDE_MILLIS);
            }
        } else if (v == playButton) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.resume();
            }
        } else if (v == speedText) {
            // Steps to the next speed, from the last back to the first.
            float speed = SPEEDS[0];
            for (int i = 0; i < SPEEDS.length - 1; i++) {
                if (SPEEDS[i] == player.getSpeed()) {
                    speed = SPEEDS[i + 1];
                }
            }
            player.setSpeed(speed);
            showSpeed(speed);
        } else if (v == previousButton) {
            VideoPlayerManager.getInstance().previous();
        } else if (v == nextButton) {
            VideoPlayerManager.getInstance().next();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            positionText.setText(DateUtils.formatElapsedTime(progress / 1000));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
        removeCallbacks(autoHide);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        VideoPlayer.getInstance().seekTo(seekBar.getProgress());
        if (VideoPlayer.getInstance().isPlaying()) {
            postDelayed(autoHide, AUTO_HIDE_MILLIS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoHide);
        super.onDetachedFromWindow();
    }
}
