/*
 * Each ASCII digit becomes the Persian digit at the same offset from U+06F0, and every other
 * character is kept. For example, "-12" becomes a minus sign followed by U+06F1 and U+06F2.
 */
package com.dalvenor.app.Skeleton.util;

/** Writes numbers with Persian digits. */
public class NumberFormatter {

    public static String format(int number) {
        return format(String.valueOf(number));
    }

    public static String localize(String text) {
        return format(text);
    }

    public static String format(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (char c : text.toCharArray())
            result.append(c >= '0' && c <= '9' ? (char) ('\u06F0' + c - '0') : c);
        return result.toString();
    }
}
