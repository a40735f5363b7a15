/*
 * Stores and formats refresh times for each list. saveRefreshTime and getLastRefreshTime write and
 * read a millisecond timestamp keyed by the tag. formatRefreshTime turns such a timestamp into
 * relative text, or into a date once it is a day or more old.
 */
package net.branovio.ticket.view.recyclerview;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the last refresh time of each list, by refresh tag, in the "refresh_time" preferences file.
 */
public class RefreshTimeHelper {

    private static final String PREFS_NAME = "refresh_time";

    public static void saveRefreshTime(Context context, long time, String tag) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putLong(tag, time).apply();
    }

    /**
     * Returns 0 when the list with this tag was never refreshed.
     */
    public static long getLastRefreshTime(Context context, String tag) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(tag, 0);
    }

    public static String formatRefreshTime(long time) {
        // A time of 0, which getLastRefreshTime returns for an unknown tag, gives the
        // never-refreshed text.
        if (time <= 0) {
            return "从未刷新";
        }
        // Counts whole minutes since time, rounded down. Example: 150 minutes gives 150 / 60 = 2
        // hours, and 1440 minutes or more falls through to the absolute date.
        long minutes = (System.currentTimeMillis() - time) / (60 * 1000);
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
