package app.config;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the date and time of an item (in the app's locale, times on the 12- or 24-hour clock
 * as SettingsPrefs.isHour12 says) and the length of a video. The formats are built once and kept
 * until the clock setting or the locale changes.
 */
public abstract class TimeFormatter {

    private static DateFormat dateFormat;
    private static DateFormat timeFormat;

    /**
     * Builds the formats that are not built yet.
     */
    public static synchronized void init() {
        if (dateFormat == null) {
            dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        }
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat(SettingsPrefs.getInstance().isHour12() ? "h:mm a" : "HH:mm", Locale.getDefault());
        }
    }

    /**
     * Drops the time format after the 12-hour setting changed.
     */
    public static synchronized void reset() {
        timeFormat = null;
    }

    /**
     * Drops both formats after the configuration (the locale) changed.
     */
    public static synchronized void refresh() {
        dateFormat = null;
        timeFormat = null;
    }

    /** The date of a time in milliseconds, e.g. "Mar 5, 2024". */
    public static synchronized String formatDate(long time) {
        init();
        return dateFormat.format(new Date(time));
    }

    /** The clock time of a time in milliseconds, e.g. "14:05" or "2:05 PM". */
    public static synchronized String formatTime(long time) {
        init();
        return timeFormat.format(new Date(time));
    }

    /** A duration in milliseconds as m:ss, or h:mm:ss from one hour on. */
    public static String formatDuration(long duration) {
        long seconds = Math.max(0, duration) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
