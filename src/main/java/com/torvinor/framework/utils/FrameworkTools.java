/*
 * Parses a decimal int; null, non-numeric or out-of-range text returns defaultValue instead of
 * throwing.
 */
package com.torvinor.framework.utils;

public class FrameworkTools {
    public static int stringToIntSafely(String s, int defaultValue) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
