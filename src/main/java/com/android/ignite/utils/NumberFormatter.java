/*
 * Removes a ".0" ending from String.valueOf's text, so 100.0 gives "100".
 */
package com.android.ignite.utils;

/**
 * Number text without a trailing ".0": 2.0 gives "2", 1.5 gives "1.5".
 */
public class NumberFormatter {

    public static String formatNumber(double number) {
        return String.valueOf(number).replaceAll("\\.0+$", "");
    }
}
