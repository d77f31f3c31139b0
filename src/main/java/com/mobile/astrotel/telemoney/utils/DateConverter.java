package com.mobile.astrotel.telemoney.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats the server's dates (milliseconds since the epoch) in the device's time zone.
 */
public class DateConverter {

    // e.g. "05/03/2024"
    public static String dateFromMillis(long millis) {
        return format("dd/MM/yyyy", millis);
    }

    // month 1-12, e.g. "3" for March
    public static String monthFromMillis(long millis) {
        return format("M", millis);
    }

    // e.g. "2024"
    public static String yearFromMillis(long millis) {
        return format("yyyy", millis);
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
