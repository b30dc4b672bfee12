/*
 * Treats null, empty and whitespace-only strings as blank.
 */
package ir.tapsell.tracker;

public class StringUtils {
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
