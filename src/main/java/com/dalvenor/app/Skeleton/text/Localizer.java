package com.dalvenor.app.Skeleton.text;

import com.dalvenor.app.Skeleton.util.NumberFormatter;

/** Writes the digits of a text or number in Persian, as NumberFormatter does. */
public class Localizer {

    public static String localize(String text) {
        return NumberFormatter.format(text);
    }

    public static String localize(int number) {
        return NumberFormatter.format(number);
    }
}
