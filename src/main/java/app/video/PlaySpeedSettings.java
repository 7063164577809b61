package app.video;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppContextHolder;

/**
 * Slideshow and video playback settings from the settings screen: the overlay style of the video
 * player, the slideshow interval, slideshow music, and the theme tint switches (the second one
 * also shows the interval row).
 */
public class PlaySpeedSettings {

    private static final PlaySpeedSettings INSTANCE = new PlaySpeedSettings();

    private PlaySpeedSettings() {
    }

    public static PlaySpeedSettings getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContextHolder.getInstance().getContext().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
    }

    /** Index into VideoOverlayView.STYLE_NAMES. */
    public int getOverlayStyle() {
        return prefs().getInt("key_overlay_style", 0);
    }

    public void setOverlayStyle(int style) {
        prefs().edit().putInt("key_overlay_style", style).apply();
    }

    /** Seconds each picture stays in a slideshow. */
    public int getSlideInterval() {
        return prefs().getInt("key_slide_interval", 5);
    }

    public void setSlideInterval(int seconds) {
        prefs().edit().putInt("key_slide_interval", seconds).apply();
    }

    public boolean isSlideShowMusic() {
        return prefs().getBoolean("key_slide_show_music", false);
    }

    public void setSlideShowMusic(boolean music) {
        prefs().edit().putBoolean("key_slide_show_music", music).apply();
    }

    public boolean isThemeTint() {
        return prefs().getBoolean("key_theme_tint", false);
    }

    public void setThemeTint(boolean tint) {
        prefs().edit().putBoolean("key_theme_tint", tint).apply();
    }

    public boolean isThemeTintCount() {
        return prefs().getBoolean("key_theme_tint_count", false);
    }

    public void setThemeTintCount(boolean count) {
        prefs().edit().putBoolean("key_theme_tint_count", count).apply();
    }
}
