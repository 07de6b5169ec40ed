/*
 * Applies one of several fixed colour transforms to an ImageView, chosen by an int theme code from
 * 100 to 800 in steps of 100. Code 100 removes any filter. Each other known code builds a 4x5
 * ColorMatrix, wraps it in a ColorMatrixColorFilter and sets it on the view. Any other code
 * returns without touching the view, so a filter set earlier stays in place.
 */
package com.android.ignite.utils;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * 滤镜工具
 */

public class FilterUtil {

    /**
     * Each matrix row gives one output channel, in the order R, G, B, A, as weights on R, G, B and
     * A plus an offset on the 0–255 scale. The last row is 0, 0, 0, 1, 0 in all seven matrices, so
     * alpha passes through unchanged.
     */
    public static void applyFilter(ImageView imageView, int theme) {
        if (theme == 100) { // 原图
            imageView.clearColorFilter();
        } else if (theme == 200) { // 梦幻
            ColorMatrix cm = new ColorMatrix(new float[]{
                    1.7f, 0.1f, 0.1f, 0, -73.1f,
                    0, 1.7f, 0.1f, 0, -73.1f,
                    0, 0.1f, 1.6f, 0, -73.1f,
                    0, 0, 0, 1f, 0
            });
            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(cm);
            imageView.setColorFilter(colorMatrixColorFilter);
        } else if (theme == 300) { // 时尚
            // The three rows are identical, so every pixel comes out grey; for (100, 100, 100)
            // each channel is 80 + 160 + 20 − 163.9 = 96.1.
            ColorMatrix cm = new ColorMatrix(new float[]{
                    0.8f, 1.6f, 0.2f, 0, -163.9f,
                    0.8f, 1.6f, 0.2f, 0, -163.9f,
                    0.8f, 1.6f, 0.2f, 0, -163.9f,
                    0, 0, 0, 1f, 0
            });
            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(cm);
            imageView.setColorFilter(colorMatrixColorFilter);
        } else if (theme == 400) { // 原味
            // Identical rows again give grey; (100, 100, 100) maps to 20 + 50 + 10 + 40.8 = 120.8
            // per channel.
            ColorMatrix cm = new ColorMatrix(new float[]{
                    0.2f, 0.5f, 0.1f, 0, 40.8f,
                    0.2f, 0.5f, 0.1f, 0, 40.8f,
                    0.2f, 0.5f, 0.1f, 0, 40.8f,
                    0, 0, 0, 1f, 0
            });
            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(cm);
            imageView.setColorFilter(colorMatrixColorFilter);
        } else if (theme == 500) { // 怀旧
            ColorMatrix cm = new ColorMatrix(new float[]{
                    1.9f, -0.3f, -0.2f, 0, -87.0f,
                    -0.2f, 1.7f, -0.1f, 0, -87.0f,
                    -0.1f, -0.6f, 2.0f, 0, -87.0f,
                    0, 0, 0, 1f, 0,
            });
            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(cm);
            imageView.setColorFilter(colorMatrixColorFilter);
        } else if (theme == 600) { // 冷调
            // Only the diagonal is set, so each channel is scaled on its own, and (100, 100, 100)
            // becomes (120, 90, 80).
            ColorMatrix cm = new ColorMatrix(new float[]{
                    1.2f, 0, 0, 0, 0,
                    0, 0.9f, 0, 0, 0,
                    0, 0, 0.8f, 0, 0,
                    0, 0, 0, 1f, 0,
            });
            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(cm);
            imageView.setColorFilter(colorMatrixColorFilter);
        } else if (theme == 700) { // 暖调
            ColorMatrix cm = new ColorMatrix(new float[]{
                    0.9f, 0, 0, 0, 0,
                    0, 1.1f, 0, 0, 0,
                    0, 0, 0.9f, 0, 0,
                    0, 0, 0, 1f, 0,
            });
            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(cm);
            imageView.setColorFilter(colorMatrixColorFilter);
        } else if (theme == 800) { // 焦黄
            // The shared −66.6 offset darkens every colour channel; (100, 100, 100) gives (33.4,
            // 43.4, 33.4).
            ColorMatrix cm = new ColorMatrix(new float[]{
                    1.0f, 0, 0, 0, -66.6f,
                    0, 1.1f, 0, 0, -66.6f,
                    0, 0, 1.0f, 0, -66.6f,
                    0, 0, 0, 1f, 0,
            });
            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(cm);
            imageView.setColorFilter(colorMatrixColorFilter);
        }
    }
}
