/*
 * Builds yyyy-MM-dd strings for today and for the same day one month earlier, both from the device
 * clock and default time zone.
 */
package com.ralmerex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期，格式 yyyy-MM-dd
 */
public class DateUtils {

    /** 今天 */
    public static String getCurrentDate() {
        return format(Calendar.getInstance());
    }

    /** 查询的默认起始日期：一个月前的今天 */
    public static String getDefaultFromDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar clamps the day of the month, so the 31st becomes the last day of a shorter
        // previous month.
        calendar.add(Calendar.MONTH, -1);
        return format(calendar);
    }

    private static String format(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }
}
