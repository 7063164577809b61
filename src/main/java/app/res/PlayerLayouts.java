/*
 * Collects the layout, view and string resource ids of the video player and of the scan results
 * screen, all read from R when the class first loads. Layouts come first, then the player's view
 * ids, the overlay's controls and the scan result views, and last the overlay style labels.
 */
package app.res;

import com.prisario.gallery.R;

/**
 * Layouts, view ids and strings of the video player (VideoPlayActivity, VideoOverlayView) and of
 * the scan results screen (ScanResultActivity).
 */
public abstract class PlayerLayouts {
    /**
     * The player's screen and overlay layouts, followed by the scan results screen and its item
     * layout.
     */
    public static int activity_video_play = R.layout.activity_video_play;
    public static int view_video_overlay = R.layout.view_video_overlay;
    public static int activity_scan_result = R.layout.activity_scan_result;
    public static int item_scan_result = R.layout.item_scan_result;

    /**
     * View ids of the player's root, its video surface, its subtitle text and its overlay
     * container.
     */
    public static int video_play_root = R.id.video_play_root;
    public static int video_play_surface = R.id.video_play_surface;
    public static int video_play_subtitle = R.id.video_play_subtitle;
    public static int video_play_overlay = R.id.video_play_overlay;
    /**
     * Overlay view ids, listed as the top container and its controls, then the bottom container
     * and its controls.
     */
    public static int video_overlay_top = R.id.video_overlay_top;
    public static int video_overlay_back = R.id.video_overlay_back;
    public static int video_overlay_title = R.id.video_overlay_title;
    public static int video_overlay_speed = R.id.video_overlay_speed;
    public static int video_overlay_subtitle = R.id.video_overlay_subtitle;
    public static int video_overlay_play = R.id.video_overlay_play;
    public static int video_overlay_bottom = R.id.video_overlay_bottom;
    public static int video_overlay_previous = R.id.video_overlay_previous;
    public static int video_overlay_position = R.id.video_overlay_position;
    public static int video_overlay_seek = R.id.video_overlay_seek;
    public static int video_overlay_duration = R.id.video_overlay_duration;
    public static int video_overlay_next = R.id.video_overlay_next;

    /**
     * View ids of the scan results screen: its toolbar, list and empty view, then the header,
     * thumbnail and path views.
     */
    public static int scan_result_toolbar = R.id.scan_result_toolbar;
    public static int scan_result_list = R.id.scan_result_list;
    public static int scan_result_empty = R.id.scan_result_empty;
    public static int scan_result_header = R.id.scan_result_header;
    public static int scan_result_thumb = R.id.scan_result_thumb;
    public static int scan_result_path = R.id.scan_result_path;

    /**
     * String ids for the three overlay styles: dark, light and clear.
     */
    public static int overlay_style_dark = R.string.overlay_style_dark;
    public static int overlay_style_light = R.string.overlay_style_light;
    public static int overlay_style_clear = R.string.overlay_style_clear;
}
