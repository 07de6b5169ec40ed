/*
 * Converts dp and sp sizes to whole pixels and reports screen size and density, each call reading
 * the DisplayMetrics of the given context's resources afresh, so nothing is cached and a
 * configuration change shows up on the next call.
 */
package com.android.ignite.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Unit conversion (dp, sp to pixels) and screen size, read from the context's display metrics.
 */
public class DensityUtils {

    /**
     * dp to whole pixels, rounded: 10dp at density 3 gives 30.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative sizes: 1.5dp
        // at density 1.5 gives 2.25 + 0.5 = 2.75, so 2 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * sp to whole pixels, rounded, following the user's font scale.
     */
    public static int spToPx(Context context, float sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity is density times the user's font scale, so text sizes grow with that
        // setting; rounding works as in dpToPx.
        return (int) (sp * scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The screen's display metrics (size and density) that layouts are fitted to.
     */
    public static DisplayMetrics adjustForScreen(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The logical density of the screen (1 for mdpi, 2 for xhdpi, 3 for xxhdpi).
     */
    public static float adaptDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
