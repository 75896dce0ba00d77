/*
 * Formats the current moment as yyyy-MM-dd in the default time zone, with US-locale digits.
 */
package com.dradanor.osportplus.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTools {
    /** 今天的日期 yyyy-MM-dd */
    public static String currentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
