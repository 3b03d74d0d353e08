// Stand-in for the Kingdee Cosmic HR platform class kd.hr.hbp.common.util.HRDateTimeUtils: date arithmetic,
// comparison by day, formatting and parsing (null in, null out).
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

public final class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    private static Date add(Date date, int field, int amount) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static Date addYear(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    public static Date addMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date addDay(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date addHour(Date date, long hours) {
        return date == null ? null : new Date(date.getTime() + hours * 3_600_000L);
    }

    public static Date getNextDay(Date date) {
        return addDay(date, 1);
    }

    public static Date getBeforeDay(Date date) {
        return addDay(date, -1);
    }

    /** The date at 00:00:00.000. */
    public static Date truncateDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Whole days from the first date to the second (interval "d"; the time of day is not counted). */
    public static long dateDiff(String interval, Date from, Date to) {
        if (!"d".equals(interval)) {
            throw new IllegalArgumentException("unsupported interval " + interval);
        }
        ZoneId zone = ZoneId.systemDefault();
        return ChronoUnit.DAYS.between(from.toInstant().atZone(zone).toLocalDate(),
                to.toInstant().atZone(zone).toLocalDate());
    }

    /** True when the first date's day is after the second's. */
    public static boolean dayAfter(Date first, Date second) {
        return first != null && second != null && truncateDate(first).after(truncateDate(second));
    }

    /** True when the first date's day is before the second's. */
    public static boolean dayBefore(Date first, Date second) {
        return first != null && second != null && truncateDate(first).before(truncateDate(second));
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String formatDate(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". */
    public static Date parseDate(String text) throws ParseException {
        if (text == null) {
            return null;
        }
        String pattern = text.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern).parse(text.trim());
    }
}
