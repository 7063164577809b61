package app.config;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Gives the title under which an item is grouped from its time: a day for timeline groups, a
 * month for the search suggestions. Items carry no coordinates here, so the title is a date.
 */
public class DateTitleResolver {

    private final Context context;

    public DateTitleResolver(Context context) {
        this.context = context;
    }

    /**
     * The month of a time, e.g. "March 2024". MediaStore gives date_added in seconds, so values
     * below 10^11 are taken as seconds.
     */
    public String resolveSearchTitle(long time) {
        return DateUtils.formatDateTime(context, toMillis(time), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
    }

    /** The day of a time, e.g. "March 5, 2024". */
    public String resolveGroupTitle(long time) {
        return DateUtils.formatDateTime(context, toMillis(time), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    private static long toMillis(long time) {
        return time < 100000000000L ? time * 1000 : time;
    }
}
