/*
 * Maps each FilterType to a GPUImage filter. NORMAL, and any value without its own case, gets a
 * plain GPUImageFilter that leaves the photo as it is. Every other type gets a GPUImageFilterGroup
 * built by group() from colour adjustments, and several of them end with the shared darkening from
 * vignette(). Each call builds new filter objects, so no filter instance is shared between two
 * results.
 */
package com.android.ignite.ui.gpuimageView;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * Builds the GPUImage filter for each FilterType, each one a mix of GPUImage's colour filters
 * (tint, saturation, contrast, brightness, vignette) that gives the photo its own look.
 */
public class GPUImageFilterTools {

    /**
     * The numbers follow GPUImage's neutral points: RGB factors multiply red, green and blue (1.0
     * keeps a channel), saturation and contrast are neutral at 1.0, brightness at 0.0, and sepia
     * runs from 0 to 1. For example, I_LORDKELVIN turns a grey pixel (100, 100, 100) into about
     * (120, 100, 75), which gives its orange cast.
     */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case I_1977:
                // rosy, faded
                return group(new GPUImageRGBFilter(1.1f, 0.95f, 1.0f), new GPUImageContrastFilter(0.9f),
                        new GPUImageBrightnessFilter(0.05f));
            case I_AMARO:
                // bright, slightly cool
                return group(new GPUImageBrightnessFilter(0.08f), new GPUImageContrastFilter(1.1f),
                        new GPUImageRGBFilter(0.95f, 1.0f, 1.08f));
            case I_BRANNAN:
                // metallic, high contrast, low saturation
                return group(new GPUImageSaturationFilter(0.7f), new GPUImageContrastFilter(1.35f),
                        new GPUImageRGBFilter(1.05f, 1.0f, 0.9f));
            case I_EARLYBIRD:
                // warm, faded, dark corners
                return group(new GPUImageSepiaFilter(0.4f), new GPUImageContrastFilter(0.9f), vignette());
            case I_HEFE:
                // warm and saturated
                return group(new GPUImageSaturationFilter(1.3f), new GPUImageContrastFilter(1.2f),
                        new GPUImageRGBFilter(1.08f, 1.0f, 0.9f), vignette());
            case I_HUDSON:
                // cold and bright
                return group(new GPUImageRGBFilter(0.9f, 1.0f, 1.15f), new GPUImageBrightnessFilter(0.06f));
            case I_INKWELL:
                // black and white
                return group(new GPUImageGrayscaleFilter(), new GPUImageContrastFilter(1.15f));
            case I_LOMO:
                // saturated, strong vignette
                return group(new GPUImageSaturationFilter(1.5f), new GPUImageContrastFilter(1.3f), vignette());
            case I_LORDKELVIN:
                // strong orange cast
                return group(new GPUImageRGBFilter(1.2f, 1.0f, 0.75f), new GPUImageContrastFilter(1.1f));
            case I_NASHVILLE:
                // pink-yellow tint, soft
                return group(new GPUImageRGBFilter(1.1f, 1.0f, 0.88f), new GPUImageContrastFilter(0.88f),
                        new GPUImageBrightnessFilter(0.05f));
            case I_RISE:
                // warm glow, bright and soft
                return group(new GPUImageRGBFilter(1.08f, 1.02f, 0.92f), new GPUImageBrightnessFilter(0.1f),
                        new GPUImageContrastFilter(0.92f));
            case I_SIERRA:
                // faded, soft
                return group(new GPUImageSaturationFilter(0.8f), new GPUImageContrastFilter(0.85f),
                        new GPUImageBrightnessFilter(0.04f));
            case I_SUTRO:
                // muted purple-brown, dark corners
                return group(new GPUImageSaturationFilter(0.6f), new GPUImageRGBFilter(1.0f, 0.92f, 1.0f), vignette());
            case I_TOASTER:
                // burnt, warm centre
                return group(new GPUImageRGBFilter(1.15f, 0.95f, 0.8f), new GPUImageContrastFilter(1.25f), vignette());
            case I_VALENCIA:
                // warm and faded
                return group(new GPUImageSepiaFilter(0.2f), new GPUImageBrightnessFilter(0.05f));
            case I_WALDEN:
                // yellow, washed out
                return group(new GPUImageRGBFilter(1.05f, 1.05f, 0.85f), new GPUImageBrightnessFilter(0.08f),
                        new GPUImageSaturationFilter(0.85f));
            case I_XPROII:
                // cross-processed: strong contrast and colour, vignette
                return group(new GPUImageContrastFilter(1.4f), new GPUImageSaturationFilter(1.3f),
                        new GPUImageRGBFilter(1.0f, 1.05f, 0.85f), vignette());
            case NORMAL:
            default:
                // Also reached by any FilterType without a case above, so such a type shows the
                // photo unchanged.
                return new GPUImageFilter();
        }
    }

    /**
     * GPUImageFilterGroup applies its filters in the order they are added, each to the previous
     * one's output, so argument order matters: I_INKWELL turns the photo grey before raising
     * contrast, and I_HEFE saturates before tinting.
     */
    private static GPUImageFilter group(GPUImageFilter... filters) {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        for (GPUImageFilter filter : filters) {
            group.addFilter(filter);
        }
        return group;
    }

    private static GPUImageFilter vignette() {
        // The centre point (0.5, 0.5) is the middle of the image in normalised coordinates, and
        // {0, 0, 0} makes the edges fade to black. Darkening begins 0.3 from the centre and is
        // full at 0.75, so only the corners and edges darken.
        return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
    }
}
