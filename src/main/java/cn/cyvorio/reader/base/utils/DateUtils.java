package cn.cyvorio.reader.base.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the screens: calendar days between two times, a server date and a countdown.
 */
public class DateUtils {

    /**
     * Calendar days from start to end (both in ms), in local time: 23:00 to 01:00 the next day is 1.
     */
    public static long daysBetween(long start, long end) {
        // Rounding covers days of 23 or 25 hours around clock changes: 23 h / 24 h rounds to 1.
        return Math.round((startOfDay(end) - startOfDay(start)) / (24d * 60 * 60 * 1000));
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * A server time in seconds as a date, e.g. "2024-05-01".
     */
    public static String formatDate(long seconds) {
        // Seconds become milliseconds; the date is shown in the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
    }

    /**
     * Seconds as minutes and seconds, e.g. 300 → "05:00".
     */
    public static String formatDuration(long seconds) {
        // Minutes do not wrap into hours: 3900 gives "65:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
