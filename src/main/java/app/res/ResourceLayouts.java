package app.res;

import com.prisario.gallery.R;

/**
 * Layouts of the app's dialogs. Layout file names are lower case only, so a camel-case field
 * names the snake-case file (dialogSort names dialog_sort_type, because dialog_sort is taken).
 */
public abstract class ResourceLayouts {
    public static int dialogConfirm = R.layout.dialog_confirm;
    public static int dialogDelay = R.layout.dialog_delay;
    public static int dialogMessage = R.layout.dialog_message;
    public static int dialogOption = R.layout.dialog_option;
    public static int dialogPicker = R.layout.dialog_picker;
    public static int dialogProgress = R.layout.dialog_progress;
    public static int dialogSettingPrompt = R.layout.dialog_setting_prompt;
    public static int dialogSort = R.layout.dialog_sort_type;
    public static int dialogTheme = R.layout.dialog_theme;
    public static int dialog_check_confirm = R.layout.dialog_check_confirm;
    public static int dialog_open_settings = R.layout.dialog_open_settings;
    public static int dialog_private_sort = R.layout.dialog_private_sort;
    public static int dialog_slide_interval = R.layout.dialog_slide_interval;
    public static int dialog_sort = R.layout.dialog_sort;
    public static int itemPicker = R.layout.item_picker;
}
