/*
 * Formats a millisecond timestamp with a given SimpleDateFormat pattern, in the device's default
 * time zone and locale. It returns an empty string when the pattern is rejected or formatting
 * fails.
 */
package com.dravelor.screencapture.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {
    public static String formatDate(long mills, String format) {
        try {
            DateFormat formatter = new SimpleDateFormat(format);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mills);
            return formatter.format(calendar.getTime());
        } catch (Exception er) {
            return "";
        }
    }
}
