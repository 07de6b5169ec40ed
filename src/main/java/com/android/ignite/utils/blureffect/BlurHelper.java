/*
 * Blurs a mutable ARGB_8888 copy of a bitmap with two separable passes over its pixel array, first
 * along every row and then along every column; blurPass reads one line into per-channel arrays,
 * then writes back a triangle-weighted average for each pixel.
 */
package com.android.ignite.utils.blureffect;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in plain Java with a stack blur (weights fall off linearly with the distance
 * from the centre pixel), so it runs without RenderScript.
 */
public class BlurHelper {

    /**
     * Returns a blurred copy of the bitmap; radius is in pixels (1 to 25 as the callers use it).
     * A radius below 1 returns an unblurred copy. The source bitmap is left as it is.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        // one pass along the rows, then one along the columns
        blurPass(pix, w, h, radius, true);
        blurPass(pix, w, h, radius, false);

        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void blurPass(int[] pix, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        // div is the sum of the weights: for radius 2 they are 1, 2, 3, 2, 1, which total 9, or (2
        // + 1) squared.
        int div = (radius + 1) * (radius + 1);
        int[] a = new int[length];
        int[] r = new int[length];
        int[] g = new int[length];
        int[] b = new int[length];
        for (int line = 0; line < lines; line++) {
            // The line is copied out into a, r, g, b first, so the averages below read original
            // values even after earlier pixels of the line are overwritten.
            for (int i = 0; i < length; i++) {
                int p = pix[horizontal ? line * w + i : i * w + line];
                a[i] = (p >>> 24) & 0xff;
                r[i] = (p >> 16) & 0xff;
                g[i] = (p >> 8) & 0xff;
                b[i] = p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                long sa = 0, sr = 0, sg = 0, sb = 0;
                for (int k = -radius; k <= radius; k++) {
                    // Neighbours past either end are clamped to the first or last pixel, so edge
                    // pixels count several times and the weights still add up to div.
                    int idx = Math.min(length - 1, Math.max(0, i + k));
                    int weight = radius + 1 - Math.abs(k);
                    sa += a[idx] * weight;
                    sr += r[idx] * weight;
                    sg += g[idx] * weight;
                    sb += b[idx] * weight;
                }
                // Each quotient is at most 255, so every channel fits its byte slot without
                // masking.
                int p = (int) (sa / div) << 24 | (int) (sr / div) << 16 | (int) (sg / div) << 8 | (int) (sb / div);
                pix[horizontal ? line * w + i : i * w + line] = p;
            }
        }
    }
}
