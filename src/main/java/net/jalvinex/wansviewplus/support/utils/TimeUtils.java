package net.jalvinex.wansviewplus.support.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Dates and times. A date is a "yyyyMMdd" string (the "cdate" of the event APIs); a time zone is
 * a zone id ("Europe/Paris") or an offset from UTC in seconds ("3600"); timestamps are ms unless
 * a name ends in Ts (seconds). The name arrays are filled in the app language by LocaleUtils.
 */
public class TimeUtils {
    public static String[] months = new String[12];
    /** Sunday first. */
    public static String[] weekDays = new String[7];
    /** Short names, Sunday first. */
    public static String[] weekDaysFirst = new String[7];
    public static String[] weekDaysMondayFirst = new String[7];

    private static final String DATE = "yyyyMMdd";

    private static TimeZone zone(String tz) {
        if (tz == null || tz.isEmpty()) {
            return TimeZone.getDefault();
        }
        if (tz.matches("-?\\d+")) {
            return new SimpleTimeZone(Integer.parseInt(tz) * 1000, tz);
        }
        return TimeZone.getTimeZone(tz);
    }

    private static SimpleDateFormat format(String pattern, String tz) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone(tz));
        return format;
    }

    private static Date parse(String date) {
        try {
            return format(DATE, null).parse(date.replaceAll("\\D", ""));
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + date, e);
        }
    }

    /** Today in the zone tz. */
    public static String getToday(Context context, String tz) {
        return format(DATE, tz).format(new Date());
    }

    public static boolean isToday(String date, String tz) {
        return getToday(null, tz).equals(date);
    }

    /**
     * The "ctime" that asks an event list for a day's newest entries first: the last second of
     * date, "yyyyMMddHHmmss".
     */
    public static String getDateParam(String date) {
        return date + "235959";
    }

    /** The date of ms in the phone's zone. */
    public static String formatDate(long ms) {
        return format(DATE, null).format(new Date(ms));
    }

    /** "yyyyMMdd" shown as "yyyy-MM-dd"; any other text is shown as it is. */
    public static String formatDisplayDate(String date) {
        if (date == null || !date.matches("\\d{8}")) {
            return date;
        }
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
    }

    public static String formatTime(long ms) {
        return formatTime(ms, null);
    }

    public static String formatTime(long ms, String tz) {
        return format("yyyy-MM-dd HH:mm:ss", tz).format(new Date(ms));
    }

    public static boolean isSameDay(long ms1, long ms2) {
        return formatDate(ms1).equals(formatDate(ms2));
    }

    /** Whether year, month (0-based) and day lie after today. */
    public static boolean isFutureDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 0, 0, 0);
        return formatDate(calendar.getTimeInMillis()).compareTo(formatDate(System.currentTimeMillis())) > 0;
    }

    /** The start (00:00:00.000) of the day of ms, in the zone tz. */
    public static long getDayStart(long ms, String tz) {
        Calendar calendar = Calendar.getInstance(zone(tz));
        calendar.setTimeInMillis(ms);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The end (23:59:59.999) of the day of ms, in the zone tz. */
    public static long getDayEnd(long ms, String tz) {
        Calendar calendar = Calendar.getInstance(zone(tz));
        calendar.setTimeInMillis(getDayStart(ms, tz));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    public static long getDayStartTs(long seconds, String tz) {
        return getDayStart(seconds * 1000, tz) / 1000;
    }

    public static long getDayEndTs(long seconds, String tz) {
        return getDayEnd(seconds * 1000, tz) / 1000;
    }

    /** Days from date from to date to (negative when to is earlier). */
    public static long daysBetween(String from, String to) {
        return Math.round((parse(to).getTime() - parse(from).getTime()) / (double) TimeUnit.DAYS.toMillis(1));
    }

    /** Days from date to today. */
    public static long daysSince(String date) {
        return daysBetween(date, formatDate(System.currentTimeMillis()));
    }
}
