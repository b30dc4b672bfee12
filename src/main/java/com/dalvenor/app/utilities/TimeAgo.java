/*
 * Turns a Unix timestamp in seconds into a Persian relative-time phrase. It checks units from year
 * down to second and returns the first one whose whole count is at least one.
 */
package com.dalvenor.app.utilities;

public class TimeAgo {

    /**
     * All units are in milliseconds. A month is counted as 30 days and a year as 365 days.
     */
    public static long SECOND = 1000;
    public static long MINUTE = SECOND * 60;
    public static long HOUR = MINUTE * 60;
    public static long DAY = HOUR * 24;
    public static long MONTH = DAY * 30;
    public static long YEAR = DAY * 365;

    public static String convert(long time) {

        long now = System.currentTimeMillis();

        // The timestamp is scaled from seconds to milliseconds. For example, a time 90 seconds ago
        // gives a duration of 90000, so every unit above minute divides to 0 and the minute branch
        // returns a count of 1.
        final long duration = now - 1000L * time;

        if (duration / YEAR == 1) {
            return " سال قبل " + String.valueOf(duration / YEAR);
        } else if (duration / YEAR > 1) {
            return " سال قبل " + String.valueOf(duration / YEAR);
        } else if (duration / MONTH == 1) {
            return " ماه قبل " + String.valueOf(duration / MONTH);
        } else if (duration / MONTH > 1) {
            return " ماه قبل " + String.valueOf(duration / MONTH);
        } else if (duration / DAY == 1) {
            // An age of exactly one whole day returns the phrase with no count appended.
            return " روز قبل ";
        } else if (duration / DAY > 1) {
            return " روز قبل " + String.valueOf(duration / DAY);
        } else if (duration / HOUR == 1) {
            return " ساعت قبل " + String.valueOf(duration / HOUR);
        } else if (duration / HOUR > 1) {
            return " ساعت قبل " + String.valueOf(duration / HOUR);
        } else if (duration / YEAR == 1) {
            return " سال قبل " + String.valueOf(duration / YEAR);
        } else if (duration / YEAR > 1) {
            return " سال قبل " + String.valueOf(duration / YEAR);
        } else if (duration / MINUTE == 1) {
            return " دقیقه قبل " + String.valueOf(duration / MINUTE);
        } else if (duration / MINUTE > 1) {
            return " دقیقه قبل " + String.valueOf(duration / MINUTE);
        } else if (duration / SECOND == 1) {
            return " ثانیه قبل " + String.valueOf(duration / SECOND);
        } else if (duration / SECOND > 1) {
            return " ثانیه قبل " + String.valueOf(duration / SECOND);
        } else {
            // Reached when the age is under one second, or when the timestamp lies in the future
            // and the duration is negative.
            return "";
        }
    }
}
